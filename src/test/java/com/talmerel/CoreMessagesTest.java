/*
 * Checks that the message keys and patterns used across the main Java sources agree with what
 * CoreMessages returns, by scanning the source text with regular expressions rather than compiling
 * it. sources() reads every .java file under src/main/java; KEY finds each literal getString key
 * and FORMAT finds each format call whose pattern comes from getString. items() and
 * argumentCount() parse a call's bracketed argument list to count what the caller passes, which is
 * then compared with the placeholders of the pattern. A third test checks that the labels of three
 * enums convert back to their values.
 */
package com.talmerel;

import com.talmerel.database.hibernate.util.ScanFilterMatches;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.resources.GIResourceFrequencies;
import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checks the bundle com/talmerel/messages.properties against the keys that the main sources use.
 */
public class CoreMessagesTest {
	/**
	 * Only keys written as string literals are captured; a key built at runtime is never checked.
	 */
	private static final Pattern KEY = Pattern.compile("CoreMessages\\s*\\.\\s*getString\\s*\\(\\s*\"([^\"]+)\"");
	/**
	 * Matches only calls whose first argument is the getString call itself, so the first item of
	 * the argument list is always the pattern.
	 */
	private static final Pattern FORMAT = Pattern.compile(
			"(?:CoreMessages|MessageFormat)\\s*\\.\\s*format\\s*\\(\\s*CoreMessages\\s*\\.\\s*getString\\s*\\(\\s*\"([^\"]+)\"\\s*\\)");

	private static List<String> sources() throws IOException {
		// The basedir property, when set, names the project root; otherwise the working directory
		// is used.
		try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("basedir", "."), "src/main/java"))) {
			List<String> texts = new ArrayList<>();
			for (Path p : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList()))
				texts.add(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
			return texts;
		}
	}

	/** @return the top-level items of the bracketed list that opens at {@code open}, comments and literals skipped */
	private static List<String> items(String s, int open) {
		List<String> items = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		// The outermost bracket is not copied, and commas split items only at depth 1, so nested
		// calls stay whole.
		int depth = 0;
		for (int i = open; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\'') {
				// A quoted literal is copied whole, stepping over escapes, so brackets and commas
				// inside it do not count.
				int j = i + 1;
				while (s.charAt(j) != c) j += s.charAt(j) == '\\' ? 2 : 1;
				cur.append(s, i, j + 1);
				i = j;
			} else if (s.startsWith("//", i)) {
				// i lands on the newline, which the loop step then passes over.
				i = s.indexOf('\n', i);
			} else if (s.startsWith("/*", i)) {
				// i lands on the closing slash of the comment, which the loop step passes over.
				i = s.indexOf("*/", i) + 1;
			} else if ("([{".indexOf(c) >= 0 && depth++ == 0) {
				continue;
			} else if (")]}".indexOf(c) >= 0 && --depth == 0) {
				items.add(cur.toString().trim());
				return items;
			} else if (c == ',' && depth == 1) {
				items.add(cur.toString().trim());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		throw new IllegalStateException("unbalanced list at " + open);
	}

	/** @return the number of arguments behind the pattern; a lone Object[] variable counts as its initializer's length */
	private static int argumentCount(String src, int callOpen) {
		List<String> args = items(src, callOpen);
		// A lone identifier after the pattern is read as an array: the last "Object[] name = {"
		// before the call gives the count, so "params" with an initializer of {a, b, c} counts as
		// 3.
		if (args.size() == 2 && args.get(1).matches("\\w+")) {
			Matcher array = Pattern.compile("Object\\s*\\[\\]\\s*" + args.get(1) + "\\s*=\\s*\\{").matcher(src.substring(0, callOpen));
			int at = -1;
			while (array.find()) at = array.end() - 1;
			if (at >= 0) return items(src, at).size();
		}
		return args.size() - 1;
	}

	@Test
	public void everyKeyOfTheSourcesIsInTheBundle() throws IOException {
		// A missing key comes back as the key between exclamation marks, which is how it is
		// detected.
		Set<String> missing = new TreeSet<>();
		for (String src : sources()) {
			Matcher m = KEY.matcher(src);
			while (m.find())
				if (CoreMessages.getString(m.group(1)).equals('!' + m.group(1) + '!')) missing.add(m.group(1));
		}
		assertTrue("missing keys: " + missing, missing.isEmpty());
	}

	@Test
	public void patternsTakeTheArgumentsTheirCallersPass() throws IOException {
		Map<String, Set<Integer>> counts = new TreeMap<>();
		Set<String> plain = new TreeSet<>();
		for (String src : sources()) {
			Matcher m = FORMAT.matcher(src);
			// Searching from the match start finds the opening bracket of the format call.
			while (m.find())
				counts.computeIfAbsent(m.group(1), k -> new TreeSet<>()).add(argumentCount(src, src.indexOf('(', m.start())));
			Matcher k = KEY.matcher(src);
			while (k.find()) plain.add(k.group(1));
		}
		// Guards against the scan silently finding no call sites.
		assertTrue(counts.size() > 70);
		for (Map.Entry<String, Set<Integer>> e : counts.entrySet()) {
			assertEquals(e.getKey() + " is called with different counts", 1, e.getValue().size());
			int n = e.getValue().iterator().next();
			String pattern = CoreMessages.getString(e.getKey());
			// getFormatsByArgumentIndex has one slot per index up to the highest used, so {0} and
			// {2} give 3.
			assertEquals(e.getKey() + ": " + pattern, n, new MessageFormat(pattern).getFormatsByArgumentIndex().length);
			Object[] args = new Object[n];
			for (int i = 0; i < n; i++) args[i] = "<arg" + i + ">";
			String text = CoreMessages.format(pattern, args);
			// Catches gaps and quoted placeholders: with {0} and {2} only, "<arg1>" is absent from
			// the text.
			for (Object arg : args) assertTrue(e.getKey() + " drops " + arg + ": " + text, text.contains((String) arg));
		}
		plain.removeAll(counts.keySet());
		// Keys read only through getString must not hold the doubled quote that MessageFormat
		// patterns use to write one quote.
		for (String key : plain) assertFalse(key + " doubles a quote", CoreMessages.getString(key).contains("''"));
	}

	@Test
	public void labelsAreReadBackAsTheirTypes() {
		// Each value's label must convert back to that same value.
		for (ScanResultType type : ScanResultType.values())
			assertEquals(type.name(), type.getValue(), ScanResultType.getType(ScanResultType.getTypeName(type)));
		for (ScanFilterMatches match : ScanFilterMatches.values())
			assertEquals(match.name(), match.getValue(), ScanFilterMatches.getType(ScanFilterMatches.getLabels()[match.ordinal()]));
		for (GIResourceFrequencies freq : GIResourceFrequencies.values())
			assertEquals(freq, GIResourceFrequencies.getFrequencies(GIResourceFrequencies.getFrequencyAsString(freq.ordinal())));
	}
}
