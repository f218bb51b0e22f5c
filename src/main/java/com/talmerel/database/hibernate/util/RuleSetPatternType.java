/*
 * Maps each rule set pattern category to a stored numeric code. For a scan result type and a
 * language, it picks which categories apply, split into filters and patterns. getAllTypes joins
 * the two lists, filters first, and getFilterTypeNames turns a list into display labels through
 * getTypeName. Language support is checked through GISupportedLanguages, plus a case-insensitive
 * "html" check, and the static predicates classify single categories.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.scanner.resources.GISupportedLanguages;

import java.util.ArrayList;
import java.util.List;

/**
 * The codes skip 2, 13, 17 and 18, so value() differs from ordinal() and must not be replaced by
 * it when codes are stored or read back.
 */
public enum RuleSetPatternType {

	FILE_EXTENSIONS(1),
	STRING_LITERAL_FILTERS(3),
	STRING_METHOD_FILTERS(4),
	STRING_LINE_FILTERS(5),
	STRING_RETENTION_PATTERNS(6),
	LOCALE_SENSITIVE_METHOD_PATTERNS(7),
	METHOD_LINE_FILTERS(8),
	GENERAL_PATTERNS(9),
	STATIC_FILE_PATTERNS(10),
	STATIC_FILE_FILTERS(11),
	STATIC_FILE_LINE_FILTERS(12),
	HTML_IGNORE_TAGS(14),
	HTML_INCLUDE_TAGS(15),
	GENERAL_LINE_FILTERS(16),
	STRING_METHOD_PATTERNS(19),
	FILE_EXTENSION_FILTERS(20),  
	STRING_OPERAND_PATTERNS(21),
	STRING_OPERAND_FILTERS(22),
	STRING_STATEMENT_FILTERS(23),
	STRING_CONCATENATION_PATTERNS(24);
	
	/**
	 * Boxed, but set by every constructor call, so the unboxing in value() never sees null.
	 */
	private Integer value;
	
	private RuleSetPatternType(int value){
		this.value = value;
	}
	
	public int value(){
		return this.value;
	}
	
	/**
	 * Builds the list in a fixed order. For EMBEDDED_STRINGS and a language that passes all three
	 * checks, the result is literal, method, line, statement and operand filters, with
	 * HTML_IGNORE_TAGS appended for html. language must be non-null here, since equalsIgnoreCase
	 * is called on it.
	 */
	public static List<RuleSetPatternType> getFilterTypes(ScanResultType resultType, String language){
		List<RuleSetPatternType> list = new ArrayList<RuleSetPatternType>();

		switch(resultType){
		
			case EMBEDDED_STRINGS : 
				list.add(STRING_LITERAL_FILTERS);
				
				if(GISupportedLanguages.isStringMethodFilterSupported(language))
					list.add(STRING_METHOD_FILTERS);
				
				list.add(STRING_LINE_FILTERS);
				
				if(GISupportedLanguages.isStringStatementSupported(language)) 
					list.add(STRING_STATEMENT_FILTERS);
				
				if(GISupportedLanguages.isStringOperatorsSupported(language)) 
					list.add(STRING_OPERAND_FILTERS);
				
				// The comparison ignores case, so "HTML" and "Html" match as well.
				if(language.equalsIgnoreCase("html")){
					list.add(HTML_IGNORE_TAGS);
				}
				
				break;
			
			case UNSAFE_METHODS : 
				if(GISupportedLanguages.isLocaleSensitiveMethodSupported(language))
					list.add(METHOD_LINE_FILTERS);
				break;
				
			case GENERAL_PATTERNS :
				list.add(GENERAL_LINE_FILTERS);
				break;
				
			case IMAGE_REFERENCES :
				list.add(STATIC_FILE_FILTERS);
				list.add(STATIC_FILE_LINE_FILTERS);
				break;
				
			// Any other result type yields an empty list rather than null.
			default :
				break;
				
		}
		
		return list;
	}
	
	/**
	 * Follows the same case split as getFilterTypes, but returns the pattern categories that pair
	 * with those filters.
	 */
	public static List<RuleSetPatternType> getPatternTypes(ScanResultType resultType, String language){
		List<RuleSetPatternType> list = new ArrayList<RuleSetPatternType>();

		switch(resultType){
		
			case EMBEDDED_STRINGS : 
				list.add(STRING_RETENTION_PATTERNS);
				
				if(GISupportedLanguages.isStringMethodFilterSupported(language))
					list.add(STRING_METHOD_PATTERNS);
				
				if(GISupportedLanguages.isStringOperatorsSupported(language))
					list.add(STRING_OPERAND_PATTERNS);
				
				// Html adds two pattern categories, included tags and concatenation patterns, on
				// top of the string ones.
				if(language.equalsIgnoreCase("html")){
					list.add(HTML_INCLUDE_TAGS);
					list.add(STRING_CONCATENATION_PATTERNS);
				}
				break;
			
			case UNSAFE_METHODS : 
				if(GISupportedLanguages.isLocaleSensitiveMethodSupported(language))
					list.add(LOCALE_SENSITIVE_METHOD_PATTERNS);
				break;
				
			case GENERAL_PATTERNS :
				list.add(GENERAL_PATTERNS);
				break;
				
			case IMAGE_REFERENCES :
				list.add(STATIC_FILE_PATTERNS);
				break;
				
			default :
				break;
				
		}
		
		return list;
	}
	
