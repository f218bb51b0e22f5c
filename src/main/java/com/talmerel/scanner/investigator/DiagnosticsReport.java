/*
 * Builds an HTML diagnostics report by filling DiagnosticsReportTemplate.html with named
 * substitutions and writing it to the configured report file. generateReport first makes sure the
 * result directory and the file exist and writes the banner image. It then collects header values
 * and a summary for each analyzer, along with line and file counts from ProjectDao, fixed
 * benchmarks and per-type labels and counts. The labels and counts pass through two static
 * four-slot arrays: generateReport replaces them, calculateSummary fills them and the getters read
 * them back. The arrays must therefore be reset and filled before the substitution loop reads
 * them.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.TemplateFileSubstitution;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The class <code>DiagnosticsReport</code> creates an HTML-formatted
 *        Diagnostics Report based on the scan configuration, the analyzers
 *        and the title, ruleset, project and language values provided.
 */
public class DiagnosticsReport {

    public static void generateReport(ScanConfiguration scanConfig,
        List<Analyzer> analyzers, URL reportImageUrl, String title,
        String rulesetName, String projectName, String programmingLanguage,
        String languageVariant) throws Exception {

        String reportFile = scanConfig.getDiagnosticScanPath();

        // When the result directory is missing, both the directories and the report file are
        // created, and failure of either throws an IOException with a localized message. When only
        // the file is missing, it alone is created.
        if (!new File(scanConfig.getDiagnosticResultDirectory()).exists()) {
            // create the diagnostic result directory and its parents
            File dir = new File(scanConfig.getDiagnosticResultDirectory());
            if (!dir.mkdirs()) {
                // couldn't create directories. abort
                throw new IOException(CoreMessages
                    .getString("com.talmerel.scanner.investigator.ImageBytes.UNABLET_303"));
            }
            File f = new File(reportFile);
            if (!f.createNewFile()) {
                throw new IOException(
                    CoreMessages
                        .getString("com.talmerel.scanner.investigator.ScanController.UNABLET_341"));
            }

        } else if (!new File(reportFile).exists()) {
            new File(reportFile).createNewFile();
        }

        // name of the report file excluding extension and file path
        String reportName = parseReportName(reportFile);

        File theHtmlSummaryOutputFile = new File(reportFile);

        // The banner image is written to the directory part that parsePathFromFile takes from the
        // report path.
        ImageBytes imageBytes = new ImageBytes(reportImageUrl, "rptBanner.gif");
        if (imageBytes != null) {
            imageBytes.writeImage(imageBytes.parsePathFromFile(reportFile));
        }

        List<TemplateFileSubstitution> substitutions = new ArrayList<TemplateFileSubstitution>();

        // add all substitutions and render template
        substitutions.add(new TemplateFileSubstitution("title", title, true));
        substitutions.add(new TemplateFileSubstitution("reportName", reportName,
            true));
        substitutions.add(new TemplateFileSubstitution("rulesetName",
            rulesetName, true));
        substitutions.add(new TemplateFileSubstitution("projectName",
            projectName, true));
        substitutions.add(new TemplateFileSubstitution("programmingLanguage",
            programmingLanguage, true));
        substitutions.add(new TemplateFileSubstitution("languageVariant",
            languageVariant, true));

        // Fresh arrays on each call keep labels and counts from an earlier report out of this one.
        errorStat = new String[4];
        errorType = new String[4];

        // Calculate diagnostic summaries for all types
        if (analyzers != null) {
            // Analyzers are summarized in list order; a later analyzer writing the same slot
            // replaces the earlier values.
            for (Analyzer analyzer : analyzers) {
                calculateSummary(analyzer, substitutions, programmingLanguage);
            }
        }

        // Counts are queried by the configuration's project and scan names, not the projectName
        // argument used in the header.
        int lineCount = ProjectDao.getLineCountForAllFiles(scanConfig
            .getProjectName(), scanConfig.getScanName());
        substitutions.add(new TemplateFileSubstitution("lineCount", "" + lineCount, true));

        int fileCount = ProjectDao.getFileCount(scanConfig
            .getProjectName(), scanConfig.getScanName());
        substitutions.add(new TemplateFileSubstitution("fileCount", "" + fileCount,
            true));

        // Benchmarks are fixed numbers from getBenchmark, rendered as strings.
        substitutions.add(new TemplateFileSubstitution(
            "embeddedStringsBenchmark", "" + getBenchmark("embeddedStrings"),
            true));
        substitutions.add(new TemplateFileSubstitution(
            "unsafeMethodsBenchmark", "" + getBenchmark("unsafeMethods"), true));
        substitutions.add(new TemplateFileSubstitution("patternMatchBenchmark",
            "" + getBenchmark("patternMatch"), true));
        substitutions.add(new TemplateFileSubstitution(
            "imageReferencesBenchmark", "" + getBenchmark("imageReferences"),
            true));

        // Produces keys errorType0 to errorType3 and errorStat0 to errorStat3, one pair per slot;
        // unfilled slots render as "".
        for (int i = 0; i < 4; i++) {
            substitutions.add(new TemplateFileSubstitution("errorType" + i, ""
                + getErrorType(i), true));
            substitutions.add(new TemplateFileSubstitution("errorStat" + i, ""
                + getErrorStat(i), true));
        }

        // Rendering uses the scan's source encoding.
        GIUtilities.createFileFromTemplate(theHtmlSummaryOutputFile,
            "DiagnosticsReportTemplate.html", scanConfig.getSourceEncoding(),
            substitutions);
    }

