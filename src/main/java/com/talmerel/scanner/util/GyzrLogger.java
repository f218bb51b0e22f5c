/*
 * Hands out log4j loggers named by each class's fully qualified name.
 */
package com.talmerel.scanner.util;

import org.apache.log4j.Logger;

public class GyzrLogger {
	
	public static Logger getLogger(Class clazz) {
		return Logger.getLogger(clazz.getName());
	}
}
