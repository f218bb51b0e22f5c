/*
 * Carries the editable settings of one scan as a serializable bean: encodings, key numbering,
 * comment markers, file paths, retrieval options, its rule set and its scan types. Plain getters
 * and setters hold each value, except that the four file-path properties go through
 * GIUtilities.normalizePath both when set and when read. deFacade converts the bean into a Scan
 * persistence object, converting the rule set and each scan type through their own deFacade
 * methods. The four-flag setScanTypes rebuilds the type set with one entry per result type, and
 * getScanTypesDeFacade converts that set separately.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.Scan;
import com.talmerel.database.hibernate.pojos.ScanType;
import com.talmerel.scanner.util.GIUtilities;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ScanFacade implements Serializable
{
	private Long id;
	private String name;
	private String description;
	private String model;
	/**
	 * Starts as an empty facade rather than null. deFacade calls deFacade on it, so setting this
	 * to null makes that call throw NullPointerException.
	 */
	private RuleSetFacade ruleSet = new RuleSetFacade();
	/**
	 * Filled by either setScanTypes overload; the boolean overload clears and refills whatever set
	 * object is held here.
	 */
	private Set<ScanTypeFacade> scanTypes = new HashSet<ScanTypeFacade>();

	// Encoding values
	private String resourceEncoding;
	private String sourceEncoding;
	private String resultEncoding;
	private int linesScanned;
	
	// Dates
	private Date lastScanDate;
	
	// Results
	// This allows us to specify the type of file which holds the results
	private String resFileType;
	
	private int resFileFreq;
	
	private String tagLib;
	
	// How the localized strings are retrieved
	private String retrievalMethod;
	/**
	 * Defaults to false; deFacade copies it to the Scan along with the retrieval class and
	 * package.
	 */
	private boolean useRetrievalClass = false;
	private String retrievalClass;
	private String retrievalPackage;
	
	// Keys
	// This allows us to specify the current value of the key
	private int keyCurVal;	
	// This allows us to specify the starting value of the key
	private int keyStartVal;	
	// This allows us to specify the ending value of the key
	private int keyEndVal;	
	// This allows us to specify the advancement method for the key
	private String advKey;
	
	// Code attributes
	private String setUnixCat;
	private String nlCatdVar;
	private String shareStrings;
	
	// This allows us to specify the path for resource and
	// header files.
	private String resFilePath;
	private String headerFilePath;
	private String includeFilePath;
	private String basFilePath;
	
	private String todoComment;
	private String ignoreStringComment;
	private String ignoreLineComment;
	private String nextLineIgnoreComment;
	private String startIgnoreComment;
	private String endIgnoreComment;
	private String externalizedStringComment;
	private String hierarchyString;

	/**
	 * These three sets start empty and are replaced wholesale by their setters. deFacade copies
	 * none of them into the Scan.
	 */
	private Set<ScanPathFacade> scanPathSet = new HashSet<ScanPathFacade>();
	private Set<ScanResultFileFacade> scanResultFileSet = new HashSet<ScanResultFileFacade>();
	private Set<ScanHistoryFacade> scanHistory = new HashSet<ScanHistoryFacade>();
	
	/**
	 * New scans start enabled; deFacade carries this flag over after the scan types.
	 */
	private boolean disabled = false;

	/**
	 * Boxed, so a caller may store null through the setter; deFacade passes the value to the Scan
	 * as it is.
	 */
	private Boolean usedLocalRuleset = false;
	private Boolean usedMachineLearning = false;
	
	public String getAdvKey()
	{
		return advKey;
	}
	public String getBasFilePath()
	{
		// The value is normalized again on read, so a path stored through the setter passes
		// through normalizePath twice before a caller sees it.
		return GIUtilities.normalizePath(basFilePath);
	}
	public String getDescription()
	{
		return description;
	}
	public String getModel()
	{
		return model;
	}
	public String getEndIgnoreComment()
	{
		return endIgnoreComment;
	}
	public String getExternalizedStringComment()
	{
		return externalizedStringComment;
	}
	
	public String getHierarchyString()
	{
		return hierarchyString;
	}
	public String getHeaderFilePath()
	{
		return GIUtilities.normalizePath(headerFilePath);
	}
	public String getIncludeFilePath()
	{
		return GIUtilities.normalizePath(includeFilePath);
	}
	public int getKeyCurVal()
	{
		return keyCurVal;
	}
	public int getKeyEndVal()
	{
		return keyEndVal;
	}
	public int getKeyStartVal()
	{
		return keyStartVal;
	}
	public Date getLastScanDate()
	{
		return lastScanDate;
	}
	public int getLinesScanned()
	{
		return linesScanned;
	}
	public String getName()
	{
		return name;
	}
	public String getNextLineIgnoreComment() 
	{
		return nextLineIgnoreComment;
	}
	public String getNlCatdVar()
	{
		return nlCatdVar;
	}
	public int getResFileFreq()
	{
		return resFileFreq;
	}
	/**
	 * Read in normalized form, and deFacade hands this normalized form to the Scan.
	 */
	public String getResFilePath()
	{
		return GIUtilities.normalizePath(resFilePath);
	}
	public String getResFileType()
	{
		return resFileType;
	}
	public String getResourceEncoding()
	{
		return resourceEncoding;
	}
	public String getResultEncoding()
	{
		return resultEncoding;
	}
	public String getRetrievalMethod()
	{
		return retrievalMethod;
	}
	public RuleSetFacade getRuleSet()
	{
		return ruleSet;
	}
	/**
	 * Returns the live set, so changes the caller makes to it change this facade.
	 */
	public Set<ScanHistoryFacade> getScanHistory()
	{
		return scanHistory;
	}
	public Set<ScanPathFacade> getScanPathSet() 
	{
		return scanPathSet;
	}
	public Set<ScanResultFileFacade> getScanResultFileSet() 
	{
		return scanResultFileSet;
	}
	public Set<ScanTypeFacade> getScanTypes()
	{
		return scanTypes;
	}
	public String getSetUnixCat()
	{
		return setUnixCat;
	}
	public String getShareStrings()
	{
		return shareStrings;
	}
	public String getSourceEncoding()
	{
		return sourceEncoding;
	}
	public String getStartIgnoreComment()
	{
		return startIgnoreComment;
	}
	public String getTagLib()
	{
		return tagLib;
	}

	public String getIgnoreStringComment()
	{
		return ignoreStringComment;
	}
	
	public String getIgnoreLineComment()
	{
		return ignoreLineComment;
	}
	
	public String getTodoComment()
	{
		return todoComment;
	}
	
	public void setAdvKey(String advKey)
	{
		this.advKey = advKey;
	}
	public void setBasFilePath(String basFilePath)
	{
		// Stored already normalized, so the field never holds the raw argument.
		this.basFilePath = GIUtilities.normalizePath(basFilePath);
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public void setModel(String model)
	{
		this.model = model;
	}
	public void setEndIgnoreComment(String endIgnoreComment)
	{
		this.endIgnoreComment = endIgnoreComment;
	}
	public void setExternalizedStringComment(String externalizedStringComment)
	{
		this.externalizedStringComment = externalizedStringComment;
	}
	public void setHierarchyString(String hierarchyString)
	{
		this.hierarchyString = hierarchyString;
	}
	
	public void setHeaderFilePath(String headerFilePath)
	{
		this.headerFilePath = GIUtilities.normalizePath(headerFilePath);
	}
	public void setIncludeFilePath(String includeFilePath)
	{
		this.includeFilePath = GIUtilities.normalizePath(includeFilePath);
	}
	public void setKeyCurVal(int keyCurVal)
	{
		this.keyCurVal = keyCurVal;
	}
	public void setKeyEndVal(int keyEndVal)
	{
		this.keyEndVal = keyEndVal;
	}
	public void setKeyStartVal(int keyStartVal)
	{
		this.keyStartVal = keyStartVal;
	}
	public void setLastScanDate(Date lastScanDate)
	{
		this.lastScanDate = lastScanDate;
	}
	public void setLinesScanned(int linesScanned)
	{
		this.linesScanned = linesScanned;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setNextLineIgnoreComment(String nextLineIgnoreComment) 
	{
		this.nextLineIgnoreComment = nextLineIgnoreComment;
	}
	public void setNlCatdVar(String nlCatdVar)
	{
		this.nlCatdVar = nlCatdVar;
	}
	public void setResFileFreq(int resFileFreq)
	{
		this.resFileFreq = resFileFreq;
	}
	public void setResFilePath(String resFilePath)
	{
		this.resFilePath = GIUtilities.normalizePath(resFilePath);
	}
	public void setResFileType(String resFileType)
	{
		this.resFileType = resFileType;
	}
	public void setResourceEncoding(String resourceEncoding)
	{
		this.resourceEncoding = resourceEncoding;
	}
	public void setResultEncoding(String resultEncoding)
	{
		this.resultEncoding = resultEncoding;
	}
	public void setRetrievalMethod(String retrievalMethod)
	{
		this.retrievalMethod = retrievalMethod;
	}
	public void setRuleSet(RuleSetFacade ruleSet)
	{
		// Stores the given reference as it is; a null here makes deFacade throw when it converts
		// the rule set.
		this.ruleSet = ruleSet;
	}
	/**
	 * Keeps the caller's set itself rather than a copy.
	 */
	public void setScanHistory(Set<ScanHistoryFacade> scanHistory)
	{
		this.scanHistory = scanHistory;
	}
	
	/**
	 * Returns null for a scan whose name was never set.
	 */
	@Override
	public String toString()
	{
		return getName();
	}
	
	public void setScanPathSet(Set<ScanPathFacade> scanPathSet)
	{
		this.scanPathSet = scanPathSet;
	}
	
	public void setScanResultFileSet(Set<ScanResultFileFacade> scanResultFileSet)
	{
		this.scanResultFileSet = scanResultFileSet;
	}
	/**
	 * The set given here becomes the one that the boolean overload later clears and refills, so
	 * the caller's own set is changed too.
	 */
	public void setScanTypes(Set<ScanTypeFacade> scanTypes)
	{
		this.scanTypes = scanTypes;
	}
	public void setSetUnixCat(String setUnixCat)
	{
		this.setUnixCat = setUnixCat;
	}
	public void setShareStrings(String shareStrings)
	{
		this.shareStrings = shareStrings;
	}
	
	public void setSourceEncoding(String sourceEncoding)
	{
		this.sourceEncoding = sourceEncoding;
	}
	public void setStartIgnoreComment(String startIgnoreComment)
	{
		this.startIgnoreComment = startIgnoreComment;
	}
	public void setTagLib(String tagLib)
	{
		this.tagLib = tagLib;
	}

	public void setIgnoreStringComment(String ignoreStringComment)
	{
		this.ignoreStringComment = ignoreStringComment;
	}
	
	public void setIgnoreLineComment(String ignoreLineComment)
	{
		this.ignoreLineComment = ignoreLineComment;
	}
	
	public void setTodoComment(String todoComment)
	{
		this.todoComment = todoComment;
	}

	public boolean getUseRetrievalClass()
	{
		return useRetrievalClass;
	}

	public void setUseRetrievalClass(boolean useRetrievalClass)
	{
		this.useRetrievalClass = useRetrievalClass;
	}

	public String getRetrievalClass()
	{
		return retrievalClass;
	}

	public void setRetrievalClass(String retrievalClass)
	{
		this.retrievalClass = retrievalClass;
	}

	public String getRetrievalPackage()
	{
		return retrievalPackage;
	}

	public void setRetrievalPackage(String retrievalPackage)
	{
		this.retrievalPackage = retrievalPackage;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public Boolean getUsedLocalRuleset()
	{
		return usedLocalRuleset;
	}
	
	public void setUsedLocalRuleset(Boolean usedLocalRuleset)
	{
		this.usedLocalRuleset = usedLocalRuleset;
	}

	public Boolean getUsedMachineLearning()
	{
		return usedMachineLearning;
	}
	
	public void setUsedMachineLearning(Boolean usedMachineLearning)
	{
		this.usedMachineLearning = usedMachineLearning;
	}
	
	public boolean isDisabled()
	{
		return disabled;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	/**
	 * Builds a new Scan on each call by copying each scalar setting through this bean's getters,
	 * so the four paths reach the Scan in normalized form.
	 */
	public Scan deFacade()
	{
		Scan scan = new Scan();
		
		scan.setId(getId());
		scan.setAdvKey(getAdvKey());
		scan.setBasFilePath(getBasFilePath());
		scan.setDescription(getDescription());
		scan.setEndIgnoreComment(getEndIgnoreComment());
		scan.setModel(getModel());
		scan.setExternalizedStringComment(getExternalizedStringComment());
		scan.setHierarchyString(getHierarchyString());
		scan.setHeaderFilePath(getHeaderFilePath());
		scan.setIncludeFilePath(getIncludeFilePath());
		scan.setKeyCurVal(getKeyCurVal());
		scan.setKeyEndVal(getKeyEndVal());
		scan.setKeyStartVal(getKeyStartVal());
		scan.setLastScanDate(getLastScanDate());
		scan.setLinesScanned(getLinesScanned());
		scan.setName(getName());
		scan.setNextLineIgnoreComment(getNextLineIgnoreComment());
		scan.setNlCatdVar(getNlCatdVar());
		scan.setResFileFreq(getResFileFreq());
		scan.setResFilePath(getResFilePath());
		scan.setResFileType(getResFileType());
		scan.setResourceEncoding(getResourceEncoding());
		scan.setResultEncoding(getResultEncoding());
		scan.setRetrievalMethod(getRetrievalMethod());
		scan.setUseRetrievalClass(getUseRetrievalClass());
		scan.setUsedLocalRuleset(getUsedLocalRuleset());
		scan.setUsedMachineLearning(getUsedMachineLearning());
		scan.setRetrievalClass(getRetrievalClass());
		scan.setRetrievalPackage(getRetrievalPackage());
		// The rule set is converted to its own persistence form; this throws if ruleSet is null.
		scan.setRuleSet(getRuleSet().deFacade());
		scan.setSetUnixCat(getSetUnixCat());
		scan.setShareStrings(getShareStrings());
		scan.setSourceEncoding(getSourceEncoding());
		scan.setStartIgnoreComment(getStartIgnoreComment());
		scan.setTagLib(getTagLib());
		scan.setTodoComment(getTodoComment());
		scan.setIgnoreStringComment(getIgnoreStringComment());
		scan.setIgnoreLineComment(getIgnoreLineComment());
		// Each scan type facade is converted and added to the set the new Scan returns from
		// getScanTypes, leaving this facade's set unchanged.
		Iterator<ScanTypeFacade> itTypes = getScanTypes().iterator();
		while (itTypes.hasNext())
		{
			scan.getScanTypes().add(itTypes.next().deFacade());
		}
		
		scan.setDisabled(isDisabled());

		return scan;
	}
	
	public void setScanTypes(boolean bEmbedded, boolean bUnsafeMethods, boolean bGeneralPatterns, boolean bImageReferences)
	{
		// Clearing first drops every earlier entry, including any added through the Set overload,
		// before one new entry is added for each of the four result types.
		scanTypes.clear();
		
		// Result types: 1 embedded, 2 unsafe methods, 3 general patterns, 4 image references
		ScanTypeFacade type = new ScanTypeFacade();
		// For example setScanTypes(true, false, true, false) enables types 1 and 3, and adds types
		// 2 and 4 as disabled entries.
		type.setResultType(1);
		type.setEnabled(bEmbedded);
		scanTypes.add(type);
		
		type = new ScanTypeFacade();
		type.setResultType(2);
		type.setEnabled(bUnsafeMethods);
		scanTypes.add(type);
		
		type = new ScanTypeFacade();
		type.setResultType(3);
		type.setEnabled(bGeneralPatterns);
		scanTypes.add(type);
		
		type = new ScanTypeFacade();
		type.setResultType(4);
		type.setEnabled(bImageReferences);
		scanTypes.add(type);
	}
	
	/**
	 * Returns a new set on every call, so adding to or removing from it does not touch scanTypes.
	 */
	public Set<ScanType> getScanTypesDeFacade()
	{
		Set<ScanType> data = new HashSet<ScanType>();
		
		Iterator<ScanTypeFacade> it = scanTypes.iterator();
		while (it.hasNext())
		{
			data.add(it.next().deFacade());
		}
		
		return data;
	}
}
