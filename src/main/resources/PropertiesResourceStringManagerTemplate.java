/*
 * Template for a generated class that looks up keys in one fixed resource bundle, loaded once.
 */
package @packageName@;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Retrieves the strings externalized into the resource bundle @bundleName@.
 */
public class @className@
{
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("@bundleName@");

	private @className@()
	{
	}

	public static String @methodName@(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key "title" yields "!title!", so gaps show in the text.
			return '!' + key + '!';
		}
	}
}
