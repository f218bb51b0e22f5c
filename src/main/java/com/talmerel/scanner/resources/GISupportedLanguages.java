/*
 * Serves as a static registry that maps programming-language names to their configuration and to
 * the classes that scan each language. Language descriptions come from an XML document passed to
 * parse, which rebuilds the shared supportedLanguages map. Most lookups afterwards require the
 * name to be present there and throw IllegalArgumentException otherwise, so parse or
 * addSupportedLanguage must run before the query methods. Fixed maps, built once in the static
 * block, tie each language name or web-file extension to comment recognizers, statement
 * recognizers and ordered analyzer lists, which are instantiated by reflection on request. The
 * remaining helpers test whether a configured pattern, such as a block-comment marker, string
 * operator, concatenation token or array delimiter, ends at or begins at a given offset in a
 * source string, matching characters exactly.
 */
package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.scanner.antlr.BaseStatementRecognizer;
import com.talmerel.scanner.antlr.ICommentRecognizer;
import com.talmerel.scanner.antlr.IStatementRecognizer;
import com.talmerel.scanner.antlr.WebFileMapper;
import com.talmerel.scanner.antlr.cplusplus.CppCommentRecognizer;
import com.talmerel.scanner.antlr.csharp.CsharpCommentRecognizer;
import com.talmerel.scanner.antlr.html.HtmlCommentRecognizer;
import com.talmerel.scanner.antlr.html.HtmlStatementRecognizer;
import com.talmerel.scanner.antlr.java.JavaCommentRecognizer;
import com.talmerel.scanner.antlr.javascript.JavaScriptCommentRecognizer;
import com.talmerel.scanner.antlr.objectivec.ObjectiveCCommentRecognizer;
import com.talmerel.scanner.antlr.pascal.PascalCommentRecognizer;
import com.talmerel.scanner.antlr.perl.PerlCommentRecognizer;
import com.talmerel.scanner.antlr.php.PhpCommentRecognizer;
import com.talmerel.scanner.antlr.sql.SqlCommentRecognizer;
import com.talmerel.scanner.antlr.vb.VbCommentRecognizer;
import com.talmerel.scanner.antlr.xml.XmlCommentRecognizer;
import com.talmerel.scanner.antlr.xml.XmlStatementRecognizer;
import com.talmerel.scanner.investigator.Analyzer;
import com.talmerel.scanner.investigator.CppStringAnalyzer;
import com.talmerel.scanner.investigator.CsharpStringAnalyzer;
import com.talmerel.scanner.investigator.HTMLParsingStringAnalyzer;
import com.talmerel.scanner.investigator.ImageAnalyzer;
import com.talmerel.scanner.investigator.JSLexerStringAnalyzer;
import com.talmerel.scanner.investigator.JSMethodAnalyzer;
import com.talmerel.scanner.investigator.JavaMethodAnalyzer;
import com.talmerel.scanner.investigator.JavaStringAnalyzer;
import com.talmerel.scanner.investigator.MethodAnalyzer;
import com.talmerel.scanner.investigator.ObjectiveCStringAnalyzer;
import com.talmerel.scanner.investigator.PascalMethodAnalyzer;
import com.talmerel.scanner.investigator.PascalStringAnalyzer;
import com.talmerel.scanner.investigator.PatternAnalyzer;
import com.talmerel.scanner.investigator.PerlStringAnalyzer;
import com.talmerel.scanner.investigator.PhpStringAnalyzer;
import com.talmerel.scanner.investigator.ScanController;
import com.talmerel.scanner.investigator.SqlStringAnalyzer;
import com.talmerel.scanner.investigator.StringAnalyzer;
import com.talmerel.scanner.investigator.Swift2StringAnalyzer;
import com.talmerel.scanner.investigator.VbMethodAnalyzer;
import com.talmerel.scanner.investigator.VbStringAnalyzer;
import com.talmerel.scanner.investigator.XmlStringAnalyzer;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Global Space supported objects.
 */
@SuppressWarnings({ "rawtypes" })
public class GISupportedLanguages
{
	// These lowercase names are the keys of the supported-language map and of the recognizer and
	// analyzer maps below. The static block repeats them as literals, so changing a constant does
	// not change those map keys.
	public static final String CPP = "c++";
	public static final String CSHARP = "c#";
	public static final String DELPHI = "delphi";
	public static final String HTML = "html";
	public static final String JAVA = "java";
	public static final String JAVASCRIPT = "javascript";
	public static final String PERL = "perl";
	public static final String PHP = "php";
	public static final String SQL = "sql";
	public static final String VB = "vb";
	public static final String VBSCRIPT = "vbscript";
	public static final String XML = "xml";
	public static final String ACTIONSCRIPT = "actionscript";
	public static final String OBJECTIVEC = "objectivec";
        public static final String SWIFT2 = "swift2";

	// Keyed by ProgrammingLanguage.getName() when filled by parse. parse replaces the whole map
	// with a new instance, so entries added earlier through addSupportedLanguage are dropped by a
	// later parse.
	private static Map<String, ProgrammingLanguage> supportedLanguages = new HashMap<String, ProgrammingLanguage>();

