/*
 * Maps four kinds of scan result to the bit flags 1, 2, 4 and 8, with NONE as 0. It converts
 * between these flags, localized labels from CoreMessages, and the per-scan booleans that
 * ProjectDao returns. A caller's combined mask is intersected with what a project and scan
 * recorded, and getType rebuilds a mask from label text. The label arrays and the boolean arrays
 * are all indexed by ordinal, so the order of the constants must match the order of their entries.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.pojos.Project;
import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public enum ScanResultType
{
	EMBEDDED_STRINGS(0x01), UNSAFE_METHODS(0x02), GENERAL_PATTERNS(0x04), IMAGE_REFERENCES(0x08), NONE(0x00);
	private final int bitValue;
	/**
	 * Sum of the four flags, 1+2+4+8 = 15. Methods compare a mask with this value using == to mean
	 * "every type".
	 */
	public static int ALL_RESULTS_TYPES_VALUE = EMBEDDED_STRINGS.getValue() + UNSAFE_METHODS.getValue() + GENERAL_PATTERNS.getValue() + IMAGE_REFERENCES.getValue();

	public static String[] getReportTypeLabels(String projectName, String scanName)
	{
		// Null or empty names return an empty array without querying ProjectDao.
		if (projectName == null || projectName.length() == 0 || scanName == null || scanName.length() == 0)
		{
			return new String[0];
		}
		// The booleans are read by ordinal, so the array needs at least four entries. A null
		// result means nothing was recorded and yields an empty array.
		boolean[] resultTypes = ProjectDao.getScanResultTypes(projectName, scanName);
		if (resultTypes == null)
		{
			return new String[0];
		}

		// Check for each result type separately for the project and scan specified
		List<String> labelList = new ArrayList<String>();
		if (resultTypes[EMBEDDED_STRINGS.ordinal()])
		{
			labelList.add(labelArr[EMBEDDED_STRINGS.ordinal()]);
		}
		if (resultTypes[UNSAFE_METHODS.ordinal()])
		{
			labelList.add(labelArr[UNSAFE_METHODS.ordinal()]);
		}
		if (resultTypes[GENERAL_PATTERNS.ordinal()])
		{
			labelList.add(labelArr[GENERAL_PATTERNS.ordinal()]);
		}
		if (resultTypes[IMAGE_REFERENCES.ordinal()])
		{
			labelList.add(labelArr[IMAGE_REFERENCES.ordinal()]);
		}

		// Labels come out in ordinal order; for example, booleans {true, false, true, false} give
		// the first and third labels.
		return labelList.toArray(new String[labelList.size()]);
	}

	public static ScanResultType[] getReportTypes(int type, String projectName, String scanName)
	{
		boolean[] resultTypes = ProjectDao.getScanResultTypes(projectName, scanName);
		if (resultTypes == null)
		{
			return new ScanResultType[0];
		}
		return toTypes(type, resultTypes);
	}

	public static ScanResultType[] getReportTypes(int type, Project project, Scan scan)
	{
		boolean[] resultTypes = ProjectDao.getScanResultTypes(project, scan);
		if (resultTypes == null)
		{
			return new ScanResultType[0];
		}
		return toTypes(type, resultTypes);
	}

	/**
	 * Keeps each flag type the scan recorded: the full mask 15 takes every recorded type, and any
	 * other mask also needs the type's bit. For example, type 5 (1|4) with all four recorded gives
	 * EMBEDDED_STRINGS and GENERAL_PATTERNS, and type 0 gives an empty array.
	 */
	private static ScanResultType[] toTypes(int type, boolean[] resultTypes)
	{
		ArrayList<ScanResultType> resultArr = new ArrayList<ScanResultType>();
		if (type == ALL_RESULTS_TYPES_VALUE)
		{
			// Check for each result type separately for the project specified
			if (resultTypes[EMBEDDED_STRINGS.ordinal()])
			{
				resultArr.add(EMBEDDED_STRINGS);
			}
			if (resultTypes[UNSAFE_METHODS.ordinal()])
			{
				resultArr.add(UNSAFE_METHODS);
			}
			if (resultTypes[GENERAL_PATTERNS.ordinal()])
			{
				resultArr.add(GENERAL_PATTERNS);
			}
			if (resultTypes[IMAGE_REFERENCES.ordinal()])
			{
				resultArr.add(IMAGE_REFERENCES);
			}
			return resultArr.toArray(new ScanResultType[resultArr.size()]);
		}
		else
		{
			if (EMBEDDED_STRINGS.isSet(type) && resultTypes[EMBEDDED_STRINGS.ordinal()])
			{
				resultArr.add(EMBEDDED_STRINGS);
			}
			if (UNSAFE_METHODS.isSet(type) && resultTypes[UNSAFE_METHODS.ordinal()])
			{
				resultArr.add(UNSAFE_METHODS);
			}
			if (GENERAL_PATTERNS.isSet(type) && resultTypes[GENERAL_PATTERNS.ordinal()])
			{
				resultArr.add(GENERAL_PATTERNS);
			}
			if (IMAGE_REFERENCES.isSet(type) && resultTypes[IMAGE_REFERENCES.ordinal()])
			{
				resultArr.add(IMAGE_REFERENCES);
			}
			return resultArr.toArray(new ScanResultType[resultArr.size()]);
		}
	}

	/**
	 * Adds each flag whose label occurs as a substring of typeStr. Text holding the first and
	 * third labels gives 1+4 = 5, and text holding no label gives 0. typeStr must be non-null.
	 */
	public static int getType(String typeStr)
	{
		int value = 0;
		if (typeStr.contains(labelArr[EMBEDDED_STRINGS.ordinal()]))
		{
			value += EMBEDDED_STRINGS.bitValue;
		}
		if (typeStr.contains(labelArr[UNSAFE_METHODS.ordinal()]))
		{
			value += UNSAFE_METHODS.bitValue;
		}
		if (typeStr.contains(labelArr[GENERAL_PATTERNS.ordinal()]))
		{
			value += GENERAL_PATTERNS.bitValue;
		}
		if (typeStr.contains(labelArr[IMAGE_REFERENCES.ordinal()]))
		{
			value += IMAGE_REFERENCES.bitValue;
		}
		return value;
	}

	/**
	 * The fifth entry, past the four flags, is what getTypeName(int) returns for the full mask.
	 */
	private static final String[] labelArr = {
			CoreMessages.getString("com.talmerel.database.hibernate.util.ScanResultType.EMBEDDE_217"),
			CoreMessages.getString("com.talmerel.database.hibernate.util.ScanResultType.LOCALES_218"),
			CoreMessages.getString("com.talmerel.database.hibernate.util.ScanResultType.GENERAL_219"),
			CoreMessages.getString("com.talmerel.database.hibernate.util.ScanResultType.STATICF_220"),
			CoreMessages.getString("com.talmerel.database.hibernate.util.ScanResultType.ALLRESU_221") };

	/**
	 * Has only four entries, so getTypeAbbrev works for the four flag constants; NONE's ordinal 4
	 * is out of range.
	 */
	private static final String[] abbrevLabelArr = {
			CoreMessages.getString("com.talmerel.database.hibernate.util.ScanResultType.ES_226"),
			CoreMessages.getString("com.talmerel.database.hibernate.util.ScanResultType.LSM_227"),
			CoreMessages.getString("com.talmerel.database.hibernate.util.ScanResultType.GP_228"),
			CoreMessages.getString("com.talmerel.database.hibernate.util.ScanResultType.SFR_229") };

	public static String getTypeName(ScanResultType type)
	{
		return labelArr[type.ordinal()];
	}
	
	public static String getTypeAbbrev(ScanResultType type)
	{
		return abbrevLabelArr[type.ordinal()];
	}

	/**
	 * Exactly 15 gives the last label. Otherwise the lowest set flag wins, checked in the order 1,
	 * 2, 4, 8, so 6 yields the UNSAFE_METHODS label and 0 yields an empty string.
	 */
	public static String getTypeName(int type)
	{
		if (type == ALL_RESULTS_TYPES_VALUE)
		{
			return labelArr[labelArr.length - 1];
		}
		else if (EMBEDDED_STRINGS.isSet(type))
		{
			return labelArr[EMBEDDED_STRINGS.ordinal()];
		}
		else if (UNSAFE_METHODS.isSet(type))
		{
			return labelArr[UNSAFE_METHODS.ordinal()];
		}
		else if (GENERAL_PATTERNS.isSet(type))
		{
			return labelArr[GENERAL_PATTERNS.ordinal()];
		}
		else if (IMAGE_REFERENCES.isSet(type))
		{
			return labelArr[IMAGE_REFERENCES.ordinal()];
		}
		else
		{
			return "";
		}
	}

	public static int validBitSize()
	{
		return 4;
	}

	ScanResultType(int value)
	{
		this.bitValue = value;
	}

	public int getValue()
	{
		return bitValue;
	}

	/**
	 * The index of the label that equals name is used as an ordinal into values(). Returns null
	 * when no label matches exactly.
	 */
	public static ScanResultType value(String name)
	{
		int i = 0;
		ScanResultType[] values = values();
		for (String label : labelArr)
		{
			if (label.equals(name))
			{
				return values[i];
			}
			i++;
		}
		return null;
	}

	/**
	 * GENERAL_PATTERNS (4) is set in 5 but not in 3. NONE (0) is never set.
	 */
	public boolean isSet(int type)
	{
		return ((this.bitValue & type) != 0);
	}

	public boolean isSet(ScanResultType type)
	{
		return ((this.bitValue & type.bitValue) != 0);
	}

	/**
	 * ScanType result types are the numbers 1 to 4 in enum order, not bit values, so 4 pairs with
	 * IMAGE_REFERENCES (bit 8). Returns true at the first enabled match; an empty set gives false.
	 */
	public static boolean isScanTypeEnabled(Scan scan, ScanResultType type)
	{
		Set scantypes = scan.getScanTypes();
		Iterator typeIter = scantypes.iterator();
		boolean enabled = false;
		while (typeIter.hasNext())
		{
			ScanType stype = (ScanType) typeIter.next();
			if (stype.getResultType().equals(1) && type == EMBEDDED_STRINGS)
			{
				enabled |= stype.getEnabled();
			}
			else if (stype.getResultType().equals(2) && type == UNSAFE_METHODS)
			{
				enabled |= stype.getEnabled();
			}
			else if (stype.getResultType().equals(3) && type == GENERAL_PATTERNS)
			{
				enabled |= stype.getEnabled();
			}
			else if (stype.getResultType().equals(4) && type == IMAGE_REFERENCES)
			{
				enabled |= stype.getEnabled();
			}
			if (enabled)
			{
				return true;
			}
		}
		return enabled;
	}

	/**
	 * An entry counts when its type's bit is in the mask; for example, mask 3 accepts entries
	 * numbered 1 or 2.
	 */
	public static boolean isScanTypeEnabled(Scan scan, int type)
	{
		Set scantypes = scan.getScanTypes();
		Iterator typeIter = scantypes.iterator();
		boolean enabled = false;
		while (typeIter.hasNext())
		{
			ScanType stype = (ScanType) typeIter.next();
			if (stype.getResultType().equals(1) && EMBEDDED_STRINGS.isSet(type))
			{
				enabled |= stype.getEnabled();
			}
			else if (stype.getResultType().equals(2) && UNSAFE_METHODS.isSet(type))
			{
				enabled |= stype.getEnabled();
			}
			else if (stype.getResultType().equals(3) && GENERAL_PATTERNS.isSet(type))
			{
				enabled |= stype.getEnabled();
			}
			else if (stype.getResultType().equals(4) && IMAGE_REFERENCES.isSet(type))
			{
				enabled |= stype.getEnabled();
			}
			if (enabled)
			{
				return true;
			}
		}
		return enabled;
	}
	
	/**
	 * Reads the "scanType" config value stored for clazz. A null or blank value keeps the default
	 * of 1, and any other text is parsed by getType.
	 */
	public static int getLastScanResultType(Class clazz)
	{
		int scanResultType = EMBEDDED_STRINGS.getValue();
		String lastScanType = MasterDao.getInstance().getConfigValue(clazz, "scanType");
		if (lastScanType != null && lastScanType.trim().length() > 0)
		{
			scanResultType = getType(lastScanType);
		}
		return scanResultType;
	}
}
