/*
 * Holds one programming language's scanning settings (delimiters, comment markers, operators and
 * flags) as flat fields that XStream writes as XML attributes. Booleans and single strings are
 * stored as given. Each list setting is joined into one comma-separated string by its setter and
 * split back by its getter, so that string is the only state kept. Every list getter builds a
 * fresh list on each call. The method call type is stored as a string converted through
 * MethodCallType.
 */
package com.talmerel.scanner.resources;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ProgrammingLanguageFacade
{
	/**
	 * The XStreamAsAttribute annotation makes XStream write each field as an XML attribute, which
	 * is why list settings are kept as single strings.
	 */
	@XStreamAsAttribute
	private boolean hasgeneric;			// true if language allows for custom matcher 
	@XStreamAsAttribute
	private boolean stringmethodfilter; // true if method calls on string only should be processed
	@XStreamAsAttribute
	private boolean localesensitive;		// true if string represents a locale-sensitive string
	@XStreamAsAttribute
	private String stmterminator; 		// statement terminator
	@XStreamAsAttribute
	private String strdelimiter; 		// string delimiters
	@XStreamAsAttribute
	private String chardelimiter; 		// char delimiters
	@XStreamAsAttribute
	private String linecomment;			// line comment chars
	@XStreamAsAttribute
	private String blockcomment; 		// block comment chars
	@XStreamAsAttribute
	private String methodcall; 			// method call type
	@XStreamAsAttribute
	private String defresource; 		// default resource
	@XStreamAsAttribute
	private String resources; 			// resources
	@XStreamAsAttribute
	private String strops; 				// string operators
	@XStreamAsAttribute
	private String concatchars; 		// string + operators
	/**
	 * Holds a comma-joined list, like strdelimiter; arrayinitializer below is a single string.
	 */
	@XStreamAsAttribute
	private String arrayindexdelimiter;
	@XStreamAsAttribute
	private String arrayinitializer;
	@XStreamAsAttribute
	private boolean usealt;				// use alternate retrieval or not
	@XStreamAsAttribute
	private boolean clientscript;		// true if html language supports client scripts (e.g. javascript, vbscript)
	@XStreamAsAttribute
	private boolean serverscript;		// true if html language supports server scripts (e.g. asp, jsp)
	/**
	 * Kept as one raw string; unlike the comma-joined fields, no getter splits it.
	 */
	@XStreamAsAttribute
	private String	statementdelims;	// statement delimiters
	
	public void setHasGeneric(boolean hasGeneric) {
		this.hasgeneric = hasGeneric;
	}

	public void setStringMethodFilter(boolean stringMethodFilter) {
		this.stringmethodfilter = stringMethodFilter;
	}

	public void setLocaleSensitive(boolean localeSensitive) {
		this.localesensitive = localeSensitive;
	}

	public void setStmtTerminators(String stmtTerminators) {
		this.stmterminator = stmtTerminators;
	}

	/**
	 * The separator is added only once the buffer is non-empty, so ["\"", "'"] becomes "\",'". An
	 * empty first item leaves the buffer empty: ["", "x"] yields "x" and the empty item is lost.
	 * An empty list stores "", not null.
	 */
	public void setStrDelimiters(List<String> list) {
		StringBuffer sbuff = new StringBuffer();
		for (String s : list)
		{
			if (sbuff.length() == 0)
				sbuff.append(s);
			else
				sbuff.append("," + s);
		}
		this.strdelimiter = sbuff.toString();
	}

	public void setCharDelimiters(List<String> list) {
		StringBuffer sbuff = new StringBuffer();
		for (String s : list)
		{
			if (sbuff.length() == 0)
				sbuff.append(s);
			else
				sbuff.append("," + s);
		}
		this.chardelimiter = sbuff.toString();
	}

	public void setLineComments(List<String> list) {
		StringBuffer sbuff = new StringBuffer();
		for (String s : list)
		{
			if (sbuff.length() == 0)
				sbuff.append(s);
			else
				sbuff.append("," + s);
		}
		this.linecomment = sbuff.toString();
	}

	/**
	 * An item that itself contains a comma cannot round-trip: "a,b" is read back as two entries
	 * "a" and "b".
	 */
	public void setBlockComments(List<String> list) {
		StringBuffer sbuff = new StringBuffer();
		for (String s : list)
		{
			if (sbuff.length() == 0)
				sbuff.append(s);
			else
				sbuff.append("," + s);
		}
		this.blockcomment = sbuff.toString();
	}

	public void setMethodCallType(MethodCallType methodCallType) {
		// The enum is stored as the string from fromEnum so it can be written as an attribute;
		// getMethodCallType turns it back with getEnum.
		this.methodcall = MethodCallType.fromEnum(methodCallType);
	}

	public void setDefaultResource(String defaultResource) {
		this.defresource = defaultResource;
	}

	/**
	 * Uses the same comma join. Nothing here checks that defresource appears in this list.
	 */
	public void setResources(List<String> list) {
		StringBuffer sbuff = new StringBuffer();
		for (String s : list)
		{
			if (sbuff.length() == 0)
				sbuff.append(s);
			else
				sbuff.append("," + s);
		}
		this.resources = sbuff.toString();
	}

	public void setStrOperators(List<String> list) {
		StringBuffer sbuff = new StringBuffer();
		for (String s : list)
		{
			if (sbuff.length() == 0)
				sbuff.append(s);
			else
				sbuff.append("," + s);
		}
		this.strops = sbuff.toString();
	}

	
	public void setConcatChars(List<String> list) {
		StringBuffer sbuff = new StringBuffer();
		for (String s : list)
		{
			if (sbuff.length() == 0)
				sbuff.append(s);
			else
				sbuff.append("," + s);
		}
		this.concatchars = sbuff.toString();
	}

	/**
	 * Uses the same comma join; getArrayIndexDelimiters splits it back.
	 */
	public void setArrayIndexDelimiters(List<String> list) {
		StringBuffer sbuff = new StringBuffer();
		for (String s : list)
		{
			if (sbuff.length() == 0)
				sbuff.append(s);
			else
				sbuff.append("," + s);
		}
		this.arrayindexdelimiter = sbuff.toString();
	}

	public void setArrayInitializer(String arrayInitializer) {
		this.arrayinitializer = arrayInitializer;
	}

	public void setUseAlternateRetrieval(boolean useAlternateRetrieval) {
		this.usealt = useAlternateRetrieval;
	}
	
	public void setClientscript(boolean clientscript) {
		this.clientscript = clientscript;
	}


	public void setServerscript(boolean serverscript) {
		this.serverscript = serverscript;
	}

	public void setStatementDelims(String statementDelims) {
		this.statementdelims = statementDelims;
	}

	// Getters
	
	public boolean getHasGeneric() {
		// The boolean getters return false for any flag whose setter was never called.
		return this.hasgeneric;
	}

	public boolean getStringMethodFilter() {
		return this.stringmethodfilter;
	}

	public boolean getLocaleSensitive() {
		return this.localesensitive;
	}

	/**
	 * Returns the raw string as stored, without splitting it, and null if it was never set.
	 */
	public String getStmtTerminators() {
		return this.stmterminator;
	}

	/**
	 * When strdelimiter is null because it was never set, the result is an empty list.
	 * StringTokenizer skips empty tokens, so "" and ",," also give an empty list, and "\",'" gives
	 * ["\"", "'"]. Changes to the returned list do not touch the stored string.
	 */
	public List<String> getStrDelimiters() {
		List<String> list = new ArrayList<String>();
		if (strdelimiter == null)
			return list;
		StringTokenizer tok = new StringTokenizer(strdelimiter, ",");
		while (tok.hasMoreTokens())
			list.add(tok.nextToken());
		
		return list;
	}

	public List<String> getCharDelimiters() {
		List<String> list = new ArrayList<String>();
		if (chardelimiter == null)
			return list;
		StringTokenizer tok = new StringTokenizer(chardelimiter, ",");
		while (tok.hasMoreTokens())
			list.add(tok.nextToken());
		
		return list;
	}

	public List<String> getLineComments() {
		List<String> list = new ArrayList<String>();
		if (linecomment == null)
			return list;
		StringTokenizer tok = new StringTokenizer(linecomment, ",");
		while (tok.hasMoreTokens())
			list.add(tok.nextToken());
		
		return list;
	}

	public List<String> getBlockComments() {
		List<String> list = new ArrayList<String>();
		if (blockcomment == null)
			return list;
		StringTokenizer tok = new StringTokenizer(blockcomment, ",");
		while (tok.hasMoreTokens())
			list.add(tok.nextToken());
		
		return list;
	}

	public MethodCallType getMethodCallType() {
		// When setMethodCallType was never called, this passes null to getEnum.
		return MethodCallType.getEnum(this.methodcall);
	}

	public String getDefaultResource() {
		return this.defresource;
	}

	/**
	 * Splits the stored string the same way as getStrDelimiters. The entries come back in the
	 * order they were set.
	 */
	public List<String> getResources() {
		List<String> list = new ArrayList<String>();
		if (resources == null)
			return list;
		StringTokenizer tok = new StringTokenizer(resources, ",");
		while (tok.hasMoreTokens())
			list.add(tok.nextToken());
		
		return list;
	}

	public List<String> getStrOperators() {
		List<String> list = new ArrayList<String>();
		if (strops == null)
			return list;
		StringTokenizer tok = new StringTokenizer(strops, ",");
		while (tok.hasMoreTokens())
			list.add(tok.nextToken());
		
		return list;
	}

	public List<String> getConcatChars() {
		List<String> list = new ArrayList<String>();
		if (concatchars == null)
			return list;
		StringTokenizer tok = new StringTokenizer(concatchars, ",");
		while (tok.hasMoreTokens())
			list.add(tok.nextToken());
		
		return list;
	}


	/**
	 * Splits the stored string the same way as getStrDelimiters.
	 */
	public List<String> getArrayIndexDelimiters() {
		List<String> list = new ArrayList<String>();
		if (arrayindexdelimiter == null)
			return list;
		StringTokenizer tok = new StringTokenizer(arrayindexdelimiter, ",");
		while (tok.hasMoreTokens())
			list.add(tok.nextToken());
		
		return list;
	}

	/**
	 * Unlike the list getters, this returns null when the value was never set, not an empty value.
	 */
	public String	getArrayInitializer() {
		return this.arrayinitializer;
	}

	public boolean getUseAlternateRetrieval() {
		return this.usealt;
	}

	/**
	 * @return true if client scripts are supported
	 */
	public boolean getClientscript() {
		return clientscript;
	}

	/**
	 * @return true if server scripts are supported
	 */
	public boolean getServerscript() {
		return serverscript;
	}

	/**
	 * Returned unsplit and may be null; callers do their own splitting of the delimiters.
	 */
	public String getStatementDelims() {
		return this.statementdelims;
	}

}
