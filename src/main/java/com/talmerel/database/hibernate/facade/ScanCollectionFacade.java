/*
 * Holds a list of scan facades and a product version, and supplies static helpers for reading,
 * formatting and checking version numbers. getVersionFromExternalInt loads build.properties
 * through the given class's loader and turns its major, minor and suffix entries into integers,
 * falling back to the default constants. getVersionFromExternal joins those three into a dotted
 * string, which both this class and ScanCollection use as their version. toVersionInt parses a
 * dotted string back into three integers, and isCompatibleVersion builds its check on that result.
 */
package com.talmerel.database.hibernate.facade;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class ScanCollectionFacade
{
	// These are default values for the scan properties, used
	// if the values are not obtained correctly from the product
	// properties.
	public static final int DEFAULT_GLOBALYZER_MAJOR_VERSION = 3;
	public static final int DEFAULT_GLOBALYZER_MINOR_VERSION = 0;
	public static final int DEFAULT_GLOBALYZER_SUFFIX_VERSION = 0;
	
	public static final int COMPATIBLE_GLOBALYZER_MAJOR_VERSION = 0;
	public static final int COMPATIBLE_GLOBALYZER_MINOR_VERSION = 0;
	public static final int COMPATIBLE_GLOBALYZER_SUFFIX_VERSION = 0;

	/**
	 * Replaced in the constructor by the version read from build.properties, e.g. "3.0.0" when
	 * that file cannot be found.
	 */
	private String version = "3.0";
	private List<ScanFacade>	scans = new ArrayList<ScanFacade>();

	public ScanCollectionFacade()
	{
		this.version = ScanCollectionFacade.getVersionFromExternal(this.getClass());
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public List<ScanFacade> getScans()
	{
		return scans;
	}
	
	/**
	 * Stores the caller's list itself, and getScans returns that same live list.
	 */
	public void setScans(List<ScanFacade> scans)
	{
		this.scans = scans;
	}

	public static int[] getVersionFromExternalInt(Class clazz)
	{
		String major = System.getProperty("product.version.major");
		String minor = System.getProperty("product.version.minor");
		String suffix = System.getProperty("product.version.suffix");
		
		Properties props = new Properties();
		InputStream in = null;
		Integer majorInt = DEFAULT_GLOBALYZER_MAJOR_VERSION;
		Integer minorInt = DEFAULT_GLOBALYZER_MINOR_VERSION;
		Integer suffixInt = DEFAULT_GLOBALYZER_SUFFIX_VERSION;
		
		try
		{
			in = clazz.getClassLoader().getResourceAsStream("build.properties");
			
			// If build.properties is not found, in stays null and props stays empty, so all three
			// properties read as null and the defaults give 3, 0 and 0.
			if (in != null)
			{
				props.load(in);
			}
			major = props.getProperty("product.version.major");
			minor = props.getProperty("product.version.minor");
			suffix = props.getProperty("product.version.suffix");
			
			if (major != null)
			{
				if (major.startsWith("@"))
				{
					if (props != null)
					{
						major = props.getProperty("product.version.major");
						if (major != null)
						{
							majorInt = Integer.parseInt(major);
						}
					}
				}
				else
				{
					majorInt = Integer.parseInt(major);
				}
			}
			
			if (minor != null)
			{
				if (minor.startsWith("@"))
				{
					if (props != null)
					{
						minor = props.getProperty("product.version.minor");
						if (minor != null)
						{
							minorInt = Integer.parseInt(minor);
						}
					}
				}
				else
				{
					minorInt = Integer.parseInt(minor);
				}
			}
			
			if (suffix != null)
			{
				if (suffix.startsWith("@"))
				{
					if (props != null)
					{
						suffix = props.getProperty("product.version.minor");
						if (suffix != null)
						{
							suffixInt = Integer.parseInt(suffix);
						}
					}
				}
				else
				{
					suffixInt = Integer.parseInt(suffix);
				}
			}
		}
		catch (Exception e)
		{			
			// Any failure, such as a non-numeric entry raising NumberFormatException, resets all
			// three parts to the defaults, including those already parsed.
			majorInt = DEFAULT_GLOBALYZER_MAJOR_VERSION;
			minorInt = DEFAULT_GLOBALYZER_MINOR_VERSION;
			suffixInt = DEFAULT_GLOBALYZER_SUFFIX_VERSION;
		}
		finally
		{
			// Errors while closing are swallowed, so they cannot replace the value being returned.
			if (in != null)
			{
				try
				{
					in.close();
				}catch(Exception ce){};
			}
		}
		
		return new int[]{majorInt,minorInt,suffixInt};
	}
	
	public static String getVersionFromExternal(Class clazz)
	{
		int[] versions = getVersionFromExternalInt(clazz);
		
		// For example {3, 1, 2} becomes "3.1.2".
		return versions[0] + "." + versions[1] + "." + versions[2];
	}

	public static int[] toVersionInt(String versions)
	{
		StringTokenizer tok = new StringTokenizer(versions, ".");
		// Fewer than two dot-separated parts, e.g. "3" or an empty string, give MAX_VALUE for all
		// three parts.
		if (tok.countTokens() < 2)
		{
			return  new int[]{Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE};
		}
		
		String major = tok.nextToken();
		String minor = tok.nextToken();
		String suffix = "0";
		if (tok.countTokens() > 0)
		{
			suffix = tok.nextToken();
		}
		
		Integer majorInt = Integer.MAX_VALUE;
		Integer minorInt = Integer.MAX_VALUE;
		Integer suffixInt = Integer.MAX_VALUE;
			
		try
		{
			majorInt = Integer.parseInt(major);
			minorInt = Integer.parseInt(minor);
			suffixInt = Integer.parseInt(suffix);
		}
		catch (Exception e)
		{
			// If any part is not a whole number, e.g. "3.x", all three parts become MAX_VALUE,
			// even those that parsed.
			majorInt = Integer.MAX_VALUE;
			minorInt = Integer.MAX_VALUE;
			suffixInt = Integer.MAX_VALUE;
		}
		
		return new int[]{majorInt,minorInt,suffixInt};
	}
	
	public static boolean isCompatibleVersion(String version)
	{
		int[] origVersions = toVersionInt(version);
		
		// Gives false only when some part parses as negative, e.g. "3.-1". The MAX_VALUE results
		// from unparseable input pass all three checks.
		if (origVersions[0] < 0)
		{
			return false;
		}
		
		if (origVersions[1] < 0)
		{
			return false;
		}
		
		if (origVersions[2] < 0)
		{
			return false;
		}
					
		return true;
	}
}
