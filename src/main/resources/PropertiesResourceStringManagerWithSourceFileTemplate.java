package @packageName@;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Retrieves externalized strings from the resource bundle named by each call (created for @sourceFileName@).
 */
public class @className@
{
	private @className@()
	{
	}

	public static String @methodName@(String bundleName, String key)
	{
		try
		{
			return ResourceBundle.getBundle(bundleName).getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
