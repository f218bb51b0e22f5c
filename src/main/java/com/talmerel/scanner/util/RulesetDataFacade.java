/*
 * Holds one ruleset as a plain data object that XStream reads from and writes to XML. The scalar
 * fields become attributes of a ruleset element. Each list becomes a run of repeated child
 * elements named by its itemFieldName, with no wrapping element. The constructor creates both
 * nested facade objects and then init gives every list field an empty ArrayList, so on a new
 * instance every getter returns a non-null value. Getters return the stored lists themselves and
 * setters keep the caller's list reference, so no list is copied on the way in or out and edits
 * through either side change this object directly.
 */
package com.talmerel.scanner.util;

import com.talmerel.scanner.resources.ProgrammingLanguageFacade;
import com.talmerel.scanner.resources.ResourceFileTypeFacade;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * The ruleset alias names the root XML element; without it XStream would use the fully qualified
 * class name.
 */
@XStreamAlias("ruleset")
public class RulesetDataFacade {
	
	/**
	 * id, name, language, variant, enabled and shared are written as attributes on the ruleset
	 * element rather than as child elements; on a new instance id is 0, the booleans are false and
	 * the strings are null.
	 */
	@XStreamAsAttribute
	private long id;

	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	private String language;

	@XStreamAsAttribute
	private String variant;

	@XStreamAsAttribute
	private boolean enabled;

	@XStreamAsAttribute
	private boolean shared;

	/**
	 * Each FileExtensionData appears as an extension element directly under ruleset; every list
	 * field below uses the same implicit-collection form, each with its own element name.
	 */
	@XStreamImplicit(itemFieldName = "extension")
	private List<FileExtensionData> fileExtensions;
	
	@XStreamImplicit(itemFieldName = "stringRetentionPattern")
	private List<PatternData> stringRetentionPatterns;
	
	@XStreamImplicit(itemFieldName = "stringMethodPattern")
	private List<PatternData> stringMethodPatterns;
	
	@XStreamImplicit(itemFieldName = "stringOperandPattern")
	private List<PatternData> stringOperandPatterns;
	
	@XStreamImplicit(itemFieldName = "stringConcatenationPattern")
	private List<PatternData> stringConcatenationPatterns;
	
	/**
	 * Unlike its neighbours this list holds PatternGroup entries rather than PatternData, each
	 * read from a localeSensitiveMethodPatternGroup element.
	 */
	@XStreamImplicit(itemFieldName = "localeSensitiveMethodPatternGroup")
	private List<PatternGroup> localeSensitiveMethodPatternGroups;
	
	@XStreamImplicit(itemFieldName = "staticFilePattern")
	private List<PatternData> staticFilePatterns;

	@XStreamImplicit(itemFieldName = "generalPattern")
	private List<PatternData> generalPatterns;

	/**
	 * File extension filters use their own FileExtensionFilterData type, separate from the
	 * PatternData filters that follow.
	 */
	@XStreamImplicit(itemFieldName = "fileExtensionFilter")
	private List<FileExtensionFilterData> fileExtensionFilters;	

	@XStreamImplicit(itemFieldName = "stringLineFilter")
	private List<PatternData> stringLineFilters;
	
	@XStreamImplicit(itemFieldName = "stringStatementFilter")
	private List<PatternData> stringStatementFilters;
	
	@XStreamImplicit(itemFieldName = "stringLiteralFilter")
	private List<PatternData> stringLiteralFilters;
	
	@XStreamImplicit(itemFieldName = "stringMethodFilter")
	private List<PatternData> stringMethodFilters;
	
	@XStreamImplicit(itemFieldName = "stringOperandFilter")
	private List<PatternData> stringOperandFilters;

	@XStreamImplicit(itemFieldName = "generalPatternLineFilter")
	private List<PatternData> generalPatternLineFilters;
	
	@XStreamImplicit(itemFieldName = "methodLineFilter")
	private List<PatternData> methodLineFilters;
	
	@XStreamImplicit(itemFieldName = "staticFileFilter")
	private List<PatternData> staticFileFilters;

	@XStreamImplicit(itemFieldName = "staticFileLineFilter")
	private List<PatternData> staticFileLineFilters;
	
