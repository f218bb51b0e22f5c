/*
 * Runs the enabled analyzers over each source file of a scan and stores their findings through a
 * shared Hibernate session. A caller opens the session with startSession, or with startSessionOnly
 * plus startTransaction, and then calls analyze once per file. analyze decides whether the file
 * needs scanning, splits it into language blocks with WebFileMapper, and passes each supported
 * block to analyzeBlock. analyzeBlock masks ignored text, can build Java parse info with ANTLR,
 * and feeds an AnalyzerInfo to each enabled analyzer. Afterwards removeDeletedFilesResults drops
 * results for files no longer present, and the transaction is committed or rolled back before
 * closeSession.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.facade.ScanResultFacade;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.database.hibernate.util.FileParseException;
import com.talmerel.database.hibernate.util.HibernateFactory;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.database.hibernate.util.ScanFileModification;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.database.hibernate.util.ScanTimeoutException;
import com.talmerel.scanner.antlr.ICommentRecognizer;
import com.talmerel.scanner.antlr.ParsedFileInfo;
import com.talmerel.scanner.antlr.WebFileMapper;
import com.talmerel.scanner.antlr.java.AntlrJava8Visitor;
import com.talmerel.scanner.antlr.java.Java8Lexer;
import com.talmerel.scanner.antlr.java.Java8Parser;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.resources.ProgrammingLanguage;
import com.talmerel.scanner.util.FileContentInfo;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.MemoryWarningSystem;
import com.talmerel.scanner.util.ScanConfiguration;

import java.io.File;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.runtime.CommonToken;
import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.atn.ParserATNSimulator;
import org.antlr.v4.runtime.atn.PredictionMode;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FileScanner extends GObservable
{
    /**
     * Block count at which restartSession is called without any memory check.
     */
    private final static int MAX_PROCESSED_PER_SESSION  = 250;
    /**
     * Shorter interval at which memory is checked; restartSession runs at this interval only if
     * usage has reached MEMORY_USAGE_THRESHOLD.
     */
    private final static int MAX_PROCESSED_PER_CHECK    = 20;
    private final static double MEMORY_USAGE_THRESHOLD  = 0.8; // 80%

    /**
     * Counts blocks passed through analyzeBlock, not files, over this scanner's lifetime; it is
     * never reset, so the modulo checks keep working across files.
     */
    private int m_processedCount;
    private ScanController m_controller = null;
    private boolean m_isIncrementalScan = false;
    /**
     * When m_forceScan or m_isRulesetUpdated is set, the modification-date check in analyze is
     * bypassed and every non-resource file is rescanned.
     */
    private boolean m_isRulesetUpdated = false;
    private boolean m_forceScan = false;
    /**
     * An updated index also disables the date check, but that check only exists in incremental
     * mode anyway.
     */
    private boolean m_isIndexUpdated = false;
    /**
     * Session, transaction, project and scan are filled by startSession or startSessionOnly and
     * must be set before analyze, which passes them to ProjectDao and to each AnalyzerInfo.
     */
    private Session         m_session;
    private Transaction     m_transaction;
    private Project         m_project;
    private Scan            m_scan;
    /**
     * Replaced on every analyzeBlock call, so it holds the analyzers of the most recently analyzed
     * block.
     */
    private List<Analyzer>  m_analyzers;
    private ScanConfiguration m_config;

    public FileScanner(ScanController controller, boolean isIncrementalScan)
    {
        m_controller = controller;
        m_config = controller.getScanConfiguration();
        m_processedCount = 0;
        m_isIncrementalScan = isIncrementalScan;
    }

    public void setIcrementalScan(boolean state)
    {
        m_isIncrementalScan = state;
    }

    public boolean isIncremental()
    {
        return m_isIncrementalScan;
    }

    public void setRulesetUpdated(boolean state)
    {
        m_isRulesetUpdated = state;
    }

    public void setIndexUpdated(boolean state)
    {
        m_isIndexUpdated = state;
    }

    public void setForceScan(boolean force)
    {
        m_forceScan = force;
    }

    /**
     * Decides whether the file needs scanning, then maps it into language blocks and analyzes each
     * supported block. It is synchronized, so calls on one scanner run one at a time over the
     * shared session and counters. Errors are reported to observers, logged and rethrown.
     */
    public synchronized void analyze(File file,
                                     Map<String, ScanFileModification> modDateMap,
                                     Set<String> scannedFiles) throws ScanTimeoutException, FileParseException, Exception
    {
        if (m_controller.isCancelled())
        {
            return;
        }

        if (m_config.isResourceFile(file))
        {
            return;
        }

        // The normalized path is recorded before the change check, so files skipped as unchanged
        // still count as seen and removeDeletedFilesResults keeps their results; resource files
        // return earlier and are not recorded.
        String path = GIUtilities.normalizePath(file.getAbsolutePath());
        if (scannedFiles != null) {
            scannedFiles.add(path);
        }
        boolean shouldScan = true;

        // Example for an incremental scan: with a stored date of 10:00, a file modified at 09:59
        // or 10:00 gives compareTo >= 0 and is skipped, while one modified at 10:01 is rescanned.
        // A file with no stored entry or no stored date is always scanned.
        if (!m_forceScan && !m_isRulesetUpdated) {
            if (m_isIncrementalScan && modDateMap != null && !m_isIndexUpdated) {
                ScanFileModification mod = modDateMap.get(path);
                if (mod != null) {
                    Date modDate = mod.getDate();
                    if (modDate != null) {
                        if (modDate.compareTo(new Date(file.lastModified())) >= 0) {
                            shouldScan = false;
                        }
                    }
                }
            }
        }

        if (!shouldScan) {
            return;
        }

        // Read from the master configuration on every call, with true as the default.
        boolean useDictionary = MasterDao.getInstance().getConfigValueBoolean("filterAgainstDictionary", true);

        List<ScanResultFacade> deletedResults = null;
        // In incremental mode the file's earlier results are removed before it is analyzed again;
        // the removed list reaches every analyzer through AnalyzerInfo.
        if (m_isIncrementalScan)
        {
            // remove scan objects from all scan results for file
            deletedResults = ProjectDao.deleteScanResults(m_session, m_project, m_scan, file);
        }

        List<WebFileMapper> fileMap = null;
        InputStreamReader reader = null;
        String rulesetLanguage = m_config.getProjectProgrammingLanguage();

        // Skip .xsl(t) files of zero length
        if (file.exists() &&
            file.getName().contains(".xsl") &&
            (file.length() == 0))
        {
            // This check runs after the incremental delete, so an empty XSL file ends up with its
            // old results removed and none added.
            GyzrLogger.getLogger(getClass()).debug("Skipping file: " + file.getAbsolutePath());
            m_controller.reportStatus(GIUtilities.normalizePath(file.getAbsolutePath()), m_config,
                GObservableReportStatus.SKIPPING_FILTERED_FILE);
            return;
        }

        try
        {
            // Content is decoded with the configured source encoding; size is its length in
            // characters and later tells whether a block runs to the end of the file.
            FileContentInfo contentInfo = GIUtilities.readFileContent(file, m_config.getSourceEncoding());

            int size = contentInfo.getContent().length();

            m_controller.setScannedFile(file);
            m_controller.reportStatus(GIUtilities.normalizePath(file.getAbsolutePath()), m_config,
                GObservableReportStatus.SCANNING_FILE);

            // Registers the file in the scan and stores its line count before any block is
            // analyzed, so analyzers write into an existing ScanResultFile.
            ScanResultFile scannedFile = ProjectDao.setCurrentScanFile(m_session, m_project, m_scan, file, 0, true);
            ProjectDao.setLineCountForCurrentFile(scannedFile, LineSeparatorRecognizer.getLineCount(contentInfo.getContent()));

            // Splits the content into blocks by language, and each block can hold embedded blocks
            // of other languages.
            fileMap = WebFileMapper.mapWebFile(file, contentInfo.getContent(), rulesetLanguage,
                                               m_config.getProjectLanguageVariant(), m_config.getExtensionsData());
            // For an html ruleset the whole file is analyzed as one main block over the buffer
            // returned by getHmlBlock, instead of block by block.
            if (rulesetLanguage.equals("html"))
            {
                WebFileMapper fileBlock = WebFileMapper.getFileBlock(file, size);
                String bufferString = WebFileMapper.getHmlBlock(fileMap, contentInfo.getContent(), '\u16aa');
                analyzeBlock(fileBlock, contentInfo, bufferString, size, scannedFile, useDictionary, modDateMap, true, deletedResults);
            }
            else
            {
                // A block that matches the ruleset and is marked for analysis is analyzed as the
                // main block. Its embedded blocks, and those of non-matching blocks, are analyzed
                // as non-main blocks when they match and are marked.
                for (WebFileMapper fileBlock : fileMap)
                {
                    if (isBlockSupportedByRuleset(fileBlock, rulesetLanguage) && fileBlock.isDoAnalyze())
                    {
                        analyzeBlock(fileBlock, contentInfo, contentInfo.getContent(), size, scannedFile, useDictionary, modDateMap, true, deletedResults);

                        for (WebFileMapper embeddedBlock : fileBlock.getEmbeddedList())
                        {
                            if (isBlockSupportedByRuleset(embeddedBlock, rulesetLanguage))
                            {
                                if (embeddedBlock.isDoAnalyze())
                                {
                                    analyzeBlock(embeddedBlock, contentInfo, contentInfo.getContent(), size, scannedFile, useDictionary, modDateMap, false, deletedResults);
                                }
                            }
                        }
                    }
                    else
                    {
                        for (WebFileMapper embeddedBlock : fileBlock.getEmbeddedList())
                        {
                            if (isBlockSupportedByRuleset(embeddedBlock, rulesetLanguage))
                            {
                                if (embeddedBlock.isDoAnalyze())
                                {
                                    analyzeBlock(embeddedBlock, contentInfo, contentInfo.getContent(), size, scannedFile, useDictionary, modDateMap, false, deletedResults);
                                }
                            }
                        }
                    }
                }
            }
       }
       catch (ScanTimeoutException ex)
       {
           // Each handler reports the failure to observers under the scan name, logs it and
           // rethrows it, so the caller decides whether the scan goes on.
           Object[] filenameParm = {file.getAbsolutePath()};
           String msg = MessageFormat.format(CoreMessages.getString("com.talmerel.scanner.investigator.FileScanner.SCANNER_285"), filenameParm); //$NON-NLS-1$

           reportStatus(msg, m_config.getScanName(), GObservableReportStatus.ERROR, false);
           GyzrLogger.getLogger(getClass()).error(msg, ex);

           throw ex;
       }
       catch (FileParseException ex)
       {
           Object[] filenameParm = {file.getAbsolutePath()};
           String msg = MessageFormat.format("Scan encountered parsing error when analyzying file \"{0}\". Skipping file", filenameParm); //$NON-NLS-1$
        
           reportStatus(msg, m_config.getScanName(), GObservableReportStatus.ERROR, false);
           GyzrLogger.getLogger(getClass()).error(msg, ex);

           throw ex;
       }
       catch (Exception ex)
       {
           Object[] filenameParm = {file.getAbsolutePath()};
           String msg = MessageFormat.format("Scan encountered error when analyzying file \"{0}\". Skipping file", filenameParm); //$NON-NLS-1$
        
           reportStatus(msg, m_config.getScanName(), GObservableReportStatus.ERROR, false);
           GyzrLogger.getLogger(getClass()).error(msg, ex);

           throw ex;
       }
       finally
       {
           if (reader != null)
           {
               try
               {
                   reader.close();
               }
               catch (Exception ex)
               {
                   GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.investigator.FileScanner.RECURSO_288")); //$NON-NLS-1$
               }
           }
       }
    }

    /**
     * Analyzes one block: it picks the enabled analyzers for the block's language, cuts the block
     * text out of the original and the modified buffer, masks ignored items, can build Java parse
     * info, then runs every analyzer with its own AnalyzerInfo. It returns before touching the
     * counter when no analyzer is enabled.
     */
    private void analyzeBlock(WebFileMapper fileBlock,
                              FileContentInfo contentInfo,
                              String modBuffer,
                              int size,
                              ScanResultFile scannedFile,
                              boolean useDictionary,
                              Map<String, ScanFileModification> modDateMap,
                              boolean isMainBlock,
                              List<ScanResultFacade> deletedResults) throws Exception
    {
        File file = fileBlock.getFile();
        boolean enhancedScanning = MasterDao.getInstance().getEnhancedScanning();
        // Analyzers are chosen by the block's language but configured with the project's language
        // and variant.
        m_analyzers = getAnalyzers(fileBlock.getLanguage(), file.getAbsolutePath(), fileBlock.isServerSideScript());
        if (m_analyzers == null || m_analyzers.size() == 0) {
            return;
        }

        for (Analyzer analyzer : m_analyzers) {
           analyzer.setCurrentFile(file);
           analyzer.addObserver(m_controller);
           analyzer.setDefaultDirectory(null);
           analyzer.setProgrammingLanguage(m_config.getProjectProgrammingLanguage());
           analyzer.setLanguageVariant(m_config.getProjectLanguageVariant());
        }

        ProgrammingLanguage language = GISupportedLanguages.getProgrammingLanguage(m_config.getProjectProgrammingLanguage());

        String bufferString = null;
        String origBufferString = null;
        String origBuffer = contentInfo.getContent();
        // When modBuffer is given it replaces the file content; the same indices are cut from both
        // buffers, so they must share offsets with the original content.
        String buffer = modBuffer == null ? origBuffer : modBuffer;
        // A block whose end token stops at or past size runs to the end of the file; otherwise the
        // inclusive end index becomes an exclusive bound. Example: start 40 and end 59 give
        // substring(40, 60), 20 characters.
        if (fileBlock.getEndToken().getStopIndex() >= size) {
            origBufferString = origBuffer.substring(fileBlock.getStartIndex());
            bufferString = buffer.substring(fileBlock.getStartIndex());
        }
        else {
            origBufferString = origBuffer.substring(fileBlock.getStartIndex(), fileBlock.getEndIndex() + 1);
            bufferString = buffer.substring(fileBlock.getStartIndex(), fileBlock.getEndIndex() + 1);
        }

        ICommentRecognizer commentRecognizer = GISupportedLanguages.getCommentRecognizerInstance(fileBlock.getLanguage());
        // Comments are recognized with the block's own language, passing the start token's line as
        // the first line number.
        List<CommonToken> commentList = commentRecognizer.parse(file, bufferString, fileBlock.getStartToken().getLine());

        // Line separators are computed on the block text before masking.
        LineSeparatorInfo[] lineList = LineSeparatorRecognizer.buildLineSeparatorList(bufferString);

        // Masking uses only the first analyzer, and its result becomes the buffer every analyzer
        // receives, while the unmasked cut stays the original buffer. Only main blocks pass
        // themselves as the block argument; others pass null.
        if (fileBlock.getEndToken().getStopIndex() >= size) {
            bufferString = m_analyzers.get(0).maskIgnoreItems(lineList, bufferString, isMainBlock ? fileBlock : null, commentList, language, file);
        }
        else {
            bufferString = m_analyzers.get(0).maskIgnoreItems(lineList, bufferString, isMainBlock ? fileBlock : null, commentList, language, file);
        }

        ParsedFileInfo parsedFileInfo = null;

        // Parse info is built only for .java paths with enhanced scanning on; otherwise
        // parsedFileInfo stays null.
        if (file.getAbsolutePath().endsWith(".java") && enhancedScanning) {
            ANTLRInputStream inputStream = new ANTLRInputStream(bufferString);
            Java8Lexer lexer = new Java8Lexer(inputStream);
            CommonTokenStream tokens  = new CommonTokenStream(lexer);
            Java8Parser parser = new Java8Parser(tokens);
            ParseTree tree  = null;
            Java8Parser.CompilationUnitContext context = null;

            try
            {
                // BailErrorStrategy throws on the first syntax error
                parser.setErrorHandler(new BailErrorStrategy());
                
                // Try fast SLL prediction first
                ((ParserATNSimulator) parser.getInterpreter()).setPredictionMode(PredictionMode.SLL);
                ((ParserATNSimulator) (parser.getInterpreter())).tail_call_preserves_sll = false;

                // With BailErrorStrategy the first syntax error cancels parsing with
                // ParseCancellationException, which starts the slower retry below.
                context = parser.compilationUnit();
            }
            catch (ParseCancellationException ex)
            {
                // SLL parsing failed, retry with full LL prediction
                tokens.reset();
                // The token stream and the parser are rewound so the LL attempt starts again from
                // the first token; the default strategy then recovers from errors instead of
                // throwing.
                parser.reset();
                parser.setErrorHandler(new DefaultErrorStrategy());
                ((ParserATNSimulator) parser.getInterpreter()).setPredictionMode(PredictionMode.LL);
                ((ParserATNSimulator) parser.getInterpreter()).tail_call_preserves_sll = false;
                ((ParserATNSimulator) parser.getInterpreter()).enable_global_context_dfa = true;

                try {
                    context = parser.compilationUnit();
                }
                catch (Exception exx)
                {
                    // If parsing fails, continue without a context
                    context = null;
                }
            }

            // Without a parse tree, or when the visitor fails, analysis still runs with null parse
            // info and only a warning is logged.
            if (context != null)
            {
                AntlrJava8Visitor visitor = new AntlrJava8Visitor();

                try
                {
                    synchronized(this)
                    {
                        visitor.visit(context);
                        parsedFileInfo = visitor.getParsedFileInfo();
                    }
                }
                catch (Exception e)
                {
                    // continue without parsed file info
                    GyzrLogger.getLogger(getClass()).warn("Not using parsing information for file: " + file.getAbsolutePath());  //$NON-NLS-1$
                }
            }
            else
            {
                GyzrLogger.getLogger(getClass()).warn("Not using parsing information for file: " + file.getAbsolutePath());  //$NON-NLS-1$
            }
        }

        for (Analyzer analyzer : m_analyzers) {
            // Analyzers whose report type the controller has stopped are skipped; the others
            // report their type's ordinal to observers before they run.
            if (m_controller.stopScan(analyzer.m_reportType)) {
                continue;
            }

            m_controller.reportStatus("" + analyzer.m_reportType.ordinal(),
                                      m_scan.getName(),
                                      GObservableReportStatus.SCAN_RESULT_TYPE);
            // A new AnalyzerInfo for each analyzer carries the shared session, transaction,
            // project and scan plus this block's buffers; offset, line and column come from the
            // block start.
            AnalyzerInfo info = new AnalyzerInfo(m_session, m_transaction, m_project, m_scan);
            info.setLineList(lineList);
            info.setOriginalBuffer(origBufferString);
            info.setBuffer(bufferString);
            info.setOffset(fileBlock.getStartIndex());
            info.setSize(size);
            info.setDeletedResults(deletedResults);
            info.setLine(fileBlock.getStartToken().getLine());
            info.setCharPositionInLine(fileBlock.getStartToken().getCharPositionInLine());
            info.setCommentList(commentList);
            info.setUseDictionary(useDictionary);
            info.setScannedFile(scannedFile);
            info.setFileContentInfo(contentInfo);
            info.setParsedFileInfo(parsedFileInfo);

            analyzer.analyze(info);
            analyzer.addToFileCount();
        }

        // Example: counts 250 and 500 call restartSession outright, while counts 20, 40 and so on
        // call it only when MemoryWarningSystem reports the 0.8 usage threshold.
        ++m_processedCount;
        if (m_processedCount%MAX_PROCESSED_PER_SESSION == 0 ||
            (m_processedCount%MAX_PROCESSED_PER_CHECK == 0 && MemoryWarningSystem.getInstance().hasUsageThresholdLevel(MEMORY_USAGE_THRESHOLD)))
        {
            restartSession();
        }
    }

    /**
     * Abbreviated language names are normalized on the block itself first; a block with no
     * language is compared by the default language for its path.
     */
    private boolean isBlockSupportedByRuleset(WebFileMapper fileBlock, String rulesetLanguage)
    {
        // change type if abbreviated
        GISupportedLanguages.fixAbbreviatedLanguage(fileBlock);

        String blockLanguage = fileBlock.getLanguage();
        if (blockLanguage == null)
        {
            String defaultLanguage = GISupportedLanguages.getDefaultLanguage(fileBlock.getFile().getAbsolutePath(),
                                                                             fileBlock.isServerSideScript());
            return GISupportedLanguages.isSame(defaultLanguage, rulesetLanguage);
        }

        return GISupportedLanguages.isSame(blockLanguage, rulesetLanguage);
    }

    /**
     * Returns the list from the most recent analyzeBlock call, which may be empty, or null before
     * any call.
     */
    public List<Analyzer> getCurrentAnalyzers()
    {
        return m_analyzers;
    }

    /**
     * Keeps only analyzers whose report type is enabled in the scan configuration, checking
     * embedded strings, general patterns, image references and unsafe methods; analyzers of any
     * other type are dropped. A null language falls back to the default for the path.
     */
    private List<Analyzer> getAnalyzers(String language, String filePath, boolean isServerSideScript)
    {
        if (language == null)
        {
            language = GISupportedLanguages.getDefaultLanguage(filePath, isServerSideScript);
        }

        String langVariant = m_config.getProjectLanguageVariant();

        List<Analyzer> analyzers = GISupportedLanguages.getAnalyzerInstances(m_controller, language, langVariant, filePath);

        List<Analyzer> results = new ArrayList<Analyzer>();

        for (Analyzer analyzer : analyzers)
        {
            if (   analyzer.getReportType() == ScanResultType.EMBEDDED_STRINGS
                && m_config.getEmbeddedStrings())
            {
                results.add(analyzer);
            }

            if (   analyzer.getReportType() == ScanResultType.GENERAL_PATTERNS
                && m_config.getGeneralPatterns())
            {
                results.add(analyzer);
            }

            if (   analyzer.getReportType() == ScanResultType.IMAGE_REFERENCES
                && m_config.getImageReferences())
            {
                results.add(analyzer);
            }

            if (   analyzer.getReportType() == ScanResultType.UNSAFE_METHODS
                && m_config.getUnsafeMethods())
            {
                results.add(analyzer);
            }
        }

        return results;
    }

    public Session getSession() {
        return m_session;
    }

    public Transaction getTransaction() {
        return m_transaction;
    }

    public Project getProject() {
        return m_project;
    }

    public Scan getScan() {
        return m_scan;
    }

    /**
     * Works only in incremental mode. It collects every recorded file that no longer exists or was
     * not scanned in this run, strips the project base path, and deletes their results in one
     * call. Example: base /proj and key /proj/src/A.java give src/A.java.
     */
    public void removeDeletedFilesResults(Map<String, ScanFileModification> fileMap, Set<String> scannedFiles)
    {
        if (!m_isIncrementalScan) {
            return;
        }

        ArrayList<String> filesToDelete = new ArrayList<String>();

        for (String fileName : fileMap.keySet()) {
            if (fileMap.get(fileName).exists() && scannedFiles.contains(fileName)) {
                continue;
            }

            String basePath = m_project.getBasePath();
            fileName = fileName.replace(basePath + "/", ""); //$NON-NLS-1$ //$NON-NLS-2$
            filesToDelete.add(fileName);
        }

        ProjectDao.deleteScanResults(m_session, m_project, m_scan, filesToDelete);
    }

    private void restartSession()
    {
    }

    /**
     * Opens a session for the configured project, loads the project and the named scan, and begins
     * a transaction. It returns false without a transaction if either is missing, leaving the
     * session open.
     */
    public boolean startSession()
    {
        String projName = m_config.getProjectName();
        m_session = HibernateFactory.getSession(projName);

        m_project = ProjectDao.getProject(m_session, projName);
        if (m_project == null) {
            GyzrLogger.getLogger(getClass()).error(
                CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName); //$NON-NLS-1$
            return false;
        }

        String scanName = m_config.getScanName();
        m_scan = ProjectDao.getScanByName(m_project, scanName);
        if (m_scan == null) {
            GyzrLogger.getLogger(getClass()).error(
                CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
            return false;
        }

        m_transaction = HibernateFactory.beginTransaction(m_session);

        return true;
    }

    /**
     * Clears session, transaction and project but keeps m_scan; startSession or startSessionOnly
     * must run again before analyze uses the session.
     */
    public void closeSession()
    {
        HibernateFactory.closeSession(m_session);
        m_session = null;
        m_transaction = null;
        m_project = null;
    }

    /**
     * Does the same lookups as startSession without beginning a transaction; call startTransaction
     * before writing.
     */
    public boolean startSessionOnly()
    {
        String projName = m_config.getProjectName();
        m_session = HibernateFactory.getSession(projName);

        m_project = ProjectDao.getProject(m_session, projName);
        if (m_project == null) {
            GyzrLogger.getLogger(getClass()).error(
                CoreMessages.getString("com.talmerel.database.hibernate.util.MasterDao.UNABLET_114") + projName); //$NON-NLS-1$
            return false;
        }

        String scanName = m_config.getScanName();
        m_scan = ProjectDao.getScanByName(m_project, scanName);
        if (m_scan == null) {
            GyzrLogger.getLogger(getClass()).error(
                CoreMessages.getString("com.talmerel.database.hibernate.util.ProjectDao.UNABLET_136") + scanName); //$NON-NLS-1$
            return false;
        }

        return true;
    }

    public void startTransaction()
    {
        m_transaction = HibernateFactory.beginTransaction(m_session);
    }

    public void commitTransaction()
    {
        HibernateFactory.commitTransaction(m_transaction);
    }

    /**
     * Pending changes are flushed first; a failed flush is only logged at debug level, so the
     * rollback still runs.
     */
    public void rollbackTransaction()
    {
        try
        {
            m_session.flush();
        }
        catch (Exception e)
        {
            GyzrLogger.getLogger(getClass()).debug(CoreMessages.getString("com.talmerel.database.hibernate.util.HibernateFactory.FAILEDT_33"), e); //$NON-NLS-1$
        }
        HibernateFactory.rollbackTransaction(m_transaction);
    }

    public int getProcessedCount()
    {
        return m_processedCount;
    }
}
