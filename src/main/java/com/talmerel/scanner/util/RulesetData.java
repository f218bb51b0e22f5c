/*
 * Holds one scanner ruleset: its header attributes and, for each rule category, a section filled
 * from the server plus a parallel local section for patterns added on this client. A ruleset
 * starts with header data only, from the Element constructor or the setters. The first loading
 * getter that finds it unloaded calls loadRulesetData, which fetches the ruleset over REST and
 * hands the XML root to parseData. Most pattern getters return a new list with server entries
 * first and local entries after them. The add, remove, get and update methods route by
 * RuleSetPatternType to the matching section, while a static map keyed by ruleset id tracks added
 * but unsubmitted patterns and links them to projects and scans using that ruleset id.
 */
package com.talmerel.scanner.util;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.database.hibernate.util.RuleSetPatternType;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.comm.RestController;
import com.talmerel.scanner.comm.RestResponse;
import com.talmerel.scanner.investigator.LoginExecutor;
import com.talmerel.scanner.investigator.LoginUser;
import com.talmerel.scanner.resources.GIResourceTypes;
import com.talmerel.scanner.resources.GISupportedLanguages;
import com.talmerel.scanner.resources.ProgrammingLanguage;
import com.talmerel.scanner.resources.ResourceFileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Instances change over time: parseData replaces the server sections, copyLocalPatterns replaces
 * the local ones, and the setters change header fields at any point.
 */
public class RulesetData {

	private long id;
	private String name;
	/**
	 * Compared with "html", ignoring case, in getUpdated, and passed to GISupportedLanguages in
	 * getFacade.
	 */
	private String language;
	/**
	 * Null rather than blank: both parsers turn an empty or whitespace-only attribute into null.
	 */
	private String variant;
	/**
	 * enabled and shared together decide whether getRulesetArray lists this ruleset for the
	 * current user.
	 */
	private boolean enabled;
	private boolean shared;
	/**
	 * Compared with the logged-in user's email in getRulesetArray, and sent with the name to
	 * identify the ruleset when loading.
	 */
	private String owner;
	/**
	 * Header timestamp set only by the Element constructor and setUpdated; parseData leaves it
	 * unchanged, and getUpdated treats it as one candidate for the latest date.
	 */
	private Date updated;
	/**
	 * Set true only after both the fetch and the parse succeed; reset() and setIsLoaded(false)
	 * clear it so the next loading getter fetches again.
	 */
	private boolean isLoaded = false;

	/**
	 * Each category has a server section, which every parseData call replaces, and a local section
	 * that parseData never replaces, so client-side additions survive a reload.
	 */
	private RulesetEmbeddedStringsData embeddedStrings = new RulesetEmbeddedStringsData();
	private RulesetEmbeddedStringsData localEmbeddedStrings = new RulesetEmbeddedStringsData();
	private RulesetLocaleSensitiveMethodsData localeSensitiveMethods = new RulesetLocaleSensitiveMethodsData();
	private RulesetLocaleSensitiveMethodsData localLocaleSensitiveMethods = new RulesetLocaleSensitiveMethodsData();
	private RulesetGeneralPatternsData generalPatterns = new RulesetGeneralPatternsData();
	private RulesetGeneralPatternsData localGeneralPatterns = new RulesetGeneralPatternsData();
	private RulesetStaticFilesData staticFiles = new RulesetStaticFilesData();
	private RulesetStaticFilesData localStaticFiles = new RulesetStaticFilesData();
	private RulesetHtmlTagsData htmlTags = new RulesetHtmlTagsData();
	private RulesetHtmlTagsData localHtmlTags = new RulesetHtmlTagsData();

	/**
	 * This is the only category without a local twin, so the local add, remove, get and update
	 * methods ignore both file extension types.
	 */
	private RulesetFileExtensionsData fileExtensions = new RulesetFileExtensionsData();
	
	/**
	 * Shared by every instance, this maps a ruleset id to the patterns added but not yet
	 * submitted. It is separate from the local sections of any RulesetData object and only the
	 * static methods below touch it.
	 */
	private static Map<Long, List<PatternData>> UNSUBMITTED_PATTERNS_MAP = new HashMap<>();

	/**
	 * Builds a header-only ruleset from a list entry: it reads the attributes and file extensions,
	 * but isLoaded stays false, so the first loading getter still fetches the full data. The
	 * fileExtensions child and every updated attribute must be present, since a missing one makes
	 * getChild return null or Long.parseLong throw.
	 */
	public RulesetData(Element root) {
		String idStr = root.getAttributeValue("rulesetid");
		id = Long.parseLong(idStr);

		name = GIUtilities.decode(root.getAttributeValue("name"));
		language = root.getAttributeValue("language");
		variant = root.getAttributeValue("variant");
		// Example: a variant of "  " trims to length 0 and is stored as null, while "x" is kept as
		// is.
		if (variant != null && variant.trim().length() == 0) {
			variant = null;
		}
		enabled = Boolean.parseBoolean(root.getAttributeValue("enabled"));
		shared = Boolean.parseBoolean(root.getAttributeValue("shared"));
		owner = GIUtilities.decode(root.getAttributeValue("owner"));
		// The attribute holds epoch milliseconds, because it goes straight to the Date(long)
		// constructor.
		long ldate = Long.parseLong(root.getAttributeValue("updated"));
		updated = new Date(ldate);

		List<Element> extList = root.getChild("fileExtensions")
				.getChildren();
		// The fileExtensions element's own updated attribute dates the extension list as a whole,
		// apart from any date on each entry.
		ldate = Long.parseLong(root.getChild("fileExtensions").getAttributeValue("updated"));
		fileExtensions.setExtensionsUpdated(new Date(ldate));
		for (Element item : extList) {
			FileExtensionData ext = new FileExtensionData(item);
			fileExtensions.addExtension(ext);
		}
	}

	/**
	 * Normal construction
	 */
	public RulesetData() {

	}

