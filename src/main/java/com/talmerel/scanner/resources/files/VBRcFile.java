/*
 * Adds a Visual Basic .bas include file to Windows resource-script output, declaring one Public
 * Const for each resource key. The constructor stores the include path and creates the file from a
 * bundled template if it is missing. writeFile lets the superclass write its files first, then
 * builds a definitions block from createHeaderMap and swaps it in for the placeholder token in the
 * include file. Without a bas path, no include file is handled.
 */
package com.talmerel.scanner.resources.files;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.UnicodeWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class VBRcFile extends WinRcFile {

	/**
	 * Template name, looked up through GIUtilities.getTemplateFile relative to the runtime class.
	 */
	private static final String DEFAULT_BAS_INCLUDE_FILE = "basInclude.bas";

	/**
	 * A leading apostrophe marks a comment in Visual Basic, so the begin and end marker lines are
	 * not compiled.
	 */
	private static final String ASP_COMMENT_START_STRING = "'";

	private File m_basIncludeFile;

	/**
	 * Errors are logged and reported, not thrown, so the object is still built even if template
	 * creation fails.
	 */
	public VBRcFile(String encoding, String sourceEncoding, String rFilePath, String basFilePath, String hFilePath, 
			ResourceFileAttributes attributes) {	
		super(encoding, sourceEncoding, rFilePath, hFilePath, attributes);
		try {
			if (basFilePath != null) {
				m_basIncludeFile = new File(basFilePath);
			}
			// An existing include file is left alone at construction; only a given but missing
			// path is created from the template.
			if (m_basIncludeFile != null && !m_basIncludeFile.exists()) {
				createBasIncludeFromTemplate();
			}

		} catch (Exception e) {
			GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.VBRcFile.UNABLET_428"), e);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.files.VBRcFile.UNABLET_428"), e);
		}
	}

	/**
	 * Catches Throwable, so even errors during the template copy are reported and never reach the
	 * caller. The copy uses the source encoding.
	 */
	protected void createBasIncludeFromTemplate() {
		try {
			File template = GIUtilities.getTemplateFile(this.getClass(), DEFAULT_BAS_INCLUDE_FILE);
			createFileFromTemplate(template, m_basIncludeFile, m_sourceEncoding);
		} catch (Throwable e) {
			GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.VBRcFile.UNABLET_429"));
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.files.VBRcFile.UNABLET_429"),e);
		}
	}

	public void writeBasIncludeFile() throws IOException {
		if(m_basIncludeFile == null) {
			return;
		}

		// Applies the template again before reading the file, because the placeholder search below
		// needs the template's token in the text.
		createBasIncludeFromTemplate();

		// Probes the encodings before the FileOutputStream below truncates the file.
		String bomEncoding = GIUtilities.getFileEncoding(m_basIncludeFile
		        .getAbsolutePath(), null);
		String encoding = GIUtilities.getFileEncoding(m_basIncludeFile
		        .getAbsolutePath(), m_sourceEncoding);
		// read in the bas include file contents
		StringBuffer basIncludeFileBuffer = new StringBuffer();
		basIncludeFileBuffer.append(FileUtils.readFileToString(m_basIncludeFile,
		        encoding));

		StringBuffer blockBuffer = new StringBuffer("");
		blockBuffer.append(ASP_COMMENT_START_STRING + "GLOBALYZER_DEFINITIONS"
		        + lineSeparator);

		// Example: an entry 101 mapped to {IDS_OK, IDS_YES} produces "Public Const IDS_OK As
		// Integer = 101" and a matching line for IDS_YES. Line order follows the map's iteration
		// order.
		Map<Integer, Set<String>> headerMap = createHeaderMap();
		for (Integer id : headerMap.keySet()) {
			Set<String> keySet = headerMap.get(id);
			for (String keyName : keySet) {
				blockBuffer.append("Public Const " + keyName + " As Integer = " + id
				        + lineSeparator);
			}
		}

		blockBuffer.append(ASP_COMMENT_START_STRING + "END_GLOBALYZER_DEFINITIONS" + " "
		        + lineSeparator);

		// Only the first occurrence of the placeholder is replaced. If none is found, an error is
		// reported, but the file is still rewritten with its text unchanged.
		int placeholderIndex = basIncludeFileBuffer
		        .indexOf("<GLOBALYZER_BLOCK_PLACEHOLDER>");
		if (placeholderIndex > -1) {
			basIncludeFileBuffer
			        .replace(placeholderIndex, placeholderIndex
			                + "<GLOBALYZER_BLOCK_PLACEHOLDER>".length(),
			                blockBuffer.toString());
		} else {
			GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.VBRcFile.GLOBALY_430"));
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR,
			        CoreMessages.getString("com.talmerel.scanner.resources.files.VBRcFile.GLOBALY_430"));
		}

		// Write errors reach the caller as IOException; a failure in close is only logged.
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new UnicodeWriter(new FileOutputStream(
			        m_basIncludeFile), bomEncoding, encoding));
			out.write(basIncludeFileBuffer.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {

					GyzrLogger.getLogger(getClass()).error(CoreMessages.getString("com.talmerel.scanner.resources.files.VBRcFile.WRITEBA_431"),e);
				}
			}
		}

	}

	/**
	 * The superclass writes its files before the include file is rebuilt.
	 */
	@Override
	public void writeFile (ScanConfiguration scanConfig, GIResource resource) throws IOException {
		super.writeFile(scanConfig, resource);
		writeBasIncludeFile();
	}

}
