package com.talmerel.matcher;

import java.util.Comparator;
import java.util.Map;

/**
 * Every two-argument method takes the pattern first and the path second; implementations define
 * the pattern syntax, and the examples below use '*' and '**'.
 */
public interface PathMatcher
{

	/**
	 * Tells whether the string holds pattern syntax for this strategy rather than a plain path.
	 */
	public abstract boolean isPattern(String path);

	/**
	* Match the given <code>path</code> against the given <code>pattern</code>, according to
	* this PathMatcher's matching strategy.
	* @param pattern the pattern to match against
	* @param path the path String to test
	* @return <code>true</code> if the supplied <code>path</code> matched, <code>false</code> if it didn't
	*/
	public abstract boolean match(String pattern, String path);

	/**
	* Match the given <code>path</code> against the corresponding part of the given
	* <code>pattern</code>, according to this PathMatcher's matching strategy.
	* <p>Determines whether the pattern at least matches as far as the given base path goes,
	* assuming that a full path may then match as well.
	* @param pattern the pattern to match against
	* @param path the path String to test
	* @return <code>true</code> if the supplied <code>path</code> matched, <code>false</code> if it didn't
	*/
	public abstract boolean matchStart(String pattern, String path);

	/**
	* Given a pattern and a full path, determine the pattern-mapped part.
	* <p>For example:
	* <ul>
	* <li>'<code>/docs/cvs/commit.html</code>' and '<code>/docs/cvs/commit.html</code> -> ''</li>
	* <li>'<code>/docs/*</code>' and '<code>/docs/cvs/commit</code> -> '<code>cvs/commit</code>'</li>
	* <li>'<code>/docs/cvs/*.html</code>' and '<code>/docs/cvs/commit.html</code> -> '<code>commit.html</code>'</li>
	* <li>'<code>/docs/**</code>' and '<code>/docs/cvs/commit</code> -> '<code>cvs/commit</code>'</li>
	* <li>'<code>/docs/**\/*.html</code>' and '<code>/docs/cvs/commit.html</code> -> '<code>cvs/commit.html</code>'</li>
	* <li>'<code>/*.html</code>' and '<code>/docs/cvs/commit.html</code> -> '<code>docs/cvs/commit.html</code>'</li>
	* <li>'<code>*.html</code>' and '<code>/docs/cvs/commit.html</code> -> '<code>/docs/cvs/commit.html</code>'</li>
	* <li>'<code>*</code>' and '<code>/docs/cvs/commit.html</code> -> '<code>/docs/cvs/commit.html</code>'</li>
	* </ul>
	* <p>Assumes that {@link #match} returns <code>true</code> for '<code>pattern</code>' and '<code>path</code>'.
	* @param pattern the path pattern
	* @param path the full path to introspect
	* @return the pattern-mapped part of the given <code>path</code>
	*/
	public abstract String extractPathWithinPattern(String pattern, String path);

	/**
	* Extract the template variables from the given <code>path</code>, based on the given
	* path <code>pattern</code> (according to this PathMatcher's matching strategy).
	* @param pattern the path pattern, possibly containing URI templates
	* @param path the full path to extract template variables from
	* @return a map, containing variable names as keys; variables values as values
	*
	*/

	public abstract Map<String, String> extractUriTemplateVariables(String pattern, String path);

	/**
	* Given a full path, returns a {@link Comparator} suitable for sorting patterns in order of explicitness.
	* <p>This comparator will sort a list so that more specific patterns (e.g. without URI templates or
	* wild cards) appear before less specific patterns.
	* @param path the full path to use for comparison
	* @return a comparator capable of sorting patterns in order of explicitness
	*/

	public abstract Comparator<String> getPatternComparator(String path);

	/**
	* Combines two patterns into a new pattern.
	* @param pattern1 the first pattern
	* @param pattern2 the second pattern
	* @return the combination of the two patterns
	*/
	public abstract String combine(String pattern1, String pattern2);

}