	/**
	 * Fills this object from a full ruleset XML root as the server returns it. The server sections
	 * are recreated first so that a second call does not append to old data, and the local
	 * sections are left alone. Every child element read without a null check must exist; otherwise
	 * the call throws and loadRulesetData reports a failure.
	 */
	public void parseData(Element root) {
		embeddedStrings = new RulesetEmbeddedStringsData();
		localeSensitiveMethods = new RulesetLocaleSensitiveMethodsData();
		generalPatterns = new RulesetGeneralPatternsData();
		staticFiles = new RulesetStaticFilesData();
		htmlTags = new RulesetHtmlTagsData();
		fileExtensions = new RulesetFileExtensionsData();

		// Root element data
		String idStr = root.getAttributeValue("rulesetid");
		id = Long.parseLong(idStr);

		name = GIUtilities.decode(root.getAttributeValue("name"));
		language = root.getAttributeValue("language");
		variant = root.getAttributeValue("variant");
		if (variant != null && variant.trim().length() == 0) {
			variant = null;
		}
		enabled = Boolean.parseBoolean(root.getAttributeValue("enabled"));
		shared = Boolean.parseBoolean(root.getAttributeValue("shared"));
		owner = GIUtilities.decode(root.getAttributeValue("owner"));

		// file extensions
		List<Element> extList = root.getChild("fileExtensions")
				.getChildren();
		long ldate = Long.parseLong(root.getChild("fileExtensions").getAttributeValue("updated"));
		fileExtensions.setExtensionsUpdated(new Date(ldate));
		for (Element item : extList) {
			FileExtensionData ext = new FileExtensionData(item);
			fileExtensions.addExtension(ext);
		}

		// Not all rulesets have file extension filters,
		// so do not fail if this does not exist
		if (root.getChild("fileExtensionFilters") != null) {
			// Read only when the element is present; without it the filter list stays empty and no
			// filters date is set.
			fileExtensions.addExtensionFilters(parseFileExtensionFilters(root.getChild("fileExtensionFilters")));
			ldate = Long.parseLong(root.getChild("fileExtensionFilters").getAttributeValue("updated"));
			fileExtensions.setExtensionFiltersUpdated(new Date(ldate));
		}

		// lists
		embeddedStrings
				.addStringRetentionPatterns(parsePatterns(RuleSetPatternType.STRING_RETENTION_PATTERNS,
						root.getChild("stringRetentionPatterns"), null));
		ldate = Long.parseLong(
				root.getChild("stringRetentionPatterns").getAttributeValue("updated"));
		embeddedStrings.setStringRetentionPatternsUpdated(new Date(ldate));

		// The method, operand and concatenation pattern lists are optional: a missing element
		// yields an empty list and an updated date of epoch 0.
		embeddedStrings.addStringMethodPatterns(parsePatterns(
				RuleSetPatternType.STRING_METHOD_PATTERNS, root.getChild("stringMethodPatterns"), null));
		if (root.getChild("stringMethodPatterns")!=null) {
			ldate = Long.parseLong(root.getChild("stringMethodPatterns").getAttributeValue("updated"));
		} else {
			// Epoch 0 stands for an absent list, so it never wins the latest-date comparison in
			// getUpdated.
			ldate=0;
		}
		embeddedStrings.setStringMethodPatternsUpdated(new Date(ldate));
		
		embeddedStrings.addStringOperandPatterns(parsePatterns(
				RuleSetPatternType.STRING_OPERAND_PATTERNS, root.getChild("stringOperandPatterns"), null));
		if (root.getChild("stringOperandPatterns")!=null) {
			ldate = Long.parseLong(root.getChild("stringOperandPatterns").getAttributeValue("updated"));
		} else {
			ldate=0;
		}
		embeddedStrings.setStringOperandPatternsUpdated(new Date(ldate));
		
		embeddedStrings
				.addStringConcatenationPatterns(parsePatterns(
						RuleSetPatternType.STRING_CONCATENATION_PATTERNS, root.getChild("stringConcatenationPatterns"), null));
		if (root.getChild("stringConcatenationPatterns")!=null) {
			ldate = Long.parseLong(root.getChild("stringConcatenationPatterns").getAttributeValue("updated"));
		} else {
			ldate=0;
		}
		embeddedStrings.setStringConcatenationPatternsUpdated(new Date(ldate));

		// Each of the five string filter lists that follow requires both its element and its
		// updated attribute.
		embeddedStrings.addStringLineFilters(parsePatterns(
				RuleSetPatternType.STRING_LINE_FILTERS, root.getChild("stringLineFilters"), null));
		ldate = Long.parseLong(
				root.getChild("stringLineFilters").getAttributeValue("updated"));
		embeddedStrings.setStringLineFiltersUpdated(new Date(ldate));

		embeddedStrings.addStringStatementFilters(parsePatterns(
				RuleSetPatternType.STRING_STATEMENT_FILTERS, root.getChild("stringStatementFilters"), null));
		ldate = Long.parseLong(
				root.getChild("stringStatementFilters").getAttributeValue("updated"));
		embeddedStrings.setStringStatementFiltersUpdated(new Date(ldate));

		embeddedStrings.addStringLiteralFilters(parsePatterns(
				RuleSetPatternType.STRING_LITERAL_FILTERS, root.getChild("stringLiteralFilters"), null));
		ldate = Long.parseLong(
				root.getChild("stringLiteralFilters").getAttributeValue("updated"));
		embeddedStrings.setStringLiteralFiltersUpdated(new Date(ldate));

		embeddedStrings.addStringMethodFilters(parsePatterns(
				RuleSetPatternType.STRING_METHOD_FILTERS, root.getChild("stringMethodFilters"), null));
		ldate = Long.parseLong(
				root.getChild("stringMethodFilters").getAttributeValue("updated"));
		embeddedStrings.setStringMethodFiltersUpdated(new Date(ldate));

		embeddedStrings.addStringOperandFilters(parsePatterns(
				RuleSetPatternType.STRING_OPERAND_FILTERS, root.getChild("stringOperandFilters"), null));
		ldate = Long.parseLong(
				root.getChild("stringOperandFilters").getAttributeValue("updated"));
		embeddedStrings.setStringOperandFiltersUpdated(new Date(ldate));

		// Groups arrive as repeated localeSensitiveMethodPattern children, and children with other
		// names are skipped. lupdated tracks the newest group date; it starts at 0, so an empty
		// group list yields epoch 0.
		List<Element> groupList = root
				.getChild("localeSensitiveMethodPatternGroups").getChildren();
		long lupdated = 0;
		for (Element item : groupList) {
			if (item.getName().equals("localeSensitiveMethodPattern")) {
				String groupName = GIUtilities.decode(item.getAttributeValue("name"));
				// A name seen for the first time creates a group. A repeated name only appends its
				// patterns to the existing group, which keeps the first entry's description, date
				// and enabled flag.
				PatternGroup group = localeSensitiveMethods.findGroup(groupName);
				if (group == null) {
					group = new PatternGroup();
					group.setName(groupName);
					group.setDescription(GIUtilities.decode(item.getAttributeValue("desc")));
					ldate = Long.parseLong(item.getAttributeValue("updated"));
					group.setUpdated(new Date(ldate));
					group.setEnabled(Boolean.parseBoolean(item
							.getAttributeValue("enabled")));
					// Only first occurrences feed lupdated. Example: groups dated 100, 300 and 200
					// give 300.
					if (lupdated < ldate) {
						lupdated = ldate;
					}
					group.setPatterns(parsePatterns(RuleSetPatternType.LOCALE_SENSITIVE_METHOD_PATTERNS,
							item, groupName));
					localeSensitiveMethods.addLocaleSensitiveMethodPatternGroups(group);

					// Each new server group gets a local counterpart built from it, unless a local
					// group with that name already exists. That happens after an earlier parse,
					// because the local sections are not reset.
					PatternGroup localGroup = new PatternGroup(group);
					if (localLocaleSensitiveMethods.findGroup(groupName) == null) {
						localLocaleSensitiveMethods.addLocaleSensitiveMethodPatternGroups(localGroup);
					}
				} else {
					// The patterns of a repeated group are added one at a time through addPattern
					// with the group name, so they land in the group found above.
					for (PatternData data : parsePatterns(RuleSetPatternType.LOCALE_SENSITIVE_METHOD_PATTERNS,
							item, groupName)) {
						localeSensitiveMethods.addPattern(RuleSetPatternType.LOCALE_SENSITIVE_METHOD_PATTERNS,
								groupName, data);
					}
				}
			}
		}
		localeSensitiveMethods
				.setLocaleSensitiveMethodPatternGroupsUpdated(new Date(lupdated));

		// From here on, each list element and its updated attribute must be present.
		localeSensitiveMethods
				.addMethodLineFilters(parsePatterns(
				RuleSetPatternType.METHOD_LINE_FILTERS, root.getChild("methodLineFilters"), null));
		ldate = Long.parseLong(
				root.getChild("methodLineFilters").getAttributeValue("updated"));
		localeSensitiveMethods.setMethodLineFiltersUpdated(new Date(ldate));

		generalPatterns
				.addGeneralPatterns(parsePatterns(RuleSetPatternType.GENERAL_PATTERNS,
						root.getChild("generalPatterns"), null));
		ldate = Long.parseLong(root.getChild("generalPatterns")
				.getAttributeValue("updated"));
		generalPatterns.setGeneralPatternsUpdated(new Date(ldate));

		generalPatterns
				.addGeneralPatternLineFilters(parsePatterns(RuleSetPatternType.GENERAL_LINE_FILTERS,
						root.getChild("generalPatternLineFilters"), null));
		ldate = Long.parseLong(root.getChild("generalPatternLineFilters")
				.getAttributeValue("updated"));
		generalPatterns.setGeneralPatternLineFiltersUpdated(new Date(ldate));

		staticFiles.addStaticFilePatterns(parsePatterns(
				RuleSetPatternType.STATIC_FILE_PATTERNS, root.getChild("staticFilePatterns"), null));
		ldate = Long.parseLong(root.getChild("staticFilePatterns")
				.getAttributeValue("updated"));
		staticFiles.setStaticFilePatternsUpdated(new Date(ldate));

		staticFiles.addStaticFileFilters(parsePatterns(
				RuleSetPatternType.STATIC_FILE_FILTERS, root.getChild("staticFileFilters"), null));
		ldate = Long.parseLong(root.getChild("staticFileFilters")
				.getAttributeValue("updated"));
		staticFiles.setStaticFileFiltersUpdated(new Date(ldate));

		staticFiles.addStaticFileLineFilters(parsePatterns(RuleSetPatternType.STATIC_FILE_LINE_FILTERS,
				root.getChild("staticFileLineFilters"), null));
		ldate = Long.parseLong(root.getChild("staticFileLineFilters")
				.getAttributeValue("updated"));
		staticFiles.setStaticFileLineFiltersUpdated(new Date(ldate));

		// Not all rulesets have html tags,
		// so do not fail if this does not exist
		if (root.getChild("htmlIgnoreTags") != null) {
			htmlTags.addHtmlIgnoreTags(parseTags(RuleSetPatternType.HTML_IGNORE_TAGS, root
					.getChild("htmlIgnoreTags")));
			ldate = Long.parseLong(root.getChild("htmlIgnoreTags").getAttributeValue("updated"));
			htmlTags.setHtmlIgnoreTagsUpdated(new Date(ldate));
		}

		// Gets the same optional handling as the ignore tags above.
		if (root.getChild("htmlIncludeTags") != null) {
			htmlTags.addHtmlIncludeTags(parseTags(RuleSetPatternType.HTML_INCLUDE_TAGS, root
					.getChild("htmlIncludeTags")));
			ldate = Long.parseLong(root.getChild("htmlIncludeTags").getAttributeValue("updated"));
			htmlTags.setHtmlIncludeTagsUpdated(new Date(ldate));
		}
	}