	/**
	 * The two HTML tag lists hold HtmlTagData, written as htmlIgnoreTag and htmlIncludeTag
	 * elements.
	 */
	@XStreamImplicit(itemFieldName = "htmlIgnoreTag")
	private List<HtmlTagData> htmlIgnoreTags;

	@XStreamImplicit(itemFieldName = "htmlIncludeTag")
	private List<HtmlTagData> htmlIncludeTags;
	
	// facade objects
	
	@XStreamAlias("profile")
	private ProgrammingLanguageFacade plf;

	/**
	 * plf and rf are nested objects serialized as profile and resource child elements instead of
	 * under their field names.
	 */
	@XStreamAlias("resource")
	private ResourceFileTypeFacade rf;

	/**
	 * Builds the two facades before calling init, so on a new instance none of the fields a getter
	 * returns is null; both facades come from their no-argument constructors.
	 */
	public RulesetDataFacade() {
		this.plf = new ProgrammingLanguageFacade();	
		this.rf = new ResourceFileTypeFacade();
		init();
	}	
	
	/**
	 * Gives each of the twenty list fields its own empty ArrayList; sharing one list between
	 * fields would make an entry added through one getter show up under another element name as
	 * well.
	 */
	private void init() {
		fileExtensions = new ArrayList<>();

		stringRetentionPatterns = new ArrayList<>();
		stringMethodPatterns  = new ArrayList<>();
		stringOperandPatterns = new ArrayList<>();  
		stringConcatenationPatterns = new ArrayList<>();
		localeSensitiveMethodPatternGroups = new ArrayList<>();
		staticFilePatterns  = new ArrayList<>();  
		generalPatterns  = new ArrayList<>();  
		fileExtensionFilters  = new ArrayList<>(); 	
		
		stringLineFilters  = new ArrayList<>(); 
		stringStatementFilters  = new ArrayList<>(); 
		stringLiteralFilters  = new ArrayList<>(); 
		stringMethodFilters  = new ArrayList<>(); 
		stringOperandFilters  = new ArrayList<>(); 
		
		generalPatternLineFilters  = new ArrayList<>(); 
		methodLineFilters  = new ArrayList<>(); 

		staticFileFilters  = new ArrayList<>(); 		
		staticFileLineFilters  = new ArrayList<>(); 
		htmlIgnoreTags  = new ArrayList<>(); 
		htmlIncludeTags  = new ArrayList<>(); 
	}
	
	/**
	 * Returns the instance created in the constructor or read from XML, so changes made through it
	 * are part of this ruleset.
	 */
	public ProgrammingLanguageFacade getProgrammingLanguageFacade() {
		return plf;
	}
	
	public ResourceFileTypeFacade getResourceFileTypeFacade() {
		return rf;
	}	

	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public String getVariant() {
		return variant;
	}
	
	public boolean getEnabled() {
		return this.enabled;
	}
	
	public boolean getShared() {
		return this.shared;
	}	
	
	/**
	 * Like every list getter here, returns the stored list itself, so adding to or clearing the
	 * result edits this ruleset and changes what XStream will write.
	 */
	public List<PatternData> getStringRetentionPatterns() {
		return this.stringRetentionPatterns;
	}	
	
	public List<PatternData> getStringMethodPatterns() {
		return this.stringMethodPatterns;
	}	
	
	public List<PatternData> getStringOperandPatterns() {
		return this.stringOperandPatterns;
	}	
	
	public List<PatternData> getStringConcatenationPatterns() {
		return this.stringConcatenationPatterns;
	}

	public List<PatternData> getStringLineFilters() {
		return this.stringLineFilters;
	}
	
	public List<PatternData> getStringStatementFilters() {
		return this.stringStatementFilters;
	}
	
	public List<PatternData> getStringLiteralFilters() {
		return this.stringLiteralFilters;
	}
	
	public List<PatternData> getStringMethodFilters() {
		return this.stringMethodFilters;
	}

	public List<PatternData> getStringOperandFilters() {
		return this.stringOperandFilters;
	}

	public List<PatternData> getGeneralPatterns() {
		return this.generalPatterns;
	}	
	
