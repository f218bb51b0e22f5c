/*
 * Parses a ruleset built in memory in the rules server's XML format and checks how its content
 * reaches the analyzers. The checks cover what ScanData hands to the analyzers, how the ruleset's
 * updated date follows its lists, and how a locally added pattern survives a re-parse. Each
 * pattern list gets one enabled pattern and one disabled one, so a one-element result shows the
 * disabled pattern was left out. The XML is rebuilt on every call, so a test can change attributes
 * on its copy and parse again.
 */
package com.talmerel.scanner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmerel.database.hibernate.util.RuleSetPatternType;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * A ruleset in the rules server's format, parsed the way a scan loads it, gives the analyzers its patterns.
 */
public class RulesetDataParseTest {

	/**
	 * There are fifteen pattern lists. Each name is used as the list element, the pattern name and
	 * the pattern text, so the expected value for each list is the list's own name.
	 */
	private static final String[] LISTS = { "stringRetentionPatterns", "stringMethodPatterns", "stringOperandPatterns",
			"stringConcatenationPatterns", "stringLineFilters", "stringStatementFilters", "stringLiteralFilters",
			"stringMethodFilters", "stringOperandFilters", "methodLineFilters", "generalPatterns",
			"generalPatternLineFilters", "staticFilePatterns", "staticFileFilters", "staticFileLineFilters" };

	private static Element rulesetElement() throws Exception {
		StringBuilder xml = new StringBuilder("<ruleset rulesetid=\"7\" name=\"Java%20rules\" language=\"java\""
				+ " variant=\"\" enabled=\"true\" shared=\"true\" owner=\"a%40b.com\" updated=\"1\">"
				+ "<fileExtensions updated=\"1\"><extension extension=\"java\" desc=\"Java\" updated=\"1\" enabled=\"true\"/>"
				+ "</fileExtensions><fileExtensionFilters updated=\"1\"><f name=\"gen\" pattern=\"**/gen/**\" patternType=\"2\""
				+ " updated=\"1\" enabled=\"true\"/></fileExtensionFilters>"
				+ "<localeSensitiveMethodPatternGroups updated=\"1\"><localeSensitiveMethodPattern name=\"Date\" desc=\"\""
				+ " updated=\"1\" enabled=\"true\"><p name=\"getDateInstance\" pattern=\"getDateInstance\" vartypes=\"DateFormat\""
				+ " priority=\"2\" updated=\"1\" enabled=\"true\"/></localeSensitiveMethodPattern></localeSensitiveMethodPatternGroups>"
				+ "<htmlIgnoreTags updated=\"1\"><t name=\"script\" tag=\"script\" updated=\"1\" enabled=\"true\"/></htmlIgnoreTags>"
				+ "<htmlIncludeTags updated=\"1\"><t name=\"title\" tag=\"title\" updated=\"1\" enabled=\"true\"/></htmlIncludeTags>");
		for (String list : LISTS) {
			// each list holds one pattern named like the list, and one disabled pattern that no analyzer may get
			xml.append("<").append(list).append(" updated=\"1\"><p name=\"").append(list).append("\" pattern=\"").append(list)
					.append("\" updated=\"1\" enabled=\"true\"/><p name=\"off\" pattern=\"off\" updated=\"1\" enabled=\"false\"/></")
					.append(list).append(">");
		}
		// The closing tag is appended only after the loop, so every list sits inside the ruleset
		// element.
		return new SAXBuilder().build(new StringReader(xml.append("</ruleset>").toString())).getRootElement();
	}

	private static RulesetData parse() throws Exception {
		RulesetData data = new RulesetData();
		data.parseData(rulesetElement());
		// The ruleset is marked loaded after parsing, as updatedIsTheLatestDateOfItsLists does
		// too.
		data.setIsLoaded(true);
		return data;
	}

	/**
	 * Builds the one-element list each single-pattern assertion expects.
	 */
	private static List<String> one(String pattern) {
		return Collections.singletonList(pattern);
	}

