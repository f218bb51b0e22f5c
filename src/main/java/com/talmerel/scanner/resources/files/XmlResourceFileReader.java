package com.talmerel.scanner.resources.files;

import com.talmerel.scanner.resources.GIResource;
import com.talmerel.scanner.resources.GIResourceController;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.UnicodeReader;

import java.io.FileInputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the entries of an XML resource file (resx, .rxml, Android strings) and hands each one to the listeners,
 * with the group (shared, source file, appended) that the Globalyzer comments before it put it in.
 */
class XmlResourceFileReader {

	private final String entryTag;
	private final String keyTag;
	private final String valueTag;
	private final String commentTag;
	private final List<XmlResourceFileReaderListener> listeners = new ArrayList<XmlResourceFileReaderListener>();

	/**
	 * @param entryTag the element of one entry
	 * @param keyTag the attribute of the entry element holding the key
	 * @param valueTag the child element holding the value, or null when the entry element holds it
	 * @param commentTag the child element holding the comment, or null
	 */
	public XmlResourceFileReader(String entryTag, String keyTag, String valueTag, String commentTag) {
		this.entryTag = entryTag;
		this.keyTag = keyTag;
		this.valueTag = valueTag;
		this.commentTag = commentTag;
	}

	public void addListener(XmlResourceFileReaderListener listener) {
		listeners.add(listener);
	}

	public void parse(String filePath, String encoding) {
		Reader in = null;
		try {
			in = new UnicodeReader(new FileInputStream(filePath), encoding);
			XmlPullParser xpp = new MXParser();
			xpp.setInput(in);

			boolean[] state = new boolean[3]; // in shared group, in source file group, in appended group
			List<String> comments = new ArrayList<String>();
			List<String> files = new ArrayList<String>();
			String key = null;
			StringBuilder value = null;
			StringBuilder comment = null;
			StringBuilder text = null; // where the text in hand goes
			Map<String, String> atts = null;
			int lineno = 0;

			for (int event = xpp.nextToken(); event != XmlPullParser.END_DOCUMENT; event = xpp.nextToken()) {
				if (event == XmlPullParser.START_TAG) {
					String name = xpp.getName();
					if (key == null && name.equals(entryTag)) {
						key = "";
						atts = new HashMap<String, String>();
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							if (xpp.getAttributeName(i).equals(keyTag)) {
								key = xpp.getAttributeValue(i);
							} else {
								atts.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
							}
						}
						value = new StringBuilder();
						comment = null;
						text = (valueTag == null) ? value : null;
						lineno = xpp.getLineNumber();
					} else if (key != null && name.equals(valueTag)) {
						text = value;
					} else if (key != null && name.equals(commentTag)) {
						comment = new StringBuilder();
						text = comment;
					} else if (key == null) {
						// comments before another element belong to it
						comments.clear();
					}
				} else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
						|| event == XmlPullParser.ENTITY_REF) {
					if (text != null) {
						text.append(xpp.getText());
					}
				} else if (event == XmlPullParser.END_TAG && key != null) {
					String name = xpp.getName();
					if (name.equals(entryTag)) {
						String v = value.toString();
						// Android: enclosing double quotes are syntax of the format (AndroidFile writes them)
						if (entryTag.equals("string") && v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) { //$NON-NLS-1$
							v = v.substring(1, v.length() - 1);
						}
						for (XmlResourceFileReaderListener listener : listeners) {
							listener.newEntry(key, v, comment == null ? null : comment.toString(), atts, state,
									comments, files, lineno);
						}
						comments.clear();
						key = null;
						text = null;
					} else if (name.equals(valueTag) || name.equals(commentTag)) {
						text = (valueTag == null) ? value : null;
					}
				} else if (event == XmlPullParser.COMMENT && key == null) {
					readComment(xpp.getText(), state, comments, files);
				}
			}
		} catch (Exception e) {
			String msg = "Unable to parse XML resource file " + filePath //$NON-NLS-1$
					+ ", file encoding might be incorrect! Check log file for errors!"; //$NON-NLS-1$
			GyzrLogger.getLogger(getClass()).error(msg, e);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/**
	 * A Globalyzer label moves the reader into its group; any other comment goes with the next entry.
	 */
	private void readComment(String comment, boolean[] state, List<String> comments, List<String> files) {
		String label = comment.trim();
		if (label.equals(GIResource.END_SHARED_ENTRIES) || label.equals(GIResource.END_GLOBALS)) {
			state[0] = false;
		} else if (label.equals(GIResource.SHARED_ENTRIES_LABEL) || label.equals(GIResource.GLOBAL_COMMENT)) {
			setState(state, 0, files);
		} else if (label.equals(GIResource.APPENDED_ENTRIES_LABEL)) {
			setState(state, 2, files);
		} else if (label.equals(GIResource.NO_FILE_LABEL)) {
			setState(state, -1, files);
		} else if (label.startsWith(GIResource.SOURCE_FILE_LABEL + " ")) { //$NON-NLS-1$
			setState(state, 1, files);
			files.add(label.substring(GIResource.SOURCE_FILE_LABEL.length()).trim());
		} else {
			comments.add(comment);
		}
	}

	private static void setState(boolean[] state, int group, List<String> files) {
		for (int i = 0; i < state.length; i++) {
			state[i] = (i == group);
		}
		files.clear();
	}
}
