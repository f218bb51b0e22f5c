/*
 * Reduces a list of charset names to those usable in XML declarations, and from main checks which
 * charsets an XML parser can read. getEncodings drops names on a fixed exclusion list, sorts the
 * rest and caches them statically. main writes a minimal properties document in each charset,
 * parses it, and prints each name that fails.
 */
package com.talmerel.scanner.util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class XMLEncodingValidator {
	
	/**
	 * Filled by the first getEncodings call and never reset, so later calls return that result and
	 * ignore their argument.
	 */
	private static Object[] m_encodings = null;
	
	private static final String[] XML_EXCLUDED_ENCODINGS = {
	    "IBM1026",
	    "ISO-2022-CN",
	    "JIS_X0212-1990",
	    "X-UTF-32BE-BOM",
	    "X-UTF-32LE-BOM",
	    "x-IBM834",
	    "x-IBM930",
	    "x-JIS0208",
	    "x-JISAutoDetect",
	    "x-MacDingbat",
	    "x-MacSymbol"
	};
	
	public static Object[] getEncodings(Object[] allEncodings) {
		if(m_encodings != null) {
			return m_encodings;
		}
		m_encodings = buildEncodings(allEncodings);
		return m_encodings;
	}
	
	private static Object[] buildEncodings(Object[] allEncodings) {
		List<String> encodingNames = new ArrayList<String>();
        for(Object encoding : allEncodings) {
            // Every element must be a String, or the cast throws ClassCastException.
            if(!isExcluded((String)encoding)) {
                encodingNames.add((String)encoding);
            }
        }
        Collections.sort(encodingNames);
        return encodingNames.toArray();
	}
	
    private static boolean isExcluded(String encoding) {
        for(String excluded : XML_EXCLUDED_ENCODINGS) {
            // Compared in lower case, so x-ibm834 matches x-IBM834.
            if(excluded.toLowerCase().equals(encoding.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

	public void main(String[] args) {
		Object[] allEncodings = EncodingUtilities.getCharsetNameArray(false);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder builder = null;
		try {
			// Enables an Apache parser feature that accepts Java charset names in the declaration;
			// if setup fails, the program exits with status 1.
			dbf.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			builder = dbf.newDocumentBuilder();
		} catch (Exception error) {
			System.err.println("Unable to check supported encodings!");
			System.exit(1);
		}
		for(Object encoding : allEncodings) {
			encoding = EncodingUtilities.getEncoding((String)encoding);
			String templateFileString =
	                "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\r\n" +
	                "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\r\n" +
	                "<properties>\r\n" +
	                "</properties>";
			ByteArrayInputStream baos = null;
			try {
				// The bytes use the charset the declaration names, so a getBytes or parse failure
				// is printed as unsupported and the loop continues.
				baos = new ByteArrayInputStream(templateFileString.getBytes((String)encoding));
				builder.parse(baos);
			} catch(Throwable error) {
				System.err.println("Encoding " + encoding + " is not supported!");
			} finally {
				if(baos != null) { try { baos.close(); } catch(Exception error) { } }
			}
		}
	}
}