	@Test
	public void scanDataHandsTheAnalyzersEveryKindOfPattern() throws Exception {
		RulesetData data = parse();
		ScanData scan = new ScanData();
		// ScanData reads every list from the ruleset given here, so the assertions below go
		// through ScanData rather than RulesetData.
		scan.setRulesetData(data);

		assertEquals("Java rules", data.getName());
		assertEquals("a@b.com", data.getOwner());
		assertNull(data.getVariant());
		assertEquals(one("stringRetentionPatterns"), scan.getStringRetentionPatterns());
		assertEquals(one("stringMethodPatterns"), scan.getStringMethodPatterns());
		assertEquals(one("stringOperandPatterns"), scan.getStringOperandPatterns());
		assertEquals(one("stringConcatenationPatterns"), scan.getStringConcatenationPatterns());
		assertEquals(one("stringLineFilters"), scan.getStringLineFilters());
		assertEquals(one("stringStatementFilters"), scan.getStringStatementFilters());
		assertEquals(one("stringLiteralFilters"), scan.getStringLiteralFilters());
		assertEquals(one("stringMethodFilters"), scan.getStringMethodFilters());
		assertEquals(one("stringOperandFilters"), scan.getStringOperandFilters());
		assertEquals(one("methodLineFilters"), scan.getMethodLineFilters());
		assertEquals(one("generalPatterns"), scan.getGeneralPatterns());
		assertEquals(one("generalPatternLineFilters"), scan.getGeneralPatternLineFilters());
		assertEquals(one("staticFilePatterns"), scan.getStaticFilePatterns());
		assertEquals(one("staticFileFilters"), scan.getStaticFileFilters());
		assertEquals(one("staticFileLineFilters"), scan.getStaticFileLineFilters());
		// The HTML tag lists take the tag attribute, and the extension list takes the extension
		// attribute.
		assertEquals(one("script"), scan.getHtmlIgnoreTags());
		assertEquals(one("title"), scan.getHtmlIncludeTags());
		assertEquals(one("java"), scan.getFileExtensions());
		assertEquals("**/gen/**", scan.getFileExtensionFilters().get(0).getPattern());
		// Each locale-sensitive method pattern is mapped to the name of its group, here
		// getDateInstance to Date.
		assertEquals(Collections.singletonMap("getDateInstance", "Date"), scan.getLocaleSensitiveMethodPatterns());

		// the method analyzers look a locale-sensitive method up by its class; no class means any class
		List<PatternData> methods = data.getLocaleSensitiveMethodPatterns();
		// DateFormat matches the vartypes attribute, and the priority of 2 comes from the priority
		// attribute.
		assertEquals(2, PatternData.findLSMPatternData(methods, "getDateInstance", "DateFormat").getPriority());
		assertEquals("Date", PatternData.findLSMPatternData(methods, "getDateInstance", null).getGroupName());
		// A class not in vartypes finds nothing.
		assertNull(PatternData.findLSMPatternData(methods, "getDateInstance", "Calendar"));
	}

	@Test
	public void updatedIsTheLatestDateOfItsLists() throws Exception {
		Element root = rulesetElement();
		// With fileExtensions at 5, fileExtensionFilters at 3 and every other list at 1, the
		// latest stamp is 5.
		root.getChild("fileExtensions").setAttribute("updated", "5");
		root.getChild("fileExtensionFilters").setAttribute("updated", "3");
		// the server's list of rulesets gives the summary, the download of one ruleset its lists
		RulesetData data = new RulesetData(root);
		data.parseData(root);
		data.setIsLoaded(true);

		assertEquals(5, data.getUpdated().getTime());
		// Raising one list to 9 and parsing again gives 9, so the date is recomputed on each
		// parse.
		root.getChild("fileExtensionFilters").setAttribute("updated", "9");
		data.parseData(root);
		assertEquals(9, data.getUpdated().getTime());
	}

	@Test
	public void localPatternGroupSurvivesAReloadWithoutDuplicating() throws Exception {
		RulesetData data = parse();
		PatternData local = new PatternData(RuleSetPatternType.LOCALE_SENSITIVE_METHOD_PATTERNS);
		local.setName("getTimeInstance");
		local.setPattern("getTimeInstance");
		// The local pattern goes into the Date group, which the server's ruleset also defines.
		assertTrue(data.addLocalPattern(RuleSetPatternType.LOCALE_SENSITIVE_METHOD_PATTERNS, "Date", local));

		// Parsing the same XML again simulates a reload from the server.
		data.parseData(rulesetElement());

		// After the reload there are still two groups, and getTimeInstance appears exactly once,
		// after the server's getDateInstance.
		assertEquals(2, data.getLocaleSensitiveMethodPatternGroups().size());
		assertEquals(Arrays.asList("getDateInstance", "getTimeInstance"),
				PatternData.getPatterns(data.getLocaleSensitiveMethodPatterns()));
	}
}