    /**
     * Strips the directory and the last extension: with "/" as separator, "/out/diag/report.html"
     * gives "report". Without a separator the name starts at index 0, and without a dot it runs to
     * the end.
     */
    private static String parseReportName(String rpt) {
        int extSep = 0, fileSep = 0;
        String parsedName;
        boolean ext = false;

        if (rpt.lastIndexOf(".") != -1) {
            extSep = rpt.lastIndexOf(".");
            ext = true;
        }
        if (rpt.lastIndexOf(File.separator) != -1) {
            fileSep = rpt.lastIndexOf(File.separator) + 1;
        }
        if (ext) {
            parsedName = rpt.substring(fileSep, extSep);
        } else {
            parsedName = rpt.substring(fileSep);
        }
        return parsedName;
    }

    private static void calculateSummary(Analyzer analyzer,
        List<TemplateFileSubstitution> substitutions, String programmingLanguage) {

        String currLabel = "";
        String errorStat = "";
        int currErrorNum = 0;
        boolean isSupported = true;

        // Slots are fixed per type: embedded strings 0, unsafe methods 1, general patterns 2,
        // image references 3. Only unsafe methods checks whether programmingLanguage supports
        // locale-sensitive methods.
        if (analyzer.getReportType().isSet(ScanResultType.EMBEDDED_STRINGS)) {
            currLabel = "embeddedStringsResult";
            currErrorNum = 0;
        } else if (analyzer.getReportType()
            .isSet(ScanResultType.UNSAFE_METHODS)) {
            isSupported = GISupportedLanguages
                .isLocaleSensitiveMethodSupported(programmingLanguage);
            currLabel = "unsafeMethodsResult";
            currErrorNum = 1;
        } else if (analyzer.getReportType().isSet(
            ScanResultType.GENERAL_PATTERNS)) {
            currLabel = "patternMatchResult";
            currErrorNum = 2;
        } else if (analyzer.getReportType().isSet(
            ScanResultType.IMAGE_REFERENCES)) {
            currLabel = "imageReferencesResult";
            currErrorNum = 3;
        }

        setErrorType(currLabel, currErrorNum);

        // perform diagnostic count reporting
        if (isSupported) {
            // The count is the analyzer's getDiagScanCounter value, e.g. 37 becomes "37".
            errorStat = "" + analyzer.getDiagScanCounter();
        } else {
            errorStat = "notSupported";
        }
        setErrorStat(errorStat, currErrorNum);

        // If the embedded strings analyzer's language does not support
        // locale-sensitive method detection, report unsafe methods as not
        // supported.
        if (analyzer.getReportType().isSet(ScanResultType.EMBEDDED_STRINGS)) {

            // This uses the analyzer's own language, not the report's programmingLanguage. The
            // notSupported entry in slot 1 lasts only until an unsafe-methods analyzer later in
            // the list writes that slot.
            if (!GISupportedLanguages
                .isLocaleSensitiveMethodSupported(analyzer
                    .getProgrammingLanguage())) {
                currLabel = "unsafeMethodsResult";
                currErrorNum = 1;
                errorStat = "notSupported";

                setErrorType(currLabel, currErrorNum);
                setErrorStat(errorStat, currErrorNum);
            }
        }
    }

    // error stats and labels, indexed by result type
    private static String[] errorStat = new String[4];
    /**
     * Both arrays are replaced at the start of generateReport, and their slot numbers follow
     * calculateSummary's 0 to 3 mapping.
     */
    private static String[] errorType = new String[4];

    /**
     * Returns "" for a slot no analyzer filled, so the template gets an empty value rather than
     * "null".
     */
    private static String getErrorStat(int numErrorStatIndex) {
        if (errorStat[numErrorStatIndex] != null) {
            return errorStat[numErrorStatIndex];
        }
        return "";
    }

    private static String getErrorType(int numErrorTypeIndex) {
        if (errorType[numErrorTypeIndex] != null) {
            return errorType[numErrorTypeIndex];
        }
        return "";
    }

    private static void setErrorStat(String num, int numErrorStatIndex) {
        errorStat[numErrorStatIndex] = num;
        numErrorStatIndex++;
    }

    private static void setErrorType(String label, int numErrorTypeIndex) {
        errorType[numErrorTypeIndex] = label;
        numErrorTypeIndex++;
    }

    /**
     * Maps the four type keys used by generateReport to fixed values: 100, 20, 20 and 10. Any
     * other key gives 0.
     */
    private static int getBenchmark(String type) {
        int benchmark = 0;
        if (type.equals("embeddedStrings")) {
            benchmark = 100;
        } else if (type.equals("unsafeMethods")) {
            benchmark = 20;
        } else if (type.equals("patternMatch")) {
            benchmark = 20;
        } else if (type.equals("imageReferences")) {
            benchmark = 10;
        }
        return benchmark;
    }
}
