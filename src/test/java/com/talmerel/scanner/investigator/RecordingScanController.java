/*
 * Lets a test run one analyzer over one in-memory file and read back what it reports. The
 * constructor loads the language definitions from the server's data folder and sets up an empty
 * ruleset for the given language in a diagnostic scan configuration. strings() builds the
 * AnalyzerInfo the analyzer reads, parses the comments first, and runs the analyzer. The analyzer
 * reports through addResultCount, and the rows it collects become "line:detail" strings. The
 * filter and pattern getters are answered from a ScanData holding the same ruleset.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.database.hibernate.util.ScanResultRow;
import com.talmerel.scanner.antlr.ICommentRecognizer;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.util.FileContentInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.RulesetData;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.ScanData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jdom.input.SAXBuilder;

/**
 * A scan controller for one analyzer run over one file: a diagnostic scan (nothing is stored) with an empty
 * ruleset of the given language, the language definitions of the stand-in rules server, and the rows the
 * analyzer reports.
 */
class RecordingScanController extends ScanController {

    /**
     * A fresh empty configuration per controller, so settings from one test do not leak into
     * another through the field.
     */
    private final ScanConfiguration config = ScanConfiguration.getEmptyScanConfiguration();
    private final ScanData data = new ScanData();
    /**
     * Rows are only ever added, never cleared, so a second strings() call on the same controller
     * returns the rows of both runs.
     */
    final List<ScanResultRow> rows = new ArrayList<ScanResultRow>();

    RecordingScanController(String language) throws Exception {
        // The definitions are parsed again for each controller. The file is found under the
        // basedir system property, or under the working directory when that property is not set.
        GISupportedLanguages.parse(new SAXBuilder().build(new File(System.getProperty("basedir", "."),
                "stubs/gzserver/data/languages.xml")));
        RulesetData ruleset = new RulesetData();
        ruleset.setLanguage(language);
        config.setRulesetData(ruleset);
        config.setDiagnosticScan(true);
        // The configuration and the ScanData share one ruleset object, so both see the same
        // language.
        data.setRulesetData(ruleset);
    }

    /** Runs the analyzer over the whole file as FileScanner does; returns the line and text of each string found. */
    List<String> strings(Analyzer analyzer, ICommentRecognizer comments, String fileName, String content)
            throws Exception {
        File file = new File(fileName);
        // The constructor arguments are all null; the fields the analyzer needs are set one by one
        // below.
        AnalyzerInfo info = new AnalyzerInfo(null, null, null, null);
        // The line list is built from the same content, so line numbers follow its line breaks.
        info.setLineList(LineSeparatorRecognizer.buildLineSeparatorList(content));
        info.setOriginalBuffer(content);
        info.setBuffer(content);
        info.setSize(content.length());
        info.setLine(1);
        info.setCommentList(comments.parse(file, content, 1));
        info.setScannedFile(new ScanResultFile(fileName, null));
        info.setFileContentInfo(new FileContentInfo(content, 0));
        analyzer.setCurrentFile(file);
        // analyzeType reports each finding through addResultCount, which fills rows.
        analyzer.analyzeType(info);
        List<String> list = new ArrayList<String>();
        for (ScanResultRow row : rows) {
            list.add(row.getLineNum() + ":" + row.getDetail());
        }
        return list;
    }

    @Override
    public ScanConfiguration getScanConfiguration() {
        return config;
    }

    @Override
    void addResultCount(ScanResultRow result) {
        // Findings are collected in memory instead of being counted or stored.
        rows.add(result);
    }

    @Override
    public Vector<String> getStringLiteralFilters() {
        return data.getStringLiteralFilters();
    }

    @Override
    public Vector<String> getStringLineFilters() {
        return data.getStringLineFilters();
    }

    @Override
    public Vector<String> getStringStatementFilters() {
        return data.getStringStatementFilters();
    }

    @Override
    public Vector<String> getStringMethodFilters() {
        return data.getStringMethodFilters();
    }

    @Override
    public Vector<String> getStringOperandFilters() {
        return data.getStringOperandFilters();
    }

    @Override
    public Vector<String> getStringRetentionPatterns() {
        return data.getStringRetentionPatterns();
    }

    @Override
    public Vector<String> getStringMethodPatterns() {
        return data.getStringMethodPatterns();
    }

    @Override
    public Vector<String> getStringOperandPatterns() {
        return data.getStringOperandPatterns();
    }

    @Override
    public Vector<String> getStringConcatenationPatterns() {
        return data.getStringConcatenationPatterns();
    }

    @Override
    public HashMap<String, String> getLocaleSensitiveMethodPatterns() {
        return data.getLocaleSensitiveMethodPatterns();
    }
}