	public List<PatternData> getGeneralPatternLineFilters() {
		return this.generalPatternLineFilters;
	}	
	
	public List<PatternData> getStaticFilePatterns() {
		return this.staticFilePatterns;
	}	
	
	public List<PatternData> getStaticFileFilters() {
		return this.staticFileFilters;
	}	

	public List<PatternData> getStaticFileLineFilters() {
		return this.staticFileLineFilters;
	}	

	public List<HtmlTagData> getHtmlIgnoreTags() {
		return this.htmlIgnoreTags;
	}	
	
	public List<HtmlTagData> getHtmlIncludeTags() {
		return this.htmlIncludeTags;
	}	
	
	public List<FileExtensionData> getFileExtensions() {
		return this.fileExtensions;
	}	

	public List<FileExtensionFilterData> getFileExtensionFilters() {
		return this.fileExtensionFilters;
	}

	public List<PatternGroup> getLocaleSensitiveMethodPatternGroups() {
		return this.localeSensitiveMethodPatternGroups;
	}

	public List<PatternData> getMethodLineFilters() {
		return this.methodLineFilters;
	}
	
	/**
	 * The scalar setters apply no checks; name, language and variant accept null.
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setLanguage(String lang) {
		this.language = lang;
	}
	
	public void setVariant(String variant) {
		this.variant = variant;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setShared(boolean shared) {
		this.shared = shared;
	}	
	
	/**
	 * Like every list setter here, stores the caller's list without copying, so later edits by the
	 * caller show up here; passing null replaces the empty list and the matching getter then
	 * returns null.
	 */
	public void setStringRetentionPatterns(List<PatternData> list) {
		this.stringRetentionPatterns = list;
	}	
	
	public void setStringMethodPatterns(List<PatternData> list) {
		this.stringMethodPatterns = list;
	}	
	
	public void setStringOperandPatterns(List<PatternData> list) {
		this.stringOperandPatterns = list;
	}	
	
	public void setStringConcatenationPatterns(List<PatternData> list) {
		this.stringConcatenationPatterns = list;
	}	
	
	public void setStringLineFilters(List<PatternData> list) {
		this.stringLineFilters = list;
	}
	
	public void setStringStatementFilters(List<PatternData> list) {
		this.stringStatementFilters = list;
	}
	
	public void setStringLiteralFilters(List<PatternData> list) {
		this.stringLiteralFilters = list;
	}
	
	public void setStringMethodFilters(List<PatternData> list) {
		this.stringMethodFilters = list;
	}
	
	public void setStringOperandFilters(List<PatternData> list) {
		this.stringOperandFilters = list;
	}
	
	public void setGeneralPatterns(List<PatternData> list) {
		this.generalPatterns = list;
	}	

	public void setGeneralPatternLineFilters(List<PatternData> list) {
		this.generalPatternLineFilters = list;
	}	
	
	public void setStaticFilePatterns(List<PatternData> list) {
		this.staticFilePatterns = list;
	}	
	
	public void setStaticFileFilters(List<PatternData> list) {
		this.staticFileFilters = list;
	}	

	public void setStaticFileLineFilters(List<PatternData> list) {
		this.staticFileLineFilters = list;
	}	

	public void setHtmlIgnoreTags(List<HtmlTagData> list) {
		this.htmlIgnoreTags = list;
	}	
	
	public void setHtmlIncludeTags(List<HtmlTagData> list) {
		this.htmlIncludeTags = list;
	}	
	
	public void setFileExtensions(List<FileExtensionData> list) {
		this.fileExtensions = list;
	}

	public void setFileExtensionFilters(List<FileExtensionFilterData> list) {
		this.fileExtensionFilters = list;
	}

	/**
	 * Replaces the group list as a whole; this class has no per-entry add or remove, so single
	 * groups are edited through the list returned by the getter.
	 */
	public void setLocaleSensitiveMethodPatternGroups(List<PatternGroup> list) {
		this.localeSensitiveMethodPatternGroups = list;
	}

	public void setMethodLineFilters(List<PatternData> list) {
		this.methodLineFilters = list;
	}
}
