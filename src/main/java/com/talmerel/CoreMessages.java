/*
 * Looks up localized message text from one resource bundle family and formats MessageFormat
 * patterns under the current locale. Bundles are cached per requested locale in a static map. A
 * static locale override, set by setLocale, is used by the one-argument getString and by format;
 * while it is null, the JVM default locale is used. Each failure path logs the cause and returns
 * the key or pattern wrapped in exclamation marks instead of throwing.
 */
package com.talmerel;

import com.talmerel.scanner.util.GyzrLogger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CoreMessages {
	private static final String BUNDLE_NAME = "com.talmerel.messages";

	/**
	 * Keyed by the locale that was asked for. A bundle that fails to load is never stored here, so
	 * the next lookup for that locale tries to load it again.
	 */
	private static Map<Locale, ResourceBundle> RESOURCE_BUNDLE_MAP = new HashMap<>();

	private CoreMessages() {
		// no instantiation
	}

	private static Locale locale = null;

	public static String getString(String key, Locale locale) {
		ResourceBundle rb;
		if (RESOURCE_BUNDLE_MAP.containsKey(locale)) {
			rb = RESOURCE_BUNDLE_MAP.get(locale);
		} else {
			rb = getBundle(BUNDLE_NAME, locale);
			// With no bundle for the locale, the caller gets a marked key, e.g. key "title" yields
			// "!title!", and nothing is cached.
			if (rb == null) return '!' + key + '!';
			RESOURCE_BUNDLE_MAP.put(locale, rb);
		}
		String s;
		try {
			s = rb.getString(key);
		} catch (MissingResourceException e) {
			GyzrLogger.getLogger(CoreMessages.class).error("Missing resource for " + key, e);
			s = '!' + key + '!';
		}
		return s;
	}

	private static ResourceBundle getBundle(String bundleName, Locale locale) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME, locale);

		} catch (MissingResourceException mre) {
			GyzrLogger.getLogger(CoreMessages.class).error("Missing bundle " + bundleName + " for locale " + locale.getDisplayName(), mre);
			return null;
		}
	}

	public static String getString(String key) {
		return getString(key, getLocale());
	}

	public static Locale getLocale() {
		// A null override is resolved on every call, so a later change to the JVM default locale
		// takes effect here.
		return locale == null ? Locale.getDefault() : locale;
	}

	public static void setLocale(Locale locale) {
		CoreMessages.locale = locale;
	}


	public static String format(String pattern, Object... arguments) {
		MessageFormat messageFormat = new MessageFormat(pattern, getLocale());
		try {
			// If the arguments cannot be formatted, the error is logged and the pattern is
			// returned wrapped as "!pattern!".
			return messageFormat.format(arguments);
		} catch (Throwable e) {
			GyzrLogger.getLogger(CoreMessages.class).error("Unable to format pattern " + pattern, e);
			return '!' + pattern + '!';
		}
	}
}