	/**
	 * Turns each child of patternsElem into a PatternData of the given type, or returns an empty
	 * list when the element is null. groupName is stamped on every entry and is null for lists
	 * outside the locale-sensitive groups.
	 */
	private List<PatternData> parsePatterns(RuleSetPatternType type, Element patternsElem, String groupName) {
		List<PatternData> patternList = new ArrayList<PatternData>();

		if (patternsElem == null) {
			return patternList;
		}

		List<Element> elemList = patternsElem.getChildren();
		for (Element item : elemList) {
			PatternData data = new PatternData(type);
			data.setName(GIUtilities.decode(item.getAttributeValue("name")));

			// pattern and help are stored as read, while name, vartypes, paramtypes, desc and
			// category go through GIUtilities.decode.
			data.setPattern(item.getAttributeValue("pattern"));
			data.setVarTypes(GIUtilities.decode(item.getAttributeValue("vartypes")));
			data.setParamTypes(GIUtilities.decode(item.getAttributeValue("paramtypes")));
			// A missing priority attribute falls back to "1", and a non-numeric value makes
			// Integer.valueOf throw.
			data.setPriority(Integer.valueOf(item.getAttributeValue("priority", "1")));
			data.setDescription(GIUtilities.decode(item.getAttributeValue("desc")));
			data.setCategory(GIUtilities.decode(item.getAttributeValue("category")));
			data.setHelp(item.getAttributeValue("help"));
			// updated is required, because Long.parseLong throws on a missing value.
			long ldate = Long.parseLong(item.getAttributeValue("updated"));
			data.setUpdated(new Date(ldate));
			// Boolean.parseBoolean gives true only for "true" in any case, so a missing attribute
			// means disabled.
			data.setEnabled(Boolean.parseBoolean(item.getAttributeValue("enabled")));
			data.setGroupName(groupName);

			patternList.add(data);
		}

		return patternList;
	}

	/**
	 * The caller must pass a non-null element, and parseData checks for one before calling.
	 * patternType must parse as an int and updated as a long, or the whole parse fails.
	 */
	private List<FileExtensionFilterData> parseFileExtensionFilters(Element filtersElem) {
		List<FileExtensionFilterData> patternList = new ArrayList<FileExtensionFilterData>();

		List<Element> elemList = filtersElem.getChildren();
		for (Element item : elemList) {
			FileExtensionFilterData data = new FileExtensionFilterData();
			data.setName(GIUtilities.decode(item.getAttributeValue("name")));
			data.setPattern(item.getAttributeValue("pattern"));
			data.setPatternType(Integer.parseInt(item.getAttributeValue("patternType")));
			data.setDescription(GIUtilities.decode(item.getAttributeValue("desc")));
			data.setCategory(GIUtilities.decode(item.getAttributeValue("category")));
			data.setHelp(item.getAttributeValue("help"));
			long ldate = Long.parseLong(item.getAttributeValue("updated"));
			data.setUpdated(new Date(ldate));
			data.setEnabled(Boolean.parseBoolean(item.getAttributeValue("enabled")));

			patternList.add(data);
		}

		return patternList;
	}

	/**
	 * Builds HtmlTagData entries, reading the tag attribute where patterns read pattern. tagsElem
	 * must be non-null, which parseData ensures before calling.
	 */
	private List<HtmlTagData> parseTags(RuleSetPatternType type, Element tagsElem) {
		List<HtmlTagData> tagList = new ArrayList<HtmlTagData>();

		List<Element> elemList = tagsElem.getChildren();
		for (Element item : elemList) {
			HtmlTagData data = new HtmlTagData(type);
			data.setName(GIUtilities.decode(item.getAttributeValue("name")));
			data.setTag(item.getAttributeValue("tag"));
			data.setDescription(GIUtilities.decode(item.getAttributeValue("desc")));
			data.setCategory(GIUtilities.decode(item.getAttributeValue("category")));
			data.setHelp(item.getAttributeValue("help"));
			long ldate = Long.parseLong(item.getAttributeValue("updated"));
			data.setUpdated(new Date(ldate));
			data.setEnabled(Boolean.parseBoolean(item.getAttributeValue("enabled")));

			tagList.add(data);
		}

		return tagList;
	}

	@Override
	public String toString() {
		// Example: name "Base", owner "owner1" and id 7 give "Base/owner1 (7)".
		return name + "/" + owner + " (" + id + ")";
	}

	/**
	 * Fetches the full ruleset data from the server once. The re-check of isLoaded under the lock
	 * means two threads that both saw it false in a getter perform only one fetch. On a null
	 * response, a non-OK response or any exception it returns false and leaves isLoaded false, so
	 * a later getter tries again.
	 */
	public synchronized boolean loadRulesetData() {
		if (isLoaded) {
			return true;
		}
		try {
			// The request carries the logged-in user's email, the password passed through
			// GIUtilities.encrypt, and this ruleset's name and owner. The id is not sent.
			RestController controller = new RestController(GIUtilities.getServerUrl());
			LoginUser user = LoginExecutor.getUser();
			Properties props = new Properties();
			props.put("username", user.getEmail());
			props.put("password", GIUtilities.encrypt(user.getPassword()));
			props.put("rulesetname", name);
			props.put("rulesetowner", owner);
			RestResponse response = controller.doGet("/rulesets/getdatabyowner",
					props, true);
			if (response == null) {
				GyzrLogger.getLogger(GIUtilities.class).error(
						CoreMessages.getString("com.talmerel.scanner.util.RulesetData.FAILEDT_4") + name);
				return false;
			}

			// A non-OK response logs the failure message and then the response content.
			if (!response.isOK()) {
				GyzrLogger.getLogger(GIUtilities.class).error(
					CoreMessages.getString("com.talmerel.scanner.util.RulesetData.FAILEDT_4") + name);
				GyzrLogger.getLogger(getClass()).error(response.getContent());
				return false;
			}

			Document document = RestController.getResult(response);

			// isLoaded is set only after parseData returns, so a parse exception leaves the
			// ruleset unloaded.
			parseData(document.getRootElement());

			isLoaded = true;
			return true;
		} catch (Exception e) {
			GyzrLogger.getLogger(GIUtilities.class).error(
					CoreMessages.getString("com.talmerel.scanner.util.RulesetData.FAILEDT_4") + name, e);
			return false;
		}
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

	/**
	 * The Member getters return the server sections directly, without loading and without local
	 * entries.
	 */
	public RulesetEmbeddedStringsData getEmbeddedStringsMember() {
		return embeddedStrings;
	}

	public RulesetLocaleSensitiveMethodsData getLocaleSensitiveMethodsMember() {
		return localeSensitiveMethods;
	}

	public RulesetGeneralPatternsData getGeneralPatternsMember() {
		return generalPatterns;
	}

	public RulesetStaticFilesData getStaticFilesMember() {
		return staticFiles;
	}

	public RulesetHtmlTagsData getHtmlTagsMember() {
		return htmlTags;
	}

	public RulesetFileExtensionsData getFileExtensionsMember() {
		return fileExtensions;
	}

	/**
	 * The loading getters share one shape. If the ruleset is not loaded they try to load, and on
	 * failure they return an empty list; otherwise they return a new list with server entries
	 * followed by local ones. Because the list is new, callers may append to it, as
	 * findRuleForPattern does.
	 */
	public List<PatternData> getStringRetentionPatterns() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(embeddedStrings.getStringRetentionPatterns());
		list.addAll(localEmbeddedStrings.getStringRetentionPatterns());
		return list;
	}