	// Maps a language name to its ICommentRecognizer class, which getCommentRecognizerInstance
	// creates with the no-argument constructor. Several names share one class: vb and vbscript,
	// javascript and actionscript, objectivec and swift2.
	private static final Map<String, Class> LANGUAGE_COMMENT_RECOGNIZER_MAP;
	// Maps a language name to its IStatementRecognizer class. Only html and xml have their own
	// recognizer; every other key maps to BaseStatementRecognizer.
	private static final Map<String, Class> LANGUAGE_STATEMENT_RECOGNIZER_MAP;
	// Maps a language name to an ordered list of analyzer classes. getAnalyzerInstances builds
	// them in this order, each through a constructor taking a ScanController.
	private static final Map<String, List<Class>> ANALYZERS_MAP;
	// Maps a file extension, without the dot, to analyzer classes for web files. It also decides
	// isWebFile, since an extension counts as a web file exactly when it is a key here. These
	// classes are built with a no-argument constructor.
	private static final Map<String, List<Class>> DEFAULT_WEB_SCRIPT_ANALYZERS_MAP;
	// Runs once at class load, before any static method can be used, so the four fixed maps are
	// ready for the first call.
	static
	{
		LANGUAGE_COMMENT_RECOGNIZER_MAP = new HashMap<String, Class>();
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("c++", CppCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("c#", CsharpCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("delphi", PascalCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("html", HtmlCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("java", JavaCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("javascript", JavaScriptCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("perl", PerlCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("php", PhpCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("sql", SqlCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("vb", VbCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("vbscript", VbCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("xml", XmlCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("actionscript", JavaScriptCommentRecognizer.class);
		LANGUAGE_COMMENT_RECOGNIZER_MAP.put("objectivec", ObjectiveCCommentRecognizer.class);
                LANGUAGE_COMMENT_RECOGNIZER_MAP.put("swift2", ObjectiveCCommentRecognizer.class);

		LANGUAGE_STATEMENT_RECOGNIZER_MAP = new HashMap<String, Class>();
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("c++", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("c#", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("delphi", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("html", HtmlStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("java", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("javascript", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("perl", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("php", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("sql", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("vb", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("vbscript", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("xml", XmlStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("actionscript", BaseStatementRecognizer.class);
		LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("objectivec", BaseStatementRecognizer.class);
                LANGUAGE_STATEMENT_RECOGNIZER_MAP.put("swift2", BaseStatementRecognizer.class);

		ANALYZERS_MAP = new HashMap<String, List<Class>>();
		// Each language list holds four classes in the same order: a string analyzer, a method
		// analyzer, ImageAnalyzer and PatternAnalyzer. Only the first two vary by language.
		List<Class> list = new ArrayList<Class>();
		list.add(CppStringAnalyzer.class);
		list.add(MethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("c++", list);

		list = new ArrayList<Class>();
		list.add(CsharpStringAnalyzer.class);
		list.add(MethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("c#", list);

		list = new ArrayList<Class>();
		list.add(PascalStringAnalyzer.class);
		list.add(PascalMethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("delphi", list);

		list = new ArrayList<Class>();
		list.add(HTMLParsingStringAnalyzer.class);
		list.add(MethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("html", list);

		list = new ArrayList<Class>();
		list.add(JavaStringAnalyzer.class);
		list.add(JavaMethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("java", list);

		list = new ArrayList<Class>();
		list.add(JSLexerStringAnalyzer.class);
		list.add(JSMethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("javascript", list);

		list = new ArrayList<Class>();
		list.add(PerlStringAnalyzer.class);
		list.add(MethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("perl", list);

		list = new ArrayList<Class>();
		list.add(PhpStringAnalyzer.class);
		list.add(MethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("php", list);

		list = new ArrayList<Class>();
		list.add(SqlStringAnalyzer.class);
		list.add(MethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("sql", list);

		list = new ArrayList<Class>();
		list.add(VbStringAnalyzer.class);
		list.add(VbMethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("vb", list);

		// vbscript gets its own list object, holding the same classes as the vb list.
		list = new ArrayList<Class>();
		list.add(VbStringAnalyzer.class);
		list.add(VbMethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("vbscript", list);

		list = new ArrayList<Class>();
		list.add(XmlStringAnalyzer.class);
		list.add(MethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("xml", list);

		list = new ArrayList<Class>();
		list.add(JSLexerStringAnalyzer.class);
		list.add(JSMethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("actionscript", list);

		list = new ArrayList<Class>();
		list.add(ObjectiveCStringAnalyzer.class);
		list.add(MethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("objectivec", list);
                
                list = new ArrayList<Class>();
		list.add(Swift2StringAnalyzer.class);
		list.add(MethodAnalyzer.class);
		list.add(ImageAnalyzer.class);
		list.add(PatternAnalyzer.class);
		ANALYZERS_MAP.put("swift2", list);

		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP = new HashMap<String, List<Class>>();
		// One list object is stored under each of the following keys, so asax, ascx, asp and aspx
		// all return the same instance from getDefaultWebScriptAnalyzers.
		List<Class> list1 = new ArrayList<Class>();
		list1.add(StringAnalyzer.class);
		list1.add(MethodAnalyzer.class);
		list1.add(ImageAnalyzer.class);
		list1.add(PatternAnalyzer.class);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("asax", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("ascx", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("asp", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("aspx", list1);

		// These page and template extensions share a list built on the JavaScript string and
		// method analyzers, so their scripts are analyzed as JavaScript.
		list1 = new ArrayList<Class>();
		list1.add(JSLexerStringAnalyzer.class);
		list1.add(JSMethodAnalyzer.class);
		list1.add(ImageAnalyzer.class);
		list1.add(PatternAnalyzer.class);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("html", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("htm", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("jsp", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("jspf", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("mi", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("mas", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("tag", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("tagf", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("cshtml", list1); // Razor

		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("ejs", list1);

		// php and inc use the generic StringAnalyzer, like the ASP extensions, but in a separate
		// list object.
		list1 = new ArrayList<Class>();
		list1.add(StringAnalyzer.class);
		list1.add(MethodAnalyzer.class);
		list1.add(ImageAnalyzer.class);
		list1.add(PatternAnalyzer.class);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("php", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("inc", list1);

		list1 = new ArrayList<Class>();
		list1.add(JSLexerStringAnalyzer.class);
		list1.add(JSMethodAnalyzer.class);
		list1.add(ImageAnalyzer.class);
		list1.add(PatternAnalyzer.class);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("as", list1);
		DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.put("mxml", list1);
	}

	// Registers a language only when its name is not already present. The first registration of a
	// name wins, and later calls with the same name are ignored.
	public static void addSupportedLanguage(String language, ProgrammingLanguage obj)
	{
		if (!isSupported(language))
		{
			supportedLanguages.put(language, obj);
		}
	}

	// Rebuilds the registry from an XML document in which each direct child of the root named
	// "language" becomes one ProgrammingLanguage; other child elements are skipped. A name that
	// appears twice keeps the later element.
	public static void parse(Document document)
	{
		try
		{
			supportedLanguages = new HashMap<String, ProgrammingLanguage>();

			// getChildren returns only the direct children of the root, so language elements
			// nested deeper are not read.
			List<Element> langList = document.getRootElement().getChildren();
			for (Element item : langList)
			{
				if (item.getName().equals("language"))
				{
					ProgrammingLanguage language = new ProgrammingLanguage(item);
					supportedLanguages.put(language.getName(), language);
				}
			}
		}
		catch (Exception e)
		{
			// The exception is logged with its cause and not rethrown. Since the map was replaced
			// before reading, the registry then holds only the languages read before the failure.
			GyzrLogger.getLogger(GISupportedLanguages.class).error(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.FAILEDT_464"), e);
		}

	}

	// Unlike isSupported, a null name is an error here and is reported with its own message. An
	// unknown name raises the same exception type with the name appended.
	public static ProgrammingLanguage getProgrammingLanguage(String language)
	{
		if (language == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_465"));
		}
		ProgrammingLanguage lang = supportedLanguages.get(language);
		if (lang == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}
		return lang;
	}

	// Copies the language's resource list into a new array. The same null and unknown-name checks
	// as getProgrammingLanguage apply.
	public static String[] getResourceTypes(String language)
	{
		if (language == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_465"));
		}
		ProgrammingLanguage lang = supportedLanguages.get(language);
		if (lang == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}
		List<String> list = lang.getResources();
		return list.toArray(new String[list.size()]);
	}

	// A variant's default resource wins only when it is non-null and not blank after trimming.
	// Otherwise, including when getVariant returns null for the variant name, the language-level
	// default is returned, and that value may itself be null.
	public static String getDefaultResourceType(String language, String variant)
	{
		if (language == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_465"));
		}
		ProgrammingLanguage lang = supportedLanguages.get(language);
		if (lang == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}
		ProgrammingLanguageVariant v = lang.getVariant(variant);
		if (v != null)
		{
			String r = v.getDefaultResource();
			if (r != null && r.trim().length() > 0)
			{
				return r;
			}
		}
		String rsc = lang.getDefaultResource();
		return rsc;
	}

	// Membership uses List.contains, so the comparison is exact and case-sensitive. An unsupported
	// or null language throws.
	public static boolean isSupportedResourceType(String language, String type)
	{
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}
		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> list = lang.getResources();
		return list.contains(type);
	}

	/**
	 * Returns <code>true</code> if the specified language is supported. If
	 * <code>null</code> it will return <code>false</code>. This method is
	 * convenient for producing a general error message.
	 * 
	 * @param language
	 * @return
	 */
	public static boolean isSupported(String language)
	{
		// Checked before the lookup so that null gives false instead of reaching the map.
		if (language == null)
		{
			return false;
		}
		return supportedLanguages.containsKey(language);
	}

	/**
	 * Scanning the jscript is not supported by Global Space, so all categories
	 * of jscript elements will be set to javascript.
	 * 
	 * @param fileBlock
	 */
	public static void fixAbbreviatedLanguage(WebFileMapper fileBlock)
	{
		// Only the word jscript, in any letter case, is rewritten. Other values, including null,
		// are left unchanged.
		String language = fileBlock.getLanguage();
		if (language != null && language.equalsIgnoreCase("jscript"))
		{
			fileBlock.setLanguage(JAVASCRIPT);
		}
	}

	/**
	 * Return true if the language matches the given languages. identical, or if
	 * the two languages are C# & CSHARP. It is designed to catch trivial
	 * language name differences and logical choices.
	 * 
	 * @param firstLanguage
	 * @param secondLanguage
	 * @return
	 */
	public static boolean isSame(String firstLanguage, String secondLanguage)
	{
		// Returns true when the names differ only by case or by the aliases below: cpp for c++,
		// csharp for c#, and vb with vbscript in either order. For example, isSame("CPP", "c++")
		// rewrites the first name to c++ and then matches. isSame("jscript", "javascript") is
		// false, because jscript is not aliased here.
		if (firstLanguage == null || secondLanguage == null)
		{
			return false;
		}
		if (firstLanguage.equalsIgnoreCase(secondLanguage))
		{
			return true;
		}

		// The aliases are applied to each side independently. "cpp" against "CPP" already matched
		// above, and "cpp" against "c++" matches after this rewrite.
		if (firstLanguage.equalsIgnoreCase("cpp"))
		{
			firstLanguage = "c++";
		}
		if (secondLanguage.equalsIgnoreCase("cpp"))
		{
			secondLanguage = "c++";
		}

		if (firstLanguage.equalsIgnoreCase("csharp"))
		{
			firstLanguage = "c#";
		}
		if (secondLanguage.equalsIgnoreCase("csharp"))
		{
			secondLanguage = "c#";
		}

		if ((firstLanguage.equalsIgnoreCase("vb") && secondLanguage.equalsIgnoreCase("vbscript")) ||
				(firstLanguage.equalsIgnoreCase("vbscript") && secondLanguage.equalsIgnoreCase("vb")))
		{
			return true;
		}

		return firstLanguage.equalsIgnoreCase(secondLanguage);
	}

	// With no path, the server side gets null and the client side defaults to javascript. A web
	// file, judged by extension, gets the server-script or client-script name from the first
	// language that lists the extension with that entry set. Any other file gets the name of the
	// first language that claims its extension. Returns null when nothing matches.
	public static String getDefaultLanguage(String filePath, boolean isServerSide)
	{
		if (filePath == null)
		{
			return (isServerSide == true) ? null : JAVASCRIPT;
		}

		String ext = GIUtilities.getExtension(filePath);

		if (isWebFile(filePath))
		{
			// supportedLanguages is a HashMap, so when several languages declare the same
			// extension, which one is found first does not follow insertion order.
			for (ProgrammingLanguage lang : supportedLanguages.values())
			{
				Map<String, FileExtension> extensions = lang.getExtensions();
				if (extensions.containsKey(ext))
				{
					FileExtension extension = extensions.get(ext);
					// A language that declares the extension but has no script name for the
					// requested side is passed over, and the search continues with the other
					// languages.
					if (isServerSide)
					{
						if (extension.getServerscript() != null)
						{
							return extension.getServerscript();
						}
					}
					else
					{
						if (extension.getClientscript() != null)
						{
							return extension.getClientscript();
						}
					}
				}
			}
			return null;
		}
		else
		{
			return getLanguageByExtension(ext);
		}
	}

	// Uses the same unordered search as getDefaultLanguage and returns the name of the first
	// language whose extension map holds ext, or null.
	private static String getLanguageByExtension(String ext)
	{
		for (ProgrammingLanguage lang : supportedLanguages.values())
		{
			if (lang.getExtensions().containsKey(ext))
			{
				return lang.getName();
			}
		}
		return null;
	}

	// An extension counts as a web file only if it is an exact key in the default web analyzer
	// map, for example jsp, aspx or php. The lookup is case-sensitive on whatever
	// GIUtilities.getExtension returns.
	public static boolean isWebFile(String filePath)
	{
		String ext = GIUtilities.getExtension(filePath);
		return DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.containsKey(ext);
	}

	// Reads a flag from the configured language. Unlike isSupported, an unknown or null name
	// throws here.
	public static boolean isLocaleSensitiveMethodSupported(String language)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		return lang.isLocaleSensitive();
	}

	public static boolean isStringMethodFilterSupported(String language)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		return lang.isStringMethodFilter();
	}

	// True only when the language lists at least one string operator. A null list and an empty
	// list both give false.
	public static boolean isStringOperatorsSupported(String language)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> ops = lang.getStrOperators();
		if (ops == null || ops.size() == 0)
		{
			return false;
		}
		return true;
	}

	// True only when the statement delimiter string is non-null and non-empty.
	public static boolean isStringStatementSupported(String language)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		String delims = lang.getStatementDelims();
		if (delims == null || delims.length() == 0)
		{
			return false;
		}
		return true;
	}

	// Returns the stored list itself, or null for a language with no entry.
	public static List<Class> getAnalyzers(String language)
	{
		return ANALYZERS_MAP.get(language);
	}

	// Builds a fresh analyzer for each class, in list order, by calling its public constructor
	// that takes a ScanController. A class that lacks that constructor, or whose construction
	// throws, is logged and left out, so the result can be shorter than the configured list or
	// even empty. null means the language has no entry at all.
	@SuppressWarnings("unchecked")
	public static List<Analyzer> getAnalyzerInstances(ScanController controller, String language)
	{
		List<Class> analyzers = ANALYZERS_MAP.get(language);
		if (analyzers == null)
			return null;

		List<Analyzer> instances = new ArrayList<Analyzer>();
		for (Class clz : analyzers)
		{
			try
			{
				Constructor constructor = clz.getConstructor(new Class[] { ScanController.class });
				// The controller is the only argument, and every analyzer in the result receives
				// the same controller instance.
				Analyzer analyzer = (Analyzer) constructor.newInstance(new Object[] { controller });
				instances.add(analyzer);
			}
			catch (Exception e)
			{
				GyzrLogger.getLogger(GISupportedLanguages.class).error(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNABLET_467") + clz.getName(), e);
			}
		}
		return instances;
	}

	// Picks the list by the file's extension, so an unlisted extension gives null. The returned
	// list may be shared by several extensions.
	public static List<Class> getDefaultWebScriptAnalyzers(String filePath)
	{
		String ext = GIUtilities.getExtension(filePath);
		return DEFAULT_WEB_SCRIPT_ANALYZERS_MAP.get(ext);
	}

	// Creates each class through Class.newInstance, which needs an accessible no-argument
	// constructor. Failures are logged and skipped, as in getAnalyzerInstances.
	@SuppressWarnings("unchecked")
	public static List<Analyzer> getDefaultWebScriptAnalyzerInstances(String filePath)
	{
		List<Class> analyzers = getDefaultWebScriptAnalyzers(filePath);
		if (analyzers == null)
			return null;

		List<Analyzer> instances = new ArrayList<Analyzer>();
		for (Class clz : analyzers)
		{
			try
			{
				instances.add((Analyzer) clz.newInstance());
			}
			catch (Exception e)
			{
				GyzrLogger.getLogger(GISupportedLanguages.class).error(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNABLET_467") + clz.getName(), e);
			}
		}
		return instances;
	}

	// Delegates to the two-argument overload, passing only controller and language.
	public static List<Analyzer> getAnalyzerInstances(ScanController controller, String language, String langVariant, String filepath)
	{
		List<Analyzer> results = null;
		results = getAnalyzerInstances(controller, language);
		return results;
	}

	// A null terminator string is an error, but an empty one is returned as it is.
	public static String getStatementTerminators(String language)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		String terminators = lang.getStmtTerminators();
		if (terminators == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.LANGUAG_468") + language);
		}
		return terminators;
	}

	// Unlike getStatementTerminators, a null value is returned to the caller rather than rejected.
	public static String getStatementDelims(String language)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		String delims = lang.getStatementDelims();

		return delims;
	}

	// Compares the character as a one-character string, so a multi-character delimiter in the list
	// never matches. A language with no string delimiters throws.
	public static boolean isStringLiteralQuote(String language, char ch)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> delims = lang.getStrDelimiters();
		if (delims == null || delims.size() == 0)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.LANGUAG_469") + language);
		}
		return delims.contains(Character.toString(ch));
	}

	// Returns the first configured string delimiter, so its position in the configuration decides
	// which quote is used.
	public static String getStringLiteralQuote(String language)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> delims = lang.getStrDelimiters();
		if (delims == null || delims.size() == 0)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.LANGUAG_469") + language);
		}
		return delims.get(0);
	}

	// Runs the same test as isStringLiteralQuote over the character delimiters, with its own error
	// message when none are configured.
	public static boolean isCharLiteralQuote(String language, char ch)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> delims = lang.getCharDelimiters();
		if (delims == null || delims.size() == 0)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.LANGUAG_470") + language);
		}
		return delims.contains(Character.toString(ch));
	}

	// A language without a method call type throws instead of returning null.
	public static MethodCallType getMethodCallType(String language)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		MethodCallType type = lang.getMethodCallType();
		if (type == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.LANGUAG_471") + language);
		}
		return type;
	}

	/**
	 * Return and array of the start and end comment pattern.
	 * 
	 * @param language
	 *            the programming language
	 * @param content
	 *            the content to search
	 * @param start
	 *            the offset within the content
	 * @return an array of the start and end comment pattern, or null
	 */
	public static String[] isInlineCommentBackward(String language, String content, int start)
	{

		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		// Block comments are stored as a flat list of pairs: an opener at each even index and its
		// closer at the following odd index.
		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> blockList = lang.getBlockComments();
		if (blockList == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.LANGUAG_472") + language);
		}
		String[] block = blockList.toArray(new String[blockList.size()]);
		if (block == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.LANGUAG_472") + language);
		}

		// An empty list means the language has no block comments. That is a normal null result,
		// not an error.
		if (block.length == 0)
		{
			return null;
		}

		// All blocks are even, the ending comment is odd
		for (int i = block.length - 1; i > 0; i -= 2)
		{
			String endComment = block[i];

			// Immediately cut off any comment patterns that are too big. This
			// will help avoid any out of bounds index problems.
			if (start < endComment.length())
			{
				continue;
			}

			// Compare each characters in the comment
			boolean gotIt = true;
			// Because start is at least the closer's length, the lowest index read is start -
			// length + 1, so the loop never reads below index 1.
			for (int j = endComment.length() - 1, idx = start; j >= 0; j--, idx--)
			{
				if (content.charAt(idx) != endComment.charAt(j))
				{
					gotIt = false;
					break;
				}
			}

			// If we have a match return the array.
			if (gotIt)
			{
				// Returns the pair opener first, taking the opener from the even slot just before
				// the matched closer.
				return new String[] { block[i - 1], block[i] };
			}
		}

		return null;
	}

	// Works like isInlineCommentBackward in the other direction. It tries each opener, from first
	// pair to last, as a match that begins at start, and returns {opener, closer} for the first
	// that fits, or null.
	public static String[] isInlineCommentForward(String language, String content, int start)
	{

		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> blockList = lang.getBlockComments();
		if (blockList == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.LANGUAG_472") + language);
		}
		String[] block = blockList.toArray(new String[blockList.size()]);
		if (block == null)
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.LANGUAG_472") + language);
		}

		if (block.length == 0)
		{
			return null;
		}

		// All blocks are even, the start comments are even
		for (int i = 0; i < block.length - 1; i += 2)
		{
			String startComment = block[i];

			// Immediately cut off any comment patterns that are too big. This
			// will help avoid any out of bounds index problems.
			if (start + startComment.length() > content.length() - 1)
			{
				continue;
			}

			// Compare each characters in the comment
			boolean gotIt = true;
			for (int j = 0, idx = start; j < startComment.length(); j++, idx++)
			{
				if (content.charAt(idx) != startComment.charAt(j))
				{
					gotIt = false;
					break;
				}
			}

			// If we have a match return the array.
			if (gotIt)
			{
				// Returns the matched opener together with the closer from the next odd slot.
				return new String[] { block[i], block[i + 1] };
			}
		}
		return null;

	}

	// Return operator that the characters is in.
	public static String isStringOperatorBackward(String language, String content, int start)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		// Operators are tried from the end of the configured list, so when two could match at the
		// same place, the one listed later is returned.
		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> stringOperatorList = lang.getStrOperators();
		if (stringOperatorList == null)
		{
			return null;
		}
		String[] ops = stringOperatorList.toArray(new String[stringOperatorList.size()]);
		if (ops == null)
		{
			return null;
		}

		if (ops.length == 0)
		{
			return null;
		}

		// Each operator must end exactly at start. The result is the list entry itself, or null
		// when nothing matches or the language has no operator list.
		for (int i = ops.length - 1; i >= 0; i--)
		{
			String operator = ops[i];

			// Immediately cut off any string operator patterns that are too
			// big. This will help avoid any out of bounds index problems.
			if (start < operator.length())
			{
				continue;
			}

			// Compare each characters in the string operator
			boolean gotIt = true;
			for (int j = operator.length() - 1, idx = start; j >= 0; j--, idx--)
			{
				if (content.charAt(idx) != operator.charAt(j))
				{
					gotIt = false;
					break;
				}
			}

			// If we have a match then return the operator.
			if (gotIt)
			{
				return operator;
			}
		}

		return null;
	}

	// Return operator that the characters is in.
	public static String isStringOperatorForward(String language, String content, int start)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		// Same as isStringOperatorBackward, except that each operator must begin at start and have
		// at least one character after it. A missing list gives null rather than an exception.
		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> stringOperatorList = lang.getStrOperators();
		if (stringOperatorList == null)
		{
			return null;
		}

		String[] ops = stringOperatorList.toArray(new String[stringOperatorList.size()]);
		if (ops == null)
		{
			return null;
		}
		if (ops.length == 0)
		{
			return null;
		}

		for (int i = ops.length - 1; i >= 0; i--)
		{
			String operator = ops[i];

			// Immediately cut off any string operator patterns that are too
			// big. This will help avoid any out of bounds index problems.
			if (start + operator.length() > content.length() - 1)
			{
				continue;
			}

			// Compare each characters in the string operator
			boolean gotIt = true;
			for (int j = 0, idx = start; j < operator.length(); j++, idx++)
			{
				if (content.charAt(idx) != operator.charAt(j))
				{
					gotIt = false;
					break;
				}
			}

			// If we have a match then return the operator.
			if (gotIt)
			{
				return operator;
			}
		}

		return null;
	}

	// Return concat that the characters is forward.
	public static Boolean isConcatForward(String language, String content, int start)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		// True when any configured concatenation string begins at start with at least one
		// character after it; a missing or empty list gives false. For example, with concat "+",
		// content "a+b" and start 1, the check 1+1 <= 2 passes, so "+" is compared and matches.
		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> concatList = lang.getConcatChars();
		if (concatList == null)
		{
			return false;
		}
		String[] concatArray = concatList.toArray(new String[concatList.size()]);
		if (concatArray == null)
		{
			return false;
		}
		if (concatArray.length == 0)
		{
			return false;
		}

		for (int i = concatArray.length - 1; i >= 0; i--)
		{
			String concatStr = concatArray[i];

			// Immediately cut off any concat patterns that are too big. This
			// will help avoid any out of bounds index problems.
			if (start + concatStr.length() > content.length() - 1)
			{
				continue;
			}

			// Compare each characters in the concat
			boolean gotIt = true;
			for (int j = 0, idx = start; j < concatStr.length(); j++, idx++)
			{
				if (content.charAt(idx) != concatStr.charAt(j))
				{
					gotIt = false;
					break;
				}
			}

			// If we have a match then return true.
			if (gotIt)
			{
				return true;
			}
		}

		return false;
	}

	// Return concat that the characters idx lesser.
	public static Boolean isConcatBackward(String language, String content, int start)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		// The backward form: true when any concatenation string ends exactly at start, with start
		// at least as large as that string's length.
		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> concatList = lang.getConcatChars();
		if (concatList == null)
		{
			return false;
		}
		String[] concatArray = concatList.toArray(new String[concatList.size()]);
		if (concatArray == null)
		{
			return false;
		}

		if (concatArray.length == 0)
		{
			return false;
		}

		for (int i = concatArray.length - 1; i >= 0; i--)
		{
			String concatStr = concatArray[i];

			// Immediately cut off any concat patterns that are too
			// big. This will help avoid any out of bounds index problems.
			if (start < concatStr.length())
			{
				continue;
			}

			// Compare each characters in the concat pattern
			boolean gotIt = true;
			for (int j = concatStr.length() - 1, idx = start; j >= 0; j--, idx--)
			{
				if (content.charAt(idx) != concatStr.charAt(j))
				{
					gotIt = false;
					break;
				}
			}

			// If we have a match then return the true.
			if (gotIt)
			{
				return true;
			}
		}

		return false;
	}

	// Return concat is not an operand.
	public static Boolean isConcatAndNotOperandBackward(String language, String content, int start)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		// Like isConcatBackward, but only one-character concatenation strings are considered.
		// Because start must be at least 1, a concatenation character at index 0 is not found.
		ProgrammingLanguage lang = supportedLanguages.get(language);
		List<String> concatList = lang.getConcatChars();
		if (concatList == null)
		{
			return false;
		}
		String[] concatArray = concatList.toArray(new String[concatList.size()]);
		if (concatArray == null)
		{
			return false;
		}

		if (concatArray.length == 0)
		{
			return false;
		}

		for (int i = concatArray.length - 1; i >= 0; i--)
		{
			String concatStr = concatArray[i];

			// For example, a configured "." would be tested here while a two-character entry such
			// as ".." would be skipped.
			if (concatStr.length() != 1)
				continue;

			// Immediately cut off any concat patterns that are too
			// big. This will help avoid any out of bounds index problems.
			if (start < concatStr.length())
			{
				continue;
			}

			// Compare each characters in the concat pattern
			boolean gotIt = true;
			for (int j = concatStr.length() - 1, idx = start; j >= 0; j--, idx--)
			{
				if (content.charAt(idx) != concatStr.charAt(j))
				{
					gotIt = false;
					break;
				}
			}

			// If we have a match then return the true.
			if (gotIt)
			{
				return true;
			}
		}

		return false;
	}

	// array Initializer
	public static Boolean isArrayInitializerForward(String language, String content, int start)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		// A language has at most one array initializer string. When it is null or empty, the test
		// fails.
		ProgrammingLanguage lang = supportedLanguages.get(language);
		String arrayInitializer = lang.getArrayInitializer();

		if (arrayInitializer == null || arrayInitializer.length() == 0)
		{
			return false;
		}

		// Immediately cut off any array initializer patterns that are too
		// big. This will help avoid any out of bounds index problems.
		if (start + arrayInitializer.length() > content.length() - 1)
		{
			return false;
		}

		// Compares forward from start. The initializer must fit with at least one character after
		// it, by the same length rule as the other forward tests.
		int idx = start;
		// Compare each characters in the array Initializer
		for (int j = 0; j < arrayInitializer.length(); j++, idx++)
		{
			if (content.charAt(idx) != arrayInitializer.charAt(j))
			{
				return false;
			}
		}
		return true;
	}

	public static Boolean isArrayInitializerBackward(String language, String content, int start)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		// The backward form: the initializer must end exactly at start, and start must be at least
		// its length.
		String arrayInitializer = lang.getArrayInitializer();

		if (arrayInitializer == null)
		{
			return false;
		}

		// Immediately cut off any array initializer patterns that are too
		// big. This will help avoid any out of bounds index problems.
		if (start < arrayInitializer.length())
		{
			return false;
		}

		int idx = start;
		// Compare each characters in the array Initializer
		for (int j = arrayInitializer.length() - 1; j >= 0; j--, idx--)
		{
			if (content.charAt(idx) != arrayInitializer.charAt(j))
			{
				return false;
			}
		}

		return true;
	}

	// case
	public static Boolean isCaseStatementBackward(String language, String content, int start)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		// The keyword is always the lowercase word case, whatever the language; the language only
		// has to be supported. It is compared case-sensitively and must end at start. For example,
		// content "  case" at start 5 compares indexes 5 down to 2 and returns true.
		String caseString = "case";

		// Immediately cut off if the keyword does not fit. This will help
		// avoid any out of bounds index problems.
		if (start < caseString.length())
		{
			return false;
		}

		int idx = start;
		// Compare each characters in the case keyword
		for (int j = caseString.length() - 1; j >= 0; j--, idx--)
		{
			if (content.charAt(idx) != caseString.charAt(j))
			{
				return false;
			}
		}

		return true;
	}

	// Needs no language. It checks whether the given closing delimiter, such as the string
	// returned by isArrayOpen, begins at start with at least one character after it.
	public static Boolean isArrayClose(String content, int start, String arrayCloseString)
	{
		if (arrayCloseString == null)
		{
			return false;
		}

		if (start + arrayCloseString.length() > content.length() - 1)
		{
			return false;
		}

		int idx = start;
		// Compare each characters in the array close string
		for (int j = 0; j < arrayCloseString.length(); j++, idx++)
		{
			if (content.charAt(idx) != arrayCloseString.charAt(j))
			{
				return false;
			}
		}

		return true;
	}

	// Returns the arrayCloseString that compares with the content
	public static String isArrayOpen(String language, String content, int start)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		ProgrammingLanguage lang = supportedLanguages.get(language);
		// Array index delimiters are stored in pairs, like block comments: an opener at an even
		// index and its closer right after it.
		List<String> indexList = lang.getArrayIndexDelimiters();
		if (indexList == null)
		{
			return null;
		}
		String[] index = indexList.toArray(new String[indexList.size()]);
		if (index == null)
		{
			return null;
		}

		if (index.length == 0)
		{
			return null;
		}

		// Opening delimiters are at even positions, closing ones at odd
		for (int i = 0; i < index.length - 1; i += 2)
		{
			// Openers are tried from first pair to last, each matched backward so that its last
			// character sits at start. For example, with the pair {"[", "]"}, content "a[0]" and
			// start 1, "[" matches and "]" is returned for the caller to look for with
			// isArrayClose.
			String startIndex = index[i];

			// Immediately cut off any delimiter patterns that are too big. This
			// will help avoid any out of bounds index problems.
			if (start < startIndex.length())
			{
				continue;
			}

			// Compare each characters in the delimiter
			boolean gotIt = true;
			for (int j = startIndex.length() - 1, idx = start; j >= 0; j--, idx--)
			{
				if (content.charAt(idx) != startIndex.charAt(j))
				{
					gotIt = false;
					break;
				}
			}

			// If we have a match return the closing delimiter.
			if (gotIt)
			{
				// Returns a new String copy of the closer rather than the list entry itself.
				return new String(index[i + 1]);
			}
		}

		return null;
	}

	/**
	 * Return a new instance of a comment recognizer for the specified language,
	 * or <code>null</code> if there is no recognizer for the language.
	 * 
	 * @param language
	 * @return a comment recognizer, or null
	 */
	public static ICommentRecognizer getCommentRecognizerInstance(String language)
	{
		// Each call creates a new recognizer through the class's no-argument constructor. A
		// language without an entry, or a construction that fails (and is logged), gives null.
		Class clazz = LANGUAGE_COMMENT_RECOGNIZER_MAP.get(language);
		if (clazz == null)
			return null;

		try
		{
			return (ICommentRecognizer) clazz.newInstance();
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(GISupportedLanguages.class).error(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNABLET_473") + clazz.getName(), e);
			return null;
		}
	}

	/**
	 * Return a new instance of a statement recognizer for the specified
	 * language, or <code>null</code> if there is no recognizer for the
	 * language.
	 * 
	 * @param language
	 * @return a statement recognizer, or null
	 */
	public static IStatementRecognizer getStatementRecognizerInstance(String language)
	{
		// Follows the same pattern as getCommentRecognizerInstance but reads the statement
		// recognizer map.
		Class clazz = LANGUAGE_STATEMENT_RECOGNIZER_MAP.get(language);
		if (clazz == null)
			return null;

		try
		{
			return (IStatementRecognizer) clazz.newInstance();
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(GISupportedLanguages.class).error(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNABLET_474") + clazz.getName(), e);
			return null;
		}
	}

	// Throws for an unsupported name. The returned value may be null if the language sets no
	// default resource.
	public static String getDefaultResource(String language)
	{
		// precondition
		if (!isSupported(language))
		{
			throw new IllegalArgumentException(CoreMessages.getString("com.talmerel.scanner.resources.GISupportedLanguages.UNSUPPO_466") + language);
		}

		return supportedLanguages.get(language).getDefaultResource();
	}

	// Falls back to getDefaultLanguage when the language is unknown or does not list the file's
	// extension. When it does list it, the extension's server-script or client-script name is
	// used, and a null or blank name falls back to the given language itself. For example, for
	// language php and an extension entry with no client script, a client-side call returns php.
	public static String getScriptLanguage(String filePath, String language, boolean isServerScript)
	{
		ProgrammingLanguage lang = isSupported(language) ? supportedLanguages.get(language) : null;
		if (lang == null)
		{
			return getDefaultLanguage(filePath, isServerScript);
		}

		String ext = GIUtilities.getExtension(filePath);
		FileExtension extension = lang.getExtensions().get(ext);
		if (extension == null)
		{
			return getDefaultLanguage(filePath, isServerScript);
		}

		// isServerScript selects which of the extension's two script names is read.
		String extLanguage = isServerScript ? extension.getServerscript() : extension.getClientscript();
		if (extLanguage == null || extLanguage.trim().length() == 0)
		{
			extLanguage = language;
		}

		return extLanguage;
	}

	// The names come from the ProgrammingLanguage objects, not from the map keys. Their order
	// follows HashMap iteration, which is not fixed.
	public static String[] getLanguages()
	{
		List<String> languages = new ArrayList<String>();
		for (ProgrammingLanguage lang : supportedLanguages.values())
		{
			languages.add(lang.getName());
		}
		return languages.toArray(new String[languages.size()]);
	}

}
