/*
 * Carries the context of one scan to the analyzers. The Hibernate session, transaction, project
 * and scan are fixed by the constructor, while the block text, its position, the comment tokens,
 * the deleted results, the dictionary flag and the file data are filled in through setters. No
 * setter checks or copies its argument, so each getter hands back the very array, list or object
 * that was set, shared with whoever set it.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.database.hibernate.facade.ScanResultFacade;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanResultFile;
import com.talmerel.scanner.antlr.ParsedFileInfo;
import com.talmerel.scanner.util.FileContentInfo;
import com.talmerel.scanner.util.LineSeparatorInfo;

import java.util.List;

import org.antlr.runtime.CommonToken;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * What FileScanner hands to each analyzer for one block of a scanned file.
 */
public class AnalyzerInfo
{
    /**
     * These four fields are set only in the constructor and have no setters, so they stay the same
     * for the life of the object.
     */
    private Session m_session;
    private Transaction m_transaction;
    private Project m_project;
    private Scan m_scan;
    private LineSeparatorInfo[] m_lineList;
    private String m_originalBuffer;
    private String m_buffer;
    /**
     * Offset, line and column start at 0 and are set one by one, so if the same object is reused
     * for another block, a value left unset keeps the previous block's value.
     */
    private int m_offset;
    private int m_size;
    private List<ScanResultFacade> m_deletedResults;
    private int m_line;
    private int m_charPositionInLine;
    private List<CommonToken> m_commentList;
    /**
     * False until setUseDictionary is called, so a caller that never sets it gets false.
     */
    private boolean m_useDictionary;
    private ScanResultFile m_scanResultFile;
    private FileContentInfo m_fileContentInfo;
    private ParsedFileInfo m_parsedFileInfo;

    /**
     * Only the scan context is set here; the other fields keep their defaults (null, 0 or false)
     * until a setter fills them.
     */
    public AnalyzerInfo(Session session, Transaction transaction, Project project, Scan scan) {
        m_session = session;
        m_transaction = transaction;
        m_project = project;
        m_scan = scan;
    }

    public Session getSession() { return m_session; }
    public Project getProject() { return m_project; }
    public Scan getScan() { return m_scan; }

    public LineSeparatorInfo[] getLineList() { return m_lineList; }
    public void setLineList(LineSeparatorInfo[] lineList) { m_lineList = lineList; }

    public String getOriginalBuffer() { return m_originalBuffer; }
    public void setOriginalBuffer(String originalBuffer) { m_originalBuffer = originalBuffer; }

    public String getBuffer() { return m_buffer; }
    public void setBuffer(String buffer) { m_buffer = buffer; }

    public int getOffset() { return m_offset; }
    public void setOffset(int offset) { m_offset = offset; }

    public void setSize(int size) { m_size = size; }

    public List<ScanResultFacade> getDeletedResults() { return m_deletedResults; }
    public void setDeletedResults(List<ScanResultFacade> deletedResults) { m_deletedResults = deletedResults; }

    public int getLine() { return m_line; }
    public void setLine(int line) { m_line = line; }

    public int getCharPositionInLine() { return m_charPositionInLine; }
    public void setCharPositionInLine(int charPositionInLine) { m_charPositionInLine = charPositionInLine; }

    public List<CommonToken> getCommentList() { return m_commentList; }
    public void setCommentList(List<CommonToken> commentList) { m_commentList = commentList; }

    public boolean isUseDictionary() { return m_useDictionary; }
    public void setUseDictionary(boolean useDictionary) { m_useDictionary = useDictionary; }

    // FileScanner sets the scanned file, the analyzers read it as the scan result file
    public ScanResultFile getScanResultFile() { return m_scanResultFile; }
    public void setScannedFile(ScanResultFile scannedFile) { m_scanResultFile = scannedFile; }

    public FileContentInfo getFileContentInfo() { return m_fileContentInfo; }
    public void setFileContentInfo(FileContentInfo fileContentInfo) { m_fileContentInfo = fileContentInfo; }

    public ParsedFileInfo getParsedFileInfo() { return m_parsedFileInfo; }
    public void setParsedFileInfo(ParsedFileInfo parsedFileInfo) { m_parsedFileInfo = parsedFileInfo; }
}
