package com.talmerel.scanner.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class EncodingUtilities {

	public final static String DEFAULT_ENCODING = "systemDefault"; //$NON-NLS-1$

	public final static String DEFAULT_XML_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * Builds the list of choices, with "systemDefault" first. UTF, US- and ASCII names come next,
	 * each inserted at the front, so they appear in reverse of the map's sorted order. All other
	 * names follow in sorted order.
	 */
	public static String[] getCharsetNameArray(boolean doAddDefault) {
		List<String> charsetNames = new ArrayList<String>();
		for (String charsetName : Charset.availableCharsets().keySet()) {
			if (Charset.isSupported(charsetName)) {
				// Only the byte-order-specific UTF-16 forms are listed. Their display labels are
				// mapped back by createEncoding and getEncoding.
				if (charsetName.equals("UTF-16") || charsetName.equals("UTF-32")) { //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				} else if (charsetName.equals("UTF-16BE")) { //$NON-NLS-1$
					charsetName = "UTF-16BE (Mac)"; //$NON-NLS-1$
				} else if (charsetName.equals("UTF-16LE")) { //$NON-NLS-1$
					charsetName = "UTF-16LE (Windows)"; //$NON-NLS-1$
				}
				if (charsetName.startsWith("UTF") || charsetName.startsWith("US-") || charsetName.startsWith("ASCII")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					charsetNames.add(0, charsetName);
				}
				else {
					charsetNames.add(charsetName);
				}
			}
		}
		
		charsetNames.add(0, "systemDefault"); //$NON-NLS-1$

		return charsetNames.toArray(new String[charsetNames.size()]);
	}
	
	/**
	 * Normalizes an encoding name: null becomes the system default marker,
	 * legacy and display UTF-16 names become standard charset names.
	 */
	public static String createEncoding(String encoding) {
		if (encoding == null) {
			return "systemDefault"; //$NON-NLS-1$
		}
		else if (encoding.equalsIgnoreCase("UnicodeBig")) { //$NON-NLS-1$
			return "UTF-16BE"; //$NON-NLS-1$
		}
		else if (encoding.equalsIgnoreCase("UnicodeLittle")) { //$NON-NLS-1$
			return "UTF-16LE"; //$NON-NLS-1$
		}
		else if (encoding.equalsIgnoreCase("UTF-16BE (Mac)")) { //$NON-NLS-1$
			return "UTF-16BE"; //$NON-NLS-1$
		}
		else if (encoding.equalsIgnoreCase("UTF-16LE (Windows)")) { //$NON-NLS-1$
			return "UTF-16LE"; //$NON-NLS-1$
		}
		// Any other name is returned unchanged and is not checked against the available charsets.
		return encoding;
	}
	
	/**
	 * Resolves an encoding name to a charset name; null and the system
	 * default marker give the platform default charset.
	 */
	public static String getEncoding(String encoding) {
		if (encoding == null) {
			return Charset.defaultCharset().name();
		}
		// Unlike createEncoding, the system default marker is resolved here to the platform
		// charset name.
		if (encoding.equalsIgnoreCase("systemDefault")) { //$NON-NLS-1$
			return Charset.defaultCharset().name();
		}
		if (encoding.equalsIgnoreCase("UnicodeBig")) { //$NON-NLS-1$
			return "UTF-16BE"; //$NON-NLS-1$
		}
		else if (encoding.equalsIgnoreCase("UnicodeLittle")) { //$NON-NLS-1$
			return "UTF-16LE"; //$NON-NLS-1$
		}
		else if (encoding.equalsIgnoreCase("UTF-16BE (Mac)")) { //$NON-NLS-1$
			return "UTF-16BE"; //$NON-NLS-1$
		}
		else if (encoding.equalsIgnoreCase("UTF-16LE (Windows)")) { //$NON-NLS-1$
			return "UTF-16LE"; //$NON-NLS-1$
		}
		return encoding;
	}

}