	/**
	 * Labels come out in the same order as the input list.
	 */
	public static String[] getFilterTypeNames(List<RuleSetPatternType> types){
		List<String> names = new ArrayList<String>();
		for(RuleSetPatternType type : types){
			names.add(getTypeName(type));
		}
		return names.toArray(new String[names.size()]);
	}
	
	/**
	 * Returns the label shown for a category. The operand categories are labelled "Variable", not
	 * "Operand".
	 */
	public static String getTypeName(RuleSetPatternType type){
		switch(type){
			case FILE_EXTENSIONS : return "File Extensions";
			case STRING_LITERAL_FILTERS : return "String Content Filters";
			case STRING_METHOD_FILTERS : return "String Method Filters";
			case STRING_OPERAND_FILTERS : return "String Variable Filters";
			case STRING_LINE_FILTERS : return "String Line Filters";
			case STRING_STATEMENT_FILTERS : return "String Statement Filters";
			case STRING_RETENTION_PATTERNS : return "String Content Patterns";
			case LOCALE_SENSITIVE_METHOD_PATTERNS : return "Locale-Sensitive Methods Patterns";
			case METHOD_LINE_FILTERS : return "Locale-Sensitive Methods Method Line Filters";
			case GENERAL_PATTERNS : return "General Patterns";
			case STATIC_FILE_PATTERNS : return "Static File References Patterns";
			case STATIC_FILE_FILTERS : return "Static File Filters";
			case STATIC_FILE_LINE_FILTERS : return "Static File Line Filters";
			case HTML_IGNORE_TAGS : return "Ignored HTML Tags";
			case HTML_INCLUDE_TAGS : return "Included HTML Tags";
			case GENERAL_LINE_FILTERS : return "General Pattern Line Filters";
			case STRING_METHOD_PATTERNS : return "String Method Patterns";
			case STRING_OPERAND_PATTERNS : return "String Variable Patterns";
			case STRING_CONCATENATION_PATTERNS : return "String Concatenation Patterns";
			case FILE_EXTENSION_FILTERS : return "File Extension Filters";
			
			default : return "";
		}
	}
	
	/**
	 * For GENERAL_PATTERNS the result is [GENERAL_LINE_FILTERS, GENERAL_PATTERNS].
	 */
	public static List<RuleSetPatternType> getAllTypes(ScanResultType resultType, String language){
		List<RuleSetPatternType> list = new ArrayList<RuleSetPatternType>();
		list.addAll(getFilterTypes(resultType, language));
		list.addAll(getPatternTypes(resultType, language));
		return list;
	}
	
	/**
	 * Only these seven categories return true, and every other constant returns false.
	 */
	public static boolean isPattern(RuleSetPatternType type){

		if(type == RuleSetPatternType.GENERAL_PATTERNS) return true;
		if(type == RuleSetPatternType.LOCALE_SENSITIVE_METHOD_PATTERNS) return true;
		if(type == RuleSetPatternType.STATIC_FILE_PATTERNS) return true;
		if(type == RuleSetPatternType.STRING_METHOD_PATTERNS) return true;
		if(type == RuleSetPatternType.STRING_OPERAND_PATTERNS) return true;
		if(type == RuleSetPatternType.STRING_CONCATENATION_PATTERNS) return true;
		if(type == RuleSetPatternType.STRING_RETENTION_PATTERNS) return true;
		
		return false;
	}
	
	/**
	 * True only for the two string-method categories and the locale-sensitive method patterns.
	 */
	public static boolean hasVarTypes(RuleSetPatternType type){
		if(type == RuleSetPatternType.STRING_METHOD_PATTERNS
		|| type == RuleSetPatternType.STRING_METHOD_FILTERS
		|| type == RuleSetPatternType.LOCALE_SENSITIVE_METHOD_PATTERNS){
			return true;
		}
		return false;
	}
	
	/**
	 * Only LOCALE_SENSITIVE_METHOD_PATTERNS reports parameter types.
	 */
	public static boolean hasParamTypes(RuleSetPatternType type){
		if(type == RuleSetPatternType.LOCALE_SENSITIVE_METHOD_PATTERNS)
			return true;
		return false;
	}
	
}