	public List<PatternData> getStringMethodPatterns() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(embeddedStrings.getStringMethodPatterns());
		list.addAll(localEmbeddedStrings.getStringMethodPatterns());
		return list;
	}
	
	public List<PatternData> getStringOperandPatterns() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(embeddedStrings.getStringOperandPatterns());
		list.addAll(localEmbeddedStrings.getStringOperandPatterns());
		return list;
	}
	
	public List<PatternData> getStringConcatenationPatterns() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(embeddedStrings.getStringConcatenationPatterns());
		list.addAll(localEmbeddedStrings.getStringConcatenationPatterns());
		return list;
	}


	public List<PatternData> getStaticFilePatterns() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(staticFiles.getStaticFilePatterns());
		list.addAll(localStaticFiles.getStaticFilePatterns());
		return list;
	}

	public List<PatternData> getGeneralPatterns() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(generalPatterns.getGeneralPatterns());
		list.addAll(localGeneralPatterns.getGeneralPatterns());
		return list;
	}

	public List<PatternData> getLocaleSensitiveMethodPatterns() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(localeSensitiveMethods.getLocaleSensitiveMethodPatterns());
		list.addAll(localLocaleSensitiveMethods.getLocaleSensitiveMethodPatterns());
		return list;
	}
	
	/**
	 * This does not call loadRulesetData, so before loading it returns whatever groups are already
	 * present, which may be none. Server groups come first, then local ones.
	 */
	public List<PatternGroup> getLocaleSensitiveMethodPatternGroups() {
		List<PatternGroup> list = new ArrayList<PatternGroup>();
		list.addAll(localeSensitiveMethods.getLocaleSensitiveMethodPatternGroups());
		list.addAll(localLocaleSensitiveMethods.getLocaleSensitiveMethodPatternGroups());
		return list;
	}
	
	/**
	 * Lists server groups only, copied into a new list, without loading.
	 */
	public List<PatternGroup> getLocaleSensitiveMethodPatternGroupsOnServer() {
		List<PatternGroup> list = new ArrayList<PatternGroup>();
		list.addAll(localeSensitiveMethods.getLocaleSensitiveMethodPatternGroups());
		return list;
	}

	public List<PatternData> getStringLineFilters() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(embeddedStrings.getStringLineFilters());
		list.addAll(localEmbeddedStrings.getStringLineFilters());
		return list;
	}

	public List<PatternData> getStringStatementFilters() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(embeddedStrings.getStringStatementFilters());
		list.addAll(localEmbeddedStrings.getStringStatementFilters());
		return list;
	}

	public List<PatternData> getStringLiteralFilters() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(embeddedStrings.getStringLiteralFilters());
		list.addAll(localEmbeddedStrings.getStringLiteralFilters());
		return list;
	}

	public List<PatternData> getStringMethodFilters() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(embeddedStrings.getStringMethodFilters());
		list.addAll(localEmbeddedStrings.getStringMethodFilters());
		return list;
	}

	public List<PatternData> getStringOperandFilters() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(embeddedStrings.getStringOperandFilters());
		list.addAll(localEmbeddedStrings.getStringOperandFilters());
		return list;
	}

	public List<PatternData> getMethodLineFilters() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(localeSensitiveMethods.getMethodLineFilters());
		list.addAll(localLocaleSensitiveMethods.getMethodLineFilters());
		return list;
	}

	public List<PatternData> getGeneralPatternLineFilters() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(generalPatterns.getGeneralPatternLineFilters());
		list.addAll(localGeneralPatterns.getGeneralPatternLineFilters());
		return list;
	}

	public List<PatternData> getStaticFileFilters() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(staticFiles.getStaticFileFilters());
		list.addAll(localStaticFiles.getStaticFileFilters());
		return list;
	}

	public List<PatternData> getStaticFileLineFilters() {
		List<PatternData> list = new ArrayList<PatternData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(staticFiles.getStaticFileLineFilters());
		list.addAll(localStaticFiles.getStaticFileLineFilters());
		return list;
	}

	/**
	 * No local file extension section exists, so the server section's list is returned rather than
	 * merged.
	 */
	public List<FileExtensionData> getFileExtensions() {
		if (!isLoaded && !loadRulesetData()) {
			return new ArrayList<FileExtensionData>();
		}
		return fileExtensions.getFileExtensions();
	}

	/**
	 * Keeps only the enabled extensions, in list order. Example: entries a (enabled), b (disabled)
	 * and c (enabled) give {a, c}. A failed load gives an empty array.
	 */
	public String[] getFileExtensionsArr() {
		List<String> extList = new ArrayList<String>();
		for (FileExtensionData data : getFileExtensions()) {
			if (data.isEnabled()) {
				extList.add(data.getExtension());
			}
		}
		return extList.toArray(new String[extList.size()]);
	}

	/**
	 * Like getFileExtensions, returns the server filter list after an attempted load, with no
	 * local entries.
	 */
	public List<FileExtensionFilterData> getFileExtensionFilters() {
		if (!isLoaded && !loadRulesetData()) {
			return new ArrayList<FileExtensionFilterData>();
		}
		return fileExtensions.getFileExtensionFilters();
	}

	public List<HtmlTagData> getHtmlIgnoreTags() {
		List<HtmlTagData> list = new ArrayList<HtmlTagData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(htmlTags.getHtmlIgnoreTags());
		list.addAll(localHtmlTags.getHtmlIgnoreTags());
		return list;
	}

	public List<HtmlTagData> getHtmlIncludeTags() {
		List<HtmlTagData> list = new ArrayList<HtmlTagData>();
		if (!isLoaded && !loadRulesetData()) {
			return list;
		}
		list.addAll(htmlTags.getHtmlIncludeTags());
		list.addAll(localHtmlTags.getHtmlIncludeTags());
		return list;
	}

	/**
	 * Gives the names of local entries only, with includeLocal true and includeServer false.
	 */
	public String[] getLocalPatternNames(RuleSetPatternType type, String groupName) {
		return getPatternNames(type, groupName, true, false);
	}

	/**
	 * Gives names from both sides, server entries before local ones.
	 */
	public String[] getAllPatternNames(RuleSetPatternType type, String groupName) {
		return getPatternNames(type, groupName, true, true);
	}

	/**
	 * Collects the entries of one type from the chosen sides, then maps them to names. groupName
	 * only matters for locale-sensitive method patterns, and no load is triggered. Both file
	 * extension types fall through to default and give an empty array.
	 */
	private String[] getPatternNames(RuleSetPatternType type,
			String groupName, boolean includeLocal, boolean includeServer) {
		List<PatternData> list = new ArrayList<PatternData>();

		switch (type) {
		case STRING_LITERAL_FILTERS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringLiteralFilters());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringLiteralFilters());
			}
			break;
		case STRING_METHOD_FILTERS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringMethodFilters());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringMethodFilters());
			}
			break;
		case STRING_OPERAND_FILTERS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringOperandFilters());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringOperandFilters());
			}
			break;
		case STRING_LINE_FILTERS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringLineFilters());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringLineFilters());
			}
			break;
		case STRING_STATEMENT_FILTERS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringStatementFilters());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringStatementFilters());
			}
			break;
		case STRING_RETENTION_PATTERNS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringRetentionPatterns());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringRetentionPatterns());
			}
			break;
		case LOCALE_SENSITIVE_METHOD_PATTERNS:
			if (includeServer) {
				list.addAll(localeSensitiveMethods
						.getLocaleSensitiveMethodPatterns(groupName));
			}
			if (includeLocal) {
				list.addAll(localLocaleSensitiveMethods
						.getLocaleSensitiveMethodPatterns(groupName));
			}
			break;
		case METHOD_LINE_FILTERS:
			if (includeServer) {
				list.addAll(localeSensitiveMethods.getMethodLineFilters());
			}
			if (includeLocal) {
				list.addAll(localLocaleSensitiveMethods.getMethodLineFilters());
			}
			break;
		case GENERAL_PATTERNS:
			if (includeServer) {
				list.addAll(generalPatterns.getGeneralPatterns());
			}
			if (includeLocal) {
				list.addAll(localGeneralPatterns.getGeneralPatterns());
			}
			break;
		case STATIC_FILE_PATTERNS:
			if (includeServer) {
				list.addAll(staticFiles.getStaticFilePatterns());
			}
			if (includeLocal) {
				list.addAll(localStaticFiles.getStaticFilePatterns());
			}
			break;
		case STATIC_FILE_FILTERS:
			if (includeServer) {
				list.addAll(staticFiles.getStaticFileFilters());
			}
			if (includeLocal) {
				list.addAll(localStaticFiles.getStaticFileFilters());
			}
			break;
		case STATIC_FILE_LINE_FILTERS:
			if (includeServer) {
				list.addAll(staticFiles.getStaticFileLineFilters());
			}
			if (includeLocal) {
				list.addAll(localStaticFiles.getStaticFileLineFilters());
			}
			break;
		case HTML_IGNORE_TAGS:
			// names is declared inside the switch block, so it stays in scope for the next case
			// label; HTML_INCLUDE_TAGS therefore assigns it instead of declaring it again. The tag
			// cases return here because their entries are read as HtmlTagData.
			List<String> names = new ArrayList<String>();
			if (includeServer) {
				List<HtmlTagData> tagList = htmlTags.getHtmlIgnoreTags();
				for (HtmlTagData pat : tagList) {
					names.add(pat.getName());
				}
			}
			if (includeLocal) {
				List<HtmlTagData> tagList = localHtmlTags.getHtmlIgnoreTags();
				for (HtmlTagData pat : tagList) {
					names.add(pat.getName());
				}
			}
			return names.toArray(new String[names.size()]);
		case HTML_INCLUDE_TAGS:
			names = new ArrayList<String>();
			if (includeServer) {
				List<HtmlTagData> tagList = htmlTags.getHtmlIncludeTags();
				for (HtmlTagData pat : tagList) {
					names.add(pat.getName());
				}
			}
			if (includeLocal) {
				List<HtmlTagData> tagList = localHtmlTags.getHtmlIncludeTags();
				for (HtmlTagData pat : tagList) {
					names.add(pat.getName());
				}
			}
			return names.toArray(new String[names.size()]);
		case GENERAL_LINE_FILTERS:
			if (includeServer) {
				list.addAll(generalPatterns.getGeneralPatternLineFilters());
			}
			if (includeLocal) {
				list.addAll(localGeneralPatterns.getGeneralPatternLineFilters());
			}
			break;
		case STRING_METHOD_PATTERNS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringMethodPatterns());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringMethodPatterns());
			}
			break;
		case STRING_OPERAND_PATTERNS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringOperandPatterns());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringOperandPatterns());
			}
			break;
		case STRING_CONCATENATION_PATTERNS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringConcatenationPatterns());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringConcatenationPatterns());
			}
			break;
		case FILE_EXTENSION_FILTERS:
		case FILE_EXTENSIONS:
		default:
		}

		// Every PatternData case reaches this point. Declaring names again is legal here because
		// the switch block's declaration is out of scope.
		List<String> names = new ArrayList<String>();
		for (PatternData pat : list) {
			names.add(pat.getName());
		}
		return names.toArray(new String[names.size()]);
	}

	public String[] getLocalPatternPatterns(RuleSetPatternType type, String groupName) {
		return getPatternPatterns(type, groupName, true, false);
	}

	public String[] getAllPatternPatterns(RuleSetPatternType type, String groupName) {
		return getPatternPatterns(type, groupName, true, true);
	}

	/**
	 * Uses the same routing as getPatternNames, but yields each entry's pattern string, or its tag
	 * for the HTML cases.
	 */
	private String[] getPatternPatterns(RuleSetPatternType type,
			String groupName, boolean includeLocal, boolean includeServer) {
		List<PatternData> list = new ArrayList<PatternData>();

		switch (type) {
		case STRING_LITERAL_FILTERS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringLiteralFilters());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringLiteralFilters());
			}
			break;
		case STRING_METHOD_FILTERS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringMethodFilters());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringMethodFilters());
			}
			break;
		case STRING_OPERAND_FILTERS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringOperandFilters());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringOperandFilters());
			}
			break;
		case STRING_LINE_FILTERS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringLineFilters());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringLineFilters());
			}
			break;
		case STRING_STATEMENT_FILTERS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringStatementFilters());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringStatementFilters());
			}
			break;
		case STRING_RETENTION_PATTERNS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringRetentionPatterns());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringRetentionPatterns());
			}
			break;
		case LOCALE_SENSITIVE_METHOD_PATTERNS:
			if (includeServer) {
				list.addAll(localeSensitiveMethods
						.getLocaleSensitiveMethodPatterns(groupName));
			}
			if (includeLocal) {
				list.addAll(localLocaleSensitiveMethods
						.getLocaleSensitiveMethodPatterns(groupName));
			}
			break;
		case METHOD_LINE_FILTERS:
			if (includeServer) {
				list.addAll(localeSensitiveMethods.getMethodLineFilters());
			}
			if (includeLocal) {
				list.addAll(localLocaleSensitiveMethods.getMethodLineFilters());
			}
			break;
		case GENERAL_PATTERNS:
			if (includeServer) {
				list.addAll(generalPatterns.getGeneralPatterns());
			}
			if (includeLocal) {
				list.addAll(localGeneralPatterns.getGeneralPatterns());
			}
			break;
		case STATIC_FILE_PATTERNS:
			if (includeServer) {
				list.addAll(staticFiles.getStaticFilePatterns());
			}
			if (includeLocal) {
				list.addAll(localStaticFiles.getStaticFilePatterns());
			}
			break;
		case STATIC_FILE_FILTERS:
			if (includeServer) {
				list.addAll(staticFiles.getStaticFileFilters());
			}
			if (includeLocal) {
				list.addAll(localStaticFiles.getStaticFileFilters());
			}
			break;
		case STATIC_FILE_LINE_FILTERS:
			if (includeServer) {
				list.addAll(staticFiles.getStaticFileLineFilters());
			}
			if (includeLocal) {
				list.addAll(localStaticFiles.getStaticFileLineFilters());
			}
			break;
		case HTML_IGNORE_TAGS:
			List<String> patterns = new ArrayList<String>();
			if (includeServer) {
				List<HtmlTagData> tagList = htmlTags.getHtmlIgnoreTags();
				for (HtmlTagData pat : tagList) {
					patterns.add(pat.getTag());
				}
			}
			if (includeLocal) {
				List<HtmlTagData> tagList = localHtmlTags.getHtmlIgnoreTags();
				for (HtmlTagData pat : tagList) {
					patterns.add(pat.getTag());
				}
			}
			return patterns.toArray(new String[patterns.size()]);
		case HTML_INCLUDE_TAGS:
			patterns = new ArrayList<String>();
			if (includeServer) {
				List<HtmlTagData> tagList = htmlTags.getHtmlIncludeTags();
				for (HtmlTagData pat : tagList) {
					patterns.add(pat.getTag());
				}
			}
			if (includeLocal) {
				List<HtmlTagData> tagList = localHtmlTags.getHtmlIncludeTags();
				for (HtmlTagData pat : tagList) {
					patterns.add(pat.getTag());
				}
			}
			return patterns.toArray(new String[patterns.size()]);
		case GENERAL_LINE_FILTERS:
			if (includeServer) {
				list.addAll(generalPatterns.getGeneralPatternLineFilters());
			}
			if (includeLocal) {
				list.addAll(localGeneralPatterns.getGeneralPatternLineFilters());
			}
			break;
		case STRING_METHOD_PATTERNS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringMethodPatterns());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringMethodPatterns());
			}
			break;
		case STRING_OPERAND_PATTERNS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringOperandPatterns());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringOperandPatterns());
			}
			break;
		case STRING_CONCATENATION_PATTERNS:
			if (includeServer) {
				list.addAll(embeddedStrings.getStringConcatenationPatterns());
			}
			if (includeLocal) {
				list.addAll(localEmbeddedStrings.getStringConcatenationPatterns());
			}
			break;
		case FILE_EXTENSION_FILTERS:
		case FILE_EXTENSIONS:
		default:
		}

		List<String> patterns = new ArrayList<String>();
		for (PatternData pat : list) {
			patterns.add(pat.getPattern());
		}
		return patterns.toArray(new String[patterns.size()]);
	}

	/**
	 * Searches all locale-sensitive groups on the chosen sides for an entry whose pattern equals
	 * pattern exactly and whose var types match className under GIUtilities.equalStrings. No load
	 * is triggered.
	 */
	public boolean existsLSMPatternClass(String pattern, String className,
			boolean includeLocal, boolean includeServer) {
		List<PatternData> list = new ArrayList<PatternData>();
		if (includeServer) {
			list.addAll(localeSensitiveMethods.getLocaleSensitiveMethodPatterns());
		}
		if (includeLocal) {
			list.addAll(localLocaleSensitiveMethods.getLocaleSensitiveMethodPatterns());
		}

		for (PatternData pat : list) {
			if (pat.getPattern().equals(pattern)
					&& GIUtilities.equalStrings(pat.getVarTypes(), className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only locale-sensitive method patterns have groups, so any other type gives an empty array.
	 * Only server groups are listed, in section order.
	 */
	public String[] getGroupNames(RuleSetPatternType type) {
		switch (type) {
		case LOCALE_SENSITIVE_METHOD_PATTERNS:
			List<String> groupNames = new ArrayList<String>();
			for (PatternGroup group : localeSensitiveMethods
					.getLocaleSensitiveMethodPatternGroups()) {
				groupNames.add(group.getName());
			}
			return groupNames.toArray(new String[groupNames.size()]);
		default:
			return new String[0];
		}
	}

	/**
	 * Removes an entry by name from the local section for the type; server sections are never
	 * touched. groupName is passed on only for locale-sensitive patterns and method line filters,
	 * and both file extension types do nothing.
	 */
	public void removeLocalPattern(RuleSetPatternType type, String groupName,
			String patternName) {
		switch (type) {
		case STRING_LITERAL_FILTERS:
		case STRING_METHOD_FILTERS:
		case STRING_OPERAND_FILTERS:
		case STRING_LINE_FILTERS:
		case STRING_STATEMENT_FILTERS:
		case STRING_RETENTION_PATTERNS:
		case STRING_METHOD_PATTERNS:
		case STRING_OPERAND_PATTERNS:	
		case STRING_CONCATENATION_PATTERNS:	
			localEmbeddedStrings.removePattern(type, patternName);
			break;
		case LOCALE_SENSITIVE_METHOD_PATTERNS:
		case METHOD_LINE_FILTERS:
			localLocaleSensitiveMethods.removePattern(type, groupName,
					patternName);
			break;
		case GENERAL_PATTERNS:
		case GENERAL_LINE_FILTERS:
			localGeneralPatterns.removePattern(type, patternName);
			break;
		case STATIC_FILE_PATTERNS:
		case STATIC_FILE_FILTERS:
		case STATIC_FILE_LINE_FILTERS:
			localStaticFiles.removePattern(type, patternName);
			break;
		case HTML_IGNORE_TAGS:
		case HTML_INCLUDE_TAGS:
			localHtmlTags.removePattern(type, patternName);
			break;
		case FILE_EXTENSION_FILTERS:
		case FILE_EXTENSIONS:
		default:
		}
	}

	/**
	 * Disabled entries in patternList are skipped and stay in the local sections. Each entry's own
	 * type and group name pick the section it is removed from.
	 */
	public void removeLocalPatterns(List<PatternData> patternList) {
		for (PatternData data : patternList) {
			if (data.isEnabled()) {
				removeLocalPattern(data.getType(), data.getGroupName(), data.getName());
			}
		}
	}

	/**
	 * Looks up an entry by name in the local section for the type. Returns null for both file
	 * extension types and for any type that is not routed.
	 */
	public PatternData getLocalPattern(RuleSetPatternType type, String groupName,
			String patternName) {
		switch (type) {
		case FILE_EXTENSIONS:
			return null;

		case STRING_LITERAL_FILTERS:
		case STRING_METHOD_FILTERS:
		case STRING_OPERAND_FILTERS:
		case STRING_LINE_FILTERS:
		case STRING_STATEMENT_FILTERS:
		case STRING_RETENTION_PATTERNS:
		case STRING_METHOD_PATTERNS:
		case STRING_OPERAND_PATTERNS:
		case STRING_CONCATENATION_PATTERNS:
			return localEmbeddedStrings.getPattern(type, patternName);

		case LOCALE_SENSITIVE_METHOD_PATTERNS:
		case METHOD_LINE_FILTERS:
			return localLocaleSensitiveMethods.getPattern(type, groupName,
					patternName);

		case GENERAL_PATTERNS:
		case GENERAL_LINE_FILTERS:
			return localGeneralPatterns.getPattern(type, patternName);

		case STATIC_FILE_PATTERNS:
		case STATIC_FILE_FILTERS:
		case STATIC_FILE_LINE_FILTERS:
			return localStaticFiles.getPattern(type, patternName);

		case HTML_IGNORE_TAGS:
		case HTML_INCLUDE_TAGS:
			return localHtmlTags.getPattern(type, patternName);

		case FILE_EXTENSION_FILTERS:
			return null;
		default:
		}

		return null;
	}

	/**
	 * Stores into the local section for the type. Both file extension types return true without
	 * storing anything. Only the locale-sensitive branch returns the section's own result, which
	 * may be false.
	 */
	public boolean addLocalPattern(RuleSetPatternType type, String groupName,
			PatternData patternData) {
		switch (type) {
		case FILE_EXTENSIONS:
			return true;

		case STRING_LITERAL_FILTERS:
		case STRING_METHOD_FILTERS:
		case STRING_OPERAND_FILTERS:
		case STRING_LINE_FILTERS:
		case STRING_STATEMENT_FILTERS:
		case STRING_RETENTION_PATTERNS:
		case STRING_METHOD_PATTERNS:
		case STRING_OPERAND_PATTERNS:
		case STRING_CONCATENATION_PATTERNS:
			localEmbeddedStrings.addPattern(type, patternData);
			return true;

		case LOCALE_SENSITIVE_METHOD_PATTERNS:
		case METHOD_LINE_FILTERS:
			return localLocaleSensitiveMethods.addPattern(type, groupName,
					patternData);

		case GENERAL_PATTERNS:
		case GENERAL_LINE_FILTERS:
			localGeneralPatterns.addPattern(type, patternData);
			return true;

		case STATIC_FILE_PATTERNS:
		case STATIC_FILE_FILTERS:
		case STATIC_FILE_LINE_FILTERS:
			localStaticFiles.addPattern(type, patternData);
			return true;

		case HTML_IGNORE_TAGS:
		case HTML_INCLUDE_TAGS:
			localHtmlTags.addPattern(type, patternData);
			return true;

		case FILE_EXTENSION_FILTERS:
			return true;
		default:
		}

		return false;
	}
	
	/**
	 * Uses the same routing as addLocalPattern but stores into the server sections, which the next
	 * parseData replaces.
	 */
	public boolean addPattern(RuleSetPatternType type, String groupName,
			PatternData patternData) {
		switch (type) {
		case FILE_EXTENSIONS:
			return true;

		case STRING_LITERAL_FILTERS:
		case STRING_METHOD_FILTERS:
		case STRING_OPERAND_FILTERS:
		case STRING_LINE_FILTERS:
		case STRING_STATEMENT_FILTERS:
		case STRING_RETENTION_PATTERNS:
		case STRING_METHOD_PATTERNS:
		case STRING_OPERAND_PATTERNS:
		case STRING_CONCATENATION_PATTERNS:
			embeddedStrings.addPattern(type, patternData);
			return true;

		case LOCALE_SENSITIVE_METHOD_PATTERNS:
		case METHOD_LINE_FILTERS:
			return localeSensitiveMethods.addPattern(type, groupName,
					patternData);

		case GENERAL_PATTERNS:
		case GENERAL_LINE_FILTERS:
			generalPatterns.addPattern(type, patternData);
			return true;

		case STATIC_FILE_PATTERNS:
		case STATIC_FILE_FILTERS:
		case STATIC_FILE_LINE_FILTERS:
			staticFiles.addPattern(type, patternData);
			return true;

		case HTML_IGNORE_TAGS:
		case HTML_INCLUDE_TAGS:
			htmlTags.addPattern(type, patternData);
			return true;

		case FILE_EXTENSION_FILTERS:
			return true;
		default:
		}

		return false;
	}
	

	/**
	 * Adds only enabled entries, each routed by its own type and group name; disabled ones are
	 * skipped without notice.
	 */
	public void addPatterns(List<PatternData> patternList) {
		for (PatternData data : patternList) {
			if (data.isEnabled()) {
				addPattern(data.getType(), data.getGroupName(), data);
			}
		}
	}

	/**
	 * Replaces a local entry through the section's updatePattern; both file extension types are
	 * ignored.
	 */
	public void updateLocalPattern(RuleSetPatternType type, String groupName,
			PatternData patternData) {
		switch (type) {
		case FILE_EXTENSIONS:
			break;

		case STRING_LITERAL_FILTERS:
		case STRING_METHOD_FILTERS:
		case STRING_OPERAND_FILTERS:
		case STRING_LINE_FILTERS:
		case STRING_STATEMENT_FILTERS:
		case STRING_RETENTION_PATTERNS:
		case STRING_METHOD_PATTERNS:
		case STRING_OPERAND_PATTERNS:
		case STRING_CONCATENATION_PATTERNS:
			localEmbeddedStrings.updatePattern(type, patternData);
			break;

		case LOCALE_SENSITIVE_METHOD_PATTERNS:
		case METHOD_LINE_FILTERS:
			localLocaleSensitiveMethods.updatePattern(type, groupName,
					patternData);
			break;

		case GENERAL_PATTERNS:
		case GENERAL_LINE_FILTERS:
			localGeneralPatterns.updatePattern(type, patternData);
			break;

		case STATIC_FILE_PATTERNS:
		case STATIC_FILE_FILTERS:
		case STATIC_FILE_LINE_FILTERS:
			localStaticFiles.updatePattern(type, patternData);
			break;

		case HTML_IGNORE_TAGS:
		case HTML_INCLUDE_TAGS:
			localHtmlTags.updatePattern(type, patternData);
			break;

		case FILE_EXTENSION_FILTERS:
			break;
		default:
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isShared() {
		return shared;
	}

	/**
	 * Finds the rule behind a scan result. The type flags are tested in a fixed order (embedded
	 * strings, unsafe methods, image references, general patterns), and the first one set decides
	 * which lists are searched. Returns null if loading fails or no flag matches.
	 */
	public PatternData findRuleForPattern(ScanResultType type, String pattern) {
		if (!isLoaded && !loadRulesetData()) {
			return null;
		}

		if (type.isSet(ScanResultType.EMBEDDED_STRINGS)) {
			// A bare "String" pattern never resolves to a rule.
			if (pattern.equals("String")) {
				return null;
			}
			// getStringRetentionPatterns returns a new list, so appending the other three merged
			// lists to it alters no section.
			List<PatternData> list = getStringRetentionPatterns();
			list.addAll(getStringMethodPatterns());
			list.addAll(getStringOperandPatterns());
			list.addAll(getStringConcatenationPatterns());
			return PatternData.findPatternData(list, pattern);
		}
		// This branch searches the server and local locale-sensitive patterns of every group.
		if (type.isSet(ScanResultType.UNSAFE_METHODS)) {
			List<PatternData> list = getLocaleSensitiveMethodPatterns();
			
			// Everything after the first colon is kept and then split on hyphens. Example:
			// "x:Foo-bar" gives the parts Foo and bar, both passed on. "Foo" alone, or
			// "Foo-bar-baz", passes only the first part, with null as the second argument.
			String methodClass = pattern;
			int splitIndex = pattern.indexOf(":");
			if ( splitIndex > -1) {
				methodClass = pattern.substring(splitIndex+1, pattern.length());
			}

			String [] parts = methodClass.split("-");
			// String.split drops trailing empty strings, so a bare "-" yields zero parts and the
			// method returns null here.
			if ( parts.length == 0) {
				return null;
			}
			if ( parts.length == 2) {
				return PatternData.findLSMPatternData(list, parts[0], parts[1]);
			}
			return PatternData.findLSMPatternData(list, parts[0], null);
		}
		if (type.isSet(ScanResultType.IMAGE_REFERENCES)) {
			List<PatternData> list = getStaticFilePatterns();
			return PatternData.findPatternData(list, pattern);
		}
		if (type.isSet(ScanResultType.GENERAL_PATTERNS)) {
			List<PatternData> list = getGeneralPatterns();
			return PatternData.findPatternData(list, pattern);
		}
		return null;
	}

	/**
	 * Returns null when no rule matches or when its help is null, empty or whitespace-only;
	 * otherwise returns the help string unchanged.
	 */
	public String findPatternHelp(ScanResultType type, String pattern) {
		PatternData data = findRuleForPattern(type, pattern);
		if (data == null) {
			return null;
		}
		String helpUrl = data.getHelp();
		if (helpUrl == null || helpUrl.trim().length() == 0) {
			return null;
		}
		return helpUrl;
	}
	
	/**
	 * Unlike findPatternHelp, a blank description is returned as is.
	 */
	public String findPatternDescription(ScanResultType type, String pattern) {
		PatternData data = findRuleForPattern(type, pattern);
		if ( data == null ) {
			return null;
		}
		
		return data.getDescription();
	}
	
	public String getOwner() {
		return owner;
	}

	/**
	 * Rulesets owned by the logged-in user, with the email compared ignoring case, are kept when
	 * enabled. Other rulesets are kept only when both enabled and shared. The result is sorted
	 * with RulesetComparator before being turned into an array.
	 */
	public static RulesetData[] getRulesetArray(RulesetTable ruleSetTable) {
		ArrayList<RulesetData> theRulesets = new ArrayList<RulesetData>();
		for (RulesetData data : ruleSetTable.values()) {
			if (data.getOwner().equalsIgnoreCase(LoginExecutor.getUser().getEmail())) {
				if (data.enabled) {
					theRulesets.add(data);
				}
			} else {
				if (data.isShared() && data.enabled) {
					theRulesets.add(data);
				}
			}
		}

		Collections.sort(theRulesets, new RulesetComparator());

		return theRulesets.toArray(new RulesetData[theRulesets.size()]);
	}


	/**
	 * Returns the latest date across the header timestamp and each section's updated date,
	 * starting from epoch 0, or epoch 0 if loading fails. Example: header 1000, server strings
	 * 5000, local strings 3000 and all others 0 give 5000.
	 */
	public Date getUpdated() {		
		if ( !isLoaded && !loadRulesetData()) {
			return new Date(0);
		}
		
		Date returnDate = new Date(0);
		if (updated.after(returnDate)) {
			returnDate = updated;
		}

		if (embeddedStrings.getUpdated().after(returnDate)) {
			returnDate = embeddedStrings.getUpdated();
		}

		if (localEmbeddedStrings.getUpdated().after(returnDate)) {
			returnDate = localEmbeddedStrings.getUpdated();
		}

		if (localeSensitiveMethods.getUpdated().after(returnDate)) {
			returnDate = localeSensitiveMethods.getUpdated();
		}

		if (localLocaleSensitiveMethods.getUpdated().after(returnDate)) {
			returnDate = localLocaleSensitiveMethods.getUpdated();
		}

		if (generalPatterns.getUpdated().after(returnDate)) {
			returnDate = generalPatterns.getUpdated();
		}

		if (localGeneralPatterns.getUpdated().after(returnDate)) {
			returnDate = localGeneralPatterns.getUpdated();
		}

		if (staticFiles.getUpdated().after(returnDate)) {
			returnDate = staticFiles.getUpdated();
		}

		if (localStaticFiles.getUpdated().after(returnDate)) {
			returnDate = localStaticFiles.getUpdated();
		}

		if (fileExtensions.getUpdated().after(returnDate)) {
			returnDate = fileExtensions.getUpdated();
		}
		
		// HTML tag dates count only for rulesets whose language is "html" in any case.
		if ( language.equalsIgnoreCase("html")){
			if (htmlTags.getUpdated().after(returnDate)) {
				returnDate = htmlTags.getUpdated();
			}
		}

		return returnDate;
	}

	/**
	 * Only clears the flag. The data stays until the next loading getter calls parseData, which
	 * replaces the server sections and keeps the local ones.
	 */
	public void reset() {
		isLoaded = false;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * Gathers every local entry across all categories into one new list, without loading.
	 */
	public List<PatternData> getAllLocalPatterns() {
		List<PatternData> list = new ArrayList<PatternData>();
		list.addAll(localEmbeddedStrings.getStringLiteralFilters());
		list.addAll(localEmbeddedStrings.getStringMethodFilters());
		list.addAll(localEmbeddedStrings.getStringOperandFilters());
		list.addAll(localEmbeddedStrings.getStringLineFilters());
		list.addAll(localEmbeddedStrings.getStringStatementFilters());
		list.addAll(localEmbeddedStrings.getStringRetentionPatterns());
		list.addAll(localHtmlTags.getHtmlIgnoreTags());
		list.addAll(localHtmlTags.getHtmlIncludeTags());
		list.addAll(localLocaleSensitiveMethods.getLocaleSensitiveMethodPatterns());
		list.addAll(localLocaleSensitiveMethods.getMethodLineFilters());
		list.addAll(localGeneralPatterns.getGeneralPatterns());
		list.addAll(localStaticFiles.getStaticFilePatterns());
		list.addAll(localStaticFiles.getStaticFileFilters());
		list.addAll(localStaticFiles.getStaticFileLineFilters());
		list.addAll(localGeneralPatterns.getGeneralPatternLineFilters());
		list.addAll(localEmbeddedStrings.getStringMethodPatterns());
		list.addAll(localEmbeddedStrings.getStringOperandPatterns());
		list.addAll(localEmbeddedStrings.getStringConcatenationPatterns());
		return list;
	}
	
	/**
	 * Stores a copy of the current list of added patterns for the given ruleset,
	 * replacing any list previously stored for it. These patterns are kept apart
	 * from the ruleset until they are submitted.
	 * 
	 * @param patternList	- current list of local patterns that have been added but not submitted
	 */
	public static void addLocalPatternData(long id, List<PatternData> patternList) {
		// Only the list is copied; its PatternData objects are shared with the caller, so later
		// changes to those objects show here too.
		List<PatternData> rulesetList = UNSUBMITTED_PATTERNS_MAP.get(id);
		if (rulesetList == null ) {
			rulesetList = new ArrayList<PatternData>();
			
			rulesetList.addAll(patternList);
			UNSUBMITTED_PATTERNS_MAP.put(id, rulesetList);
		} else {
			rulesetList.clear();
			rulesetList.addAll(patternList);
		}
	}
	
	/**
	 * Removes patterns that have been submitted from this list so that they are
	 * no longer available.
	 */
	public static void removeLocalPatternData(long id, List<PatternData> patternList) {
		List<PatternData> rulesetList = UNSUBMITTED_PATTERNS_MAP.get(id);
		if (rulesetList == null ) {
			// nothing stored for this ruleset
			return;
		}
		
		// Matches are collected first and removed together, so rulesetList does not change while
		// findPatternData iterates over it. A stored match is removed only if that stored entry is
		// enabled.
		List<PatternData> removeList = new ArrayList<PatternData>();
		for ( PatternData data: patternList) {
			PatternData removeData = findPatternData( data, rulesetList);
			if ( removeData != null && removeData.isEnabled() ) {
				removeList.add(removeData);
			}
		}
		rulesetList.removeAll(removeList);
	}
	
	/**
	 * Returns the first stored entry with the same type and name; other fields are not compared.
	 */
	private static PatternData findPatternData( PatternData patternData, List<PatternData> rulesetList) {
		for ( PatternData data: rulesetList) {
			if (data.getType() == patternData.getType() &&
			     data.getName().equals(patternData.getName())) {
				return data;
			}
		}
		
		return null;
	}

	
	/**
	 * Returns true only if some stored list is non-empty. Lists emptied by removeLocalPatternData
	 * keep their key in the map but do not count.
	 */
	public static boolean hasLocalPatterns()
	{
		if(UNSUBMITTED_PATTERNS_MAP.isEmpty())
		{
			return false;
		}
		else
		{
			for(long id : UNSUBMITTED_PATTERNS_MAP.keySet())
			{
				List<PatternData> rulesetList = UNSUBMITTED_PATTERNS_MAP.get(id);
				if ((rulesetList != null) && (!rulesetList.isEmpty()))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Based on the map of new pattern data, 
	 * this method creates a list of all of the new patterns not saved to the server.
	 * 
	 * In addition, it looks up Projects/Scans which have any unsaved pattern items.
	 */
	public static List<SubmitPatternData> getUnsubmittedPatternList()
	{
		List<SubmitPatternData> results = new ArrayList<SubmitPatternData>();
		
		// Ids missing from the user's available rulesets are skipped below.
		RulesetTable t = GyzrConfig.getInstance().getAllAvailableUserRulesets();
		
		for(long id : UNSUBMITTED_PATTERNS_MAP.keySet())
		{
			// Ids whose lists are null or empty are skipped, so only rulesets with pending
			// patterns appear in the result.
			List<PatternData> rulesetList = UNSUBMITTED_PATTERNS_MAP.get(id);
			if ((rulesetList == null) || (rulesetList.isEmpty()))
			{
				continue; // move on
			}
			
			RulesetData rsd = t.getById(id);
			if(rsd == null)
			{
				continue; // ruleset not available to this user
			}
			
			// add all of the unsubmitted patterns to the result...
			for ( PatternData p: rulesetList) 
			{
				// For each pattern, every scan of every project is queried for its ruleset id, so
				// the number of lookups grows with patterns times scans.
				SubmitPatternData spd = new SubmitPatternData(id, p);
				
				// Examine the scans / projects to see if they use this ruleset...
				String[] projectNames = MasterDao.getInstance().getProjectNames();
				for (String pn : projectNames) 
				{
					String[] scanNames = ProjectDao.getScanNames(pn, true);
					for (String sn : scanNames)
					{
						// A project/scan pair is listed when its stored ruleset id equals this id.
						long rsId = ProjectDao.getRuleSetId(pn, sn);
						if (id == rsId)
						{
							// Entries are joined with ", ". Example: ruleset 7 used by scan s1 of
							// project A and scan s2 of project B gives "A/s1, B/s2".
							if(spd.getProjectscans().length() > 0)
							{
								spd.setProjectscans(spd.getProjectscans() + ", " + pn + "/" + sn);
							}
							else
							{
								spd.setProjectscans(spd.getProjectscans() + pn + "/" + sn);
							}
						}
					}
				}
				
				// add the pattern data item...
				results.add(spd);
			}
		}
		
		return results;
	}
	
	
	/**
	 * Iterate through the list of all unsubmitted patterns.
	 * For each, look at the associated Ruleset ID.
	 * For that ruleset ID, scan through all of the projects and scans to determine
	 * if they use that ruleset ID.
	 * 
	 * If they do... create/compile the list of unique Project names with
	 * scans that use a ruleset that has local patterns that have not
	 * yet been submitted to the server.
	 */
	public static List<String> getProjectNamesWithLocalPatterns()
	{
		// Returns each project once, in the order first found, if any of its scans uses a ruleset
		// id whose unsubmitted list is non-empty.
		List<String> results = new ArrayList<String>();
		
		for(long id : UNSUBMITTED_PATTERNS_MAP.keySet())
		{
			List<PatternData> rulesetList = UNSUBMITTED_PATTERNS_MAP.get(id);
			
			if ((rulesetList == null) || (rulesetList.isEmpty()))
			{
				continue; // move on
			}
			
			// Examine the scans / projects to see if they use this ruleset...
			String[] projectNames = MasterDao.getInstance().getProjectNames();
			for(String p : projectNames)
			{
				String[] scanNames = ProjectDao.getScanNames(p, true);
				for(String s : scanNames)
				{
					long rsId = ProjectDao.getRuleSetId(p, s);
					if(rsId == id)
					{
						// found a match, only add if unique!
						if(!results.contains(p))
						{
							results.add(p);
							// break leaves only the scan loop and moves on to the next project. A
							// project already in results keeps scanning its remaining scans with
							// no effect.
							break;
						}
					}
				}
				
			}
			
		}
		
		return results;
	}
	
	
	/**
	 * Replaces this object's local sections with fresh ones filled from rdata's local sections.
	 * Server sections and header fields are untouched, and the two objects end up holding separate
	 * section objects.
	 */
	public void copyLocalPatterns(RulesetData rdata) {
		localEmbeddedStrings = new RulesetEmbeddedStringsData();
		localLocaleSensitiveMethods = new RulesetLocaleSensitiveMethodsData();
		localGeneralPatterns = new RulesetGeneralPatternsData();
		localStaticFiles = new RulesetStaticFilesData();
		localHtmlTags = new RulesetHtmlTagsData();
		
		localEmbeddedStrings.copy(rdata.localEmbeddedStrings);
		localLocaleSensitiveMethods.copy(rdata.localLocaleSensitiveMethods);
		localGeneralPatterns.copy(rdata.localGeneralPatterns);
		localStaticFiles.copy(rdata.localStaticFiles);
		localHtmlTags.copy(rdata.localHtmlTags);
	}
	
	/**
	 * Asks each local section to recompute its updated date, which getUpdated reads afterwards.
	 */
	public void recalculateLocalUpdated() {
		localEmbeddedStrings.recalculateUpdated();
		localLocaleSensitiveMethods.recalculateUpdated();
		localGeneralPatterns.recalculateUpdated();
		localStaticFiles.recalculateUpdated();
		localHtmlTags.recalculateUpdated();
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLanguage(String language) {
		this.language = language;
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

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Setting true stops every loading getter from fetching, and setting false makes the next one
	 * fetch.
	 */
	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public void setUpdated(Date d) {
		this.updated = d;
	}

	/**
	 * Builds an export facade from the header and the server sections only, leaving out the local
	 * sections and without triggering a load. The header fields copied are id, name, language,
	 * variant, enabled and shared.
	 */
	public ExportRulesetFacade getFacade() {
		ExportRulesetFacade facade = new ExportRulesetFacade();
		facade.getRulesetDataFacade().setId(id);
		facade.getRulesetDataFacade().setName(name);
		facade.getRulesetDataFacade().setLanguage(language);
		facade.getRulesetDataFacade().setVariant(variant);
		facade.getRulesetDataFacade().setEnabled(enabled);
		facade.getRulesetDataFacade().setShared(shared);

		facade.getRulesetDataFacade().setStringRetentionPatterns(embeddedStrings.getStringRetentionPatterns());		
		facade.getRulesetDataFacade().setStringMethodPatterns(embeddedStrings.getStringMethodPatterns());		
		facade.getRulesetDataFacade().setStringOperandPatterns(embeddedStrings.getStringOperandPatterns());
		facade.getRulesetDataFacade().setStringConcatenationPatterns(embeddedStrings.getStringConcatenationPatterns());
		facade.getRulesetDataFacade().setStringLineFilters(embeddedStrings.getStringLineFilters());
		facade.getRulesetDataFacade().setStringStatementFilters(embeddedStrings.getStringStatementFilters());
		facade.getRulesetDataFacade().setStringLiteralFilters(embeddedStrings.getStringLiteralFilters());
		facade.getRulesetDataFacade().setStringMethodFilters(embeddedStrings.getStringMethodFilters());
		facade.getRulesetDataFacade().setStringOperandFilters(embeddedStrings.getStringOperandFilters());

		facade.getRulesetDataFacade().setGeneralPatterns(generalPatterns.getGeneralPatterns());
		facade.getRulesetDataFacade().setGeneralPatternLineFilters(generalPatterns.getGeneralPatternLineFilters());

		facade.getRulesetDataFacade().setStaticFilePatterns(staticFiles.getStaticFilePatterns());
		facade.getRulesetDataFacade().setStaticFileFilters(staticFiles.getStaticFileFilters());
		facade.getRulesetDataFacade().setStaticFileLineFilters(staticFiles.getStaticFileLineFilters());

		facade.getRulesetDataFacade().setHtmlIgnoreTags(htmlTags.getHtmlIgnoreTags());
		facade.getRulesetDataFacade().setHtmlIncludeTags(htmlTags.getHtmlIncludeTags());

		facade.getRulesetDataFacade().setFileExtensions(fileExtensions.getFileExtensions());
		facade.getRulesetDataFacade().setFileExtensionFilters(fileExtensions.getFileExtensionFilters());

		facade.getRulesetDataFacade()
				.setLocaleSensitiveMethodPatternGroups(
						localeSensitiveMethods.getLocaleSensitiveMethodPatternGroups());
		facade.getRulesetDataFacade().setMethodLineFilters(
				localeSensitiveMethods.getMethodLineFilters());
		
		
		// The language traits come from the ProgrammingLanguage looked up by this ruleset's
		// language string.
		ProgrammingLanguage pl = GISupportedLanguages.getProgrammingLanguage(language);
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setHasGeneric(pl.isHasGeneric());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setStringMethodFilter(pl.isStringMethodFilter());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setLocaleSensitive(pl.isLocaleSensitive());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setStmtTerminators(pl.getStmtTerminators());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setStrDelimiters(pl.getStrDelimiters());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setCharDelimiters(pl.getCharDelimiters());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setLineComments(pl.getLineComments());		
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setBlockComments(pl.getBlockComments());		
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setMethodCallType(pl.getMethodCallType());		
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setDefaultResource(pl.getDefaultResource());		
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setResources(pl.getResources());		
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setStrOperators(pl.getStrOperators());		
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setConcatChars(pl.getConcatChars());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setArrayIndexDelimiters(pl.getArrayIndexDelimiters());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setArrayInitializer(pl.getArrayInitializer());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setUseAlternateRetrieval(pl.isUseAlternateRetrieval());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setClientscript(pl.isClientscript());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setServerscript(pl.isServerscript());
		facade.getRulesetDataFacade().getProgrammingLanguageFacade().setStatementDelims(pl.getStatementDelims());
		
		
		// The resource file details come from the resource type named by that language's default
		// resource.
		ResourceFileType rft = GIResourceTypes.getSupportedResource(pl.getDefaultResource());
		facade.getRulesetDataFacade().getResourceFileTypeFacade().setExtension(rft.getType());
		facade.getRulesetDataFacade().getResourceFileTypeFacade().setDescription(rft.getDescription());
		facade.getRulesetDataFacade().getResourceFileTypeFacade().setMethod(rft.getMethod());
		facade.getRulesetDataFacade().getResourceFileTypeFacade().setAltmethod(rft.getAltmethod());
		
		return facade;
	}
}
