package com.talmerel.scanner.util;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * One file extension entry of a ruleset. XStream writes the fields as attributes; updated is left
 * out.
 */
public class FileExtensionData {

	@XStreamAsAttribute
	String extension;
	@XStreamAsAttribute
	String description;
	@XStreamAsAttribute
	String serverscript;
	@XStreamAsAttribute
	String clientscript;
	@XStreamOmitField
	Date updated;
	/**
	 * Defaults to true for the no-argument constructor; the Element constructor overrides it.
	 */
	@XStreamAsAttribute
	boolean enabled = true;
	
	public FileExtensionData() { }
	
	/**
	 * Reads the fields from a JDOM element. "updated" must be present as a decimal long of epoch
	 * milliseconds, or Long.parseLong throws. A missing "enabled" attribute gives false. "desc"
	 * passes through GIUtilities.decode.
	 */
	public FileExtensionData(Element item) {
		extension = item.getAttributeValue("extension"); //$NON-NLS-1$
		description = GIUtilities.decode(item.getAttributeValue("desc")); //$NON-NLS-1$
		clientscript = item.getAttributeValue("clientscript"); //$NON-NLS-1$
		serverscript = item.getAttributeValue("serverscript"); //$NON-NLS-1$
		long ldate = Long.parseLong(item.getAttributeValue("updated")); //$NON-NLS-1$
		updated = new Date(ldate);
		enabled = Boolean.parseBoolean(item.getAttributeValue("enabled")); //$NON-NLS-1$
	}

	/**
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * @param extension the extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the serverscript
	 */
	public String getServerscript() {
		return serverscript;
	}

	/**
	 * @param serverscript the serverscript to set
	 */
	public void setServerscript(String serverscript) {
		this.serverscript = serverscript;
	}

	/**
	 * @return the clientscript
	 */
	public String getClientscript() {
		return clientscript;
	}

	/**
	 * @param clientscript the clientscript to set
	 */
	public void setClientscript(String clientscript) {
		this.clientscript = clientscript;
	}

	/**
	 * @return the updated
	 */
	public Date getUpdated() {
		return updated;
	}

	/**
	 * @param updated the updated to set
	 */
	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns only enabled extensions. The result is always a new Vector and never null, even for
	 * null or empty input.
	 */
	public static Vector<String> getExtensions(List<FileExtensionData> extensions) {
		if (extensions == null || extensions.size() == 0) {
			return new Vector<String>();
		}
		
		Vector<String> result = new Vector<String> (extensions.size());
		for (FileExtensionData ext : extensions){
			if (ext.isEnabled()) {
				result.add(ext.getExtension());
			}
		}
		return result;
	}
	
	/**
	 * Returns the server or client script of the first entry whose extension equals the file's
	 * extension, compared case-sensitively. Returns null when nothing matches.
	 */
	public static String getScriptLanguage(List<FileExtensionData> extensionsList, String filePath, boolean isServerSideScript) {
		final String ext = GIUtilities.getExtension(filePath);
		for (FileExtensionData data : extensionsList) {
			if (data.extension.equals(ext)){
				return isServerSideScript ? data.getServerscript() : data.getClientscript();
			}
		}
		return null;
	}

}
