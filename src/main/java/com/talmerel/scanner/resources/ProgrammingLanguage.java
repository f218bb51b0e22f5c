package com.talmerel.scanner.resources;

import com.talmerel.scanner.util.FileExtensionData;
import com.talmerel.scanner.util.GIUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * A small class for containing the configuration data of a specific programming language.
 */
public class ProgrammingLanguage {
  /**
   * When a language has variants and hasgeneric is true, this name is stored with a null value.
   * getVariant then returns null for it just as for an unknown name, so use containsKey to tell
   * the two apart.
   */
  public static final String GENERIC_PROGRAMMING_LANGUAGE_VARIANT = "Generic";
  private String name;
  private String description;
  private boolean hasGeneric;
  private boolean stringMethodFilter;
  private boolean localeSensitive;
  private String stmtTerminators;
  private List<String> strDelimiters;
  private List<String> charDelimiters;
  private List<String> lineComments;
  private List<String> blockComments;
  private MethodCallType methodCallType;
  private String defaultResource;
  private List<String> resources;
  private List<String> strOperators;
  private List<String> concatChars;
  private List<String> arrayIndexDelimiters;
  private String arrayInitializer;
  private boolean useAlternateRetrieval;
  private boolean clientscript;
  private boolean serverscript;
  private String statementDelims;
  private Map<String, FileExtension> extensions;
  private Map<String, ProgrammingLanguageVariant> variants;
 
  /**
   * Constructor to create Programming Language Java object from an XML element.
   * 
   * @param item
   *          language element from the scanner configuration
   */
  public ProgrammingLanguage(Element item) {
    this.name = item.getAttributeValue("name"); //$NON-NLS-1$
    this.description = GIUtilities.decode(item.getAttributeValue("desc")); //$NON-NLS-1$
    // Every list attribute read through StringTokenizer must be present, because a null string
    // makes the tokenizer throw NullPointerException. An empty value gives an empty list. Tokens
    // are not trimmed and empty ones are skipped, so "a,,b" yields two entries and " b" keeps its
    // leading space.
    StringTokenizer tok = new StringTokenizer(item
        .getAttributeValue("blockcomment"), ","); //$NON-NLS-1$ //$NON-NLS-2$
    this.blockComments = new ArrayList<String>();
    while (tok.hasMoreTokens()) {
      blockComments.add(tok.nextToken());
    }
    this.charDelimiters = new ArrayList<String>();
    tok = new StringTokenizer(item.getAttributeValue("chardelimiter"), ","); //$NON-NLS-1$ //$NON-NLS-2$
    while (tok.hasMoreTokens()) {
      charDelimiters.add(tok.nextToken());
    }
    // Boolean.valueOf is true only for "true" in any letter case. A missing or different value
    // becomes false.
    this.clientscript = Boolean.valueOf(item.getAttributeValue("clientscript")); //$NON-NLS-1$
    this.serverscript = Boolean.valueOf(item.getAttributeValue("serverscript")); //$NON-NLS-1$
    this.defaultResource = item.getAttributeValue("defresource"); //$NON-NLS-1$
    this.lineComments = new ArrayList<String>();
    tok = new StringTokenizer(item.getAttributeValue("linecomment"), ","); //$NON-NLS-1$ //$NON-NLS-2$
    while (tok.hasMoreTokens()) {
      lineComments.add(tok.nextToken());
    }
    this.localeSensitive = Boolean.valueOf(item
        .getAttributeValue("localesensitive")); //$NON-NLS-1$
    this.hasGeneric = Boolean.valueOf(item.getAttributeValue("hasgeneric")); //$NON-NLS-1$
    this.stringMethodFilter = Boolean.valueOf(
        item.getAttributeValue("stringmethodfilter"));
    String value = item.getAttributeValue("methodcall");
    this.methodCallType = MethodCallType.getEnum(value);
    this.resources = new ArrayList<String>();
    tok = new StringTokenizer(item.getAttributeValue("resources"), ","); //$NON-NLS-1$ //$NON-NLS-2$
    while (tok.hasMoreTokens()) {
      resources.add(tok.nextToken());
    }
    // These string attributes are kept exactly as read and are null when absent.
    this.stmtTerminators = item.getAttributeValue("stmterminator"); //$NON-NLS-1$
    this.statementDelims = item.getAttributeValue("statementdelims"); //$NON-NLS-1$

    this.strDelimiters = new ArrayList<String>();
    tok = new StringTokenizer(item.getAttributeValue("strdelimiter"), ","); //$NON-NLS-1$ //$NON-NLS-2$
    while (tok.hasMoreTokens()) {
      strDelimiters.add(tok.nextToken());
    }

    this.strOperators = new ArrayList<String>();
    tok = new StringTokenizer(item.getAttributeValue("strops"), ","); //$NON-NLS-1$ //$NON-NLS-2$
    while (tok.hasMoreTokens()) {
      strOperators.add(tok.nextToken());
    }

    this.concatChars = new ArrayList<String>();
    tok = new StringTokenizer(item.getAttributeValue("concatchars"), ","); //$NON-NLS-1$ //$NON-NLS-2$
    while (tok.hasMoreTokens()) {
      concatChars.add(tok.nextToken());
    }
    
    this.arrayIndexDelimiters = new ArrayList<String>();
    tok = new StringTokenizer(item.getAttributeValue("arrayindexdelimiter"), ","); //$NON-NLS-1$ //$NON-NLS-2$
    while (tok.hasMoreTokens()) {
      arrayIndexDelimiters.add(tok.nextToken());
    }
    
    this.arrayInitializer = item.getAttributeValue("arrayinitializer"); //$NON-NLS-1$
    
    this.useAlternateRetrieval = Boolean.valueOf(item
        .getAttributeValue("usealt")); //$NON-NLS-1$

    // extensions
    this.extensions = new HashMap<String, FileExtension>();
    // The extensions and variants child elements must exist, or getChild returns null and this
    // line throws. Only children with the expected element name are used.
    List<Element> extensionList = item.getChild("extensions").getChildren();
    for (Element extension: extensionList) {
      if (extension.getName().equals("extension")) {
        FileExtension fileExtension = new FileExtension(extension);
        // A repeated extension replaces the one read before it.
        this.extensions.put(fileExtension.getExtension(), fileExtension);
      }
    }
    
    // variants
    this.variants = new HashMap<String, ProgrammingLanguageVariant>();
    List<Element> variantList = item.getChild("variants").getChildren();
    for (Element variant : variantList) {
      if (variant.getName().equals("variant")) {
        ProgrammingLanguageVariant programmingLanguageVariant = new ProgrammingLanguageVariant(variant);
        variants.put(programmingLanguageVariant.getName(), programmingLanguageVariant);
      }
    }
    // The Generic entry is added last, so a declared variant with that name is overwritten by the
    // null placeholder.
    if (variants.size() > 0 && hasGeneric) {
      variants.put(GENERIC_PROGRAMMING_LANGUAGE_VARIANT, null);
    }

  }
  
  /**
   * Basic constructor for Programming Language Java object.
   */
  public ProgrammingLanguage() {
  }
  
  /**
   * Getter method for Name.
   * 
   * @return name
   */
  public String getName() {
    return name;
  }

  /**
   * Getter method for Description.
   * 
   * @return Description
   */
  public String getDescription() {
    return description;
  }

  /**
   * Getter method for Locale Sensitive.
   * 
   * @return Locale Sensitive
   */
  public boolean isLocaleSensitive() {
    return localeSensitive;
  }

  /**
   * Getter method for Statement Terminators.
   * 
   * @return Statement Terminators
   */
  public String getStmtTerminators() {
    return stmtTerminators;
  }

  /**
   * Getter method for Statement Delimiters
   * @return Statement Delimiters
   */
  public String getStatementDelims() {
    return statementDelims;
  }

  /**
   * Getter method for String Delimiters.
   * 
   * @return String Delimiters
   */
  public List<String> getStrDelimiters() {
    // Returns the stored list itself, so changes made by a caller affect this language.
    return strDelimiters;
  }

  /**
   * Getter method for String Operators.
   * 
   * @return String Operators
   */
  public List<String> getStrOperators() {
    return strOperators;
  }

  /**
   * Getter method for Concat Characters.
   * 
   * @return Concat Characters
   */
  public List<String> getConcatChars() {
    return concatChars;
  }

  /**
   * Getter method for Array Index Delimiters.
   * 
   * @return Array Index Delimiters
   */
  public List<String> getArrayIndexDelimiters() {
    return arrayIndexDelimiters;
  }
  
  /**
   * Getter method for Array Initializer.
   * 
   * @return Array Initializer
   */
  public String getArrayInitializer() {
    return arrayInitializer;
  }
  
  /**
   * Getter for Character Delimiters.
   * 
   * @return Character Delimiters
   */
  public List<String> getCharDelimiters() {
    return charDelimiters;
  }

  /**
   * Getter method for Line Comments.
   * 
   * @return Line comments
   */
  public List<String> getLineComments() {
    return lineComments;
  }

  /**
   * Getter method for Block Comments.
   * 
   * @return Block Comments
   */
  public List<String> getBlockComments() {
    return blockComments;
  }

  /**
   * Getter method for Method Call Type.
   * 
   * @return Method call
   */
  public MethodCallType getMethodCallType() {
    return methodCallType;
  }

  /**
   * Getter method for default Resource.
   * 
   * @return Default Resource
   */
  public String getDefaultResource() {
    return defaultResource;
  }

  /**
   * Getter method for Resources.
   * 
   * @return Resources
   */
  public List<String> getResources() {
    return resources;
  }

  /**
   * Getter method for Use alternate retrieval.
   * 
   * @return Use alternative retrieval
   */
  public boolean isUseAlternateRetrieval() {
    return useAlternateRetrieval;
  }

  /**
   * Getter for Clientscript.
   * 
   * @return Clientscript
   */
  public boolean isClientscript() {
    return clientscript;
  }

  /**
   * Getter for Serverscript.
   * 
   * @return Serverscript
   */
  public boolean isServerscript() {
    return serverscript;
  }

  /**
   * Getter method for File Extensions.
   *
   * @return File Extension
   */
  public Map<String, FileExtension> getExtensions() {
    return extensions;
  }

  /**
   * Getter method for Variants.
   *
   * @return Variants
   */
  public Map<String, ProgrammingLanguageVariant> getVariants() {
    return variants;
  }

  /**
   * Getter for singular variant.
   * @param variant String
   * @return Programming Language Variant
   */
  public ProgrammingLanguageVariant getVariant(String variant) {
    // Both null cases return null instead of throwing.
    if (variants == null || variant == null) {
      return null;
    }
    if (variants.containsKey(variant)) {
      return variants.get(variant);
    }
    return null;
  }
  
  /**
   * Getter for Has Generic.
   *
   * @return Has Generic
   */
  public boolean isHasGeneric() {
    return hasGeneric;
  }


  /**
   * Getter for String Method Filter.
   * @return String Method Filter
   */
  public boolean isStringMethodFilter() {
    return stringMethodFilter;
  }

  /**
   * Getter for Start Block Comments.
   *
   * @return Start Block Comments
   */
  public List<String> getStartBlockComments() {
    // blockComments must be set first; after the no-arg constructor it stays null until
    // setBlockComments is called. With an odd count the last start has no matching end.
    List<String> starts = new ArrayList<String>();
    for (int i = 0; i < blockComments.size(); i += 2) {
      starts.add(blockComments.get(i));
    }
    return starts;
  }

  /**
   * Getter for End Block Comment.
   *
   * @return End Block Comment
   */
  public List<String> getEndBlockComment() {
    List<String> ends = new ArrayList<String>();
    if (blockComments.size() == 0) {
      return ends;
    }

    // Odd indexes hold the ends. For example, three entries give two starts and one end.
    for (int i = 1; i < blockComments.size(); i += 2) {
      ends.add(blockComments.get(i));
    }
    return ends;
  }

  /**
   * Getter for Start Array Index Delimiters.
   *
   * @return Start Index Delimiters
   */
  public List<String> getStartArrayIndexDelimiters() {
    List<String> starts = new ArrayList<String>();
    // Uses the same pairing as block comments, and arrayIndexDelimiters must be set first.
    for (int i = 0; i < arrayIndexDelimiters.size(); i += 2) {
      starts.add(arrayIndexDelimiters.get(i));
    }
    return starts;
  }

  /**
   * Getter method for End Array Index Delimiters.
   *
   * @return End Index Delimiters
   */
  public List<String> getEndArrayIndexDelimiters() {
    List<String> ends = new ArrayList<String>();
    if (arrayIndexDelimiters.size() == 0) {
      return ends;
    }

    for (int i = 1; i < arrayIndexDelimiters.size(); i += 2) {
      ends.add(arrayIndexDelimiters.get(i));
    }
    return ends;
  }


  /**
   * Setter method for Name.
   *
   * @param name String to set Name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Setter method for Description.
   *
   * @param description String to set Description
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Setter method for Locale Sensitive.
   *
   * @param localeSensitive Boolean to set Locale Sensitive
   */
  public void setLocaleSensitive(boolean localeSensitive) {
    this.localeSensitive = localeSensitive;
  }

  /**
   * Setter method for Statement Terminators.
   *
   * @param stmtTerminators String to set Statement Terminators
   */
  public void setStmtTerminators(String stmtTerminators) {
    this.stmtTerminators = stmtTerminators;
  }

  /**
   * Setter method for Statement Delimiters.
   * @param statementDelims String to set Statement Delimiters
   */
  public void setStatementDelims(String statementDelims) {
    this.statementDelims = statementDelims;
  }

  /**
   * Setter method for String Delimiters.
   *
   * @param list List of String objects
   */
  public void setStrDelimiters(List<String> list) {
    // Stores the given list itself rather than a copy.
    this.strDelimiters = list;
  }

  /**
   * Setter method for String Operators.
   *
   * @param list List of String objects
   */
  public void setStrOperators(List<String> list) {
    this.strOperators = list;
  }

  /**
   * Setter method for Concatentation Characters.
   *
   * @param list List of String objects
   */
  public void setConcatChars(List<String> list) {
    this.concatChars = list;
  }
  
  /**
   * Setter method for Array Index Delimiters.
   *
   * @param list List of String objects
   */
  public void setArrayIndexDelimiters(List<String> list) {
    this.arrayIndexDelimiters = list;
  }
  
  /**
   * Setter method for Array Initializer.
   *
   * @param arrayInitializer String to set Array Initializer
   */
  public void setArrayInitializer(String arrayInitializer) {
    this.arrayInitializer = arrayInitializer;
  }

  /**
   * Setter method for Character Delimiters.
   *
   * @param list List of String objects
   */
  public void setCharDelimiters(List<String> list) {
    this.charDelimiters = list;
  }

  /**
   * Setter method for Line Comments.
   *
   * @param list List of String objects
   */
  public void setLineComments(List<String> list) {
    this.lineComments = list;
  }

  /**
   * Setter method for Block Comments.
   *
   * @param list List of String objects
   */
  public void setBlockComments(List<String> list) {
    this.blockComments = list;
  }

  /**
   * Setter for Method Call Type.
   *
   * @param methodCallType Method Call Type to set
   */
  public void setMethodCallType(MethodCallType methodCallType) {
    this.methodCallType = methodCallType;
  }

  /**
   * Setter for Default Resource.
   *
   * @param defaultResource String to set Default Resource
   */
  public void setDefaultResource(String defaultResource) {
    this.defaultResource = defaultResource;
  }

  /**
   * Setter for Resources.
   *
   * @param list List of String objects
   */
  public void setResources(List<String> list) {
    this.resources = list;
  }

  /**
   * Setter for using Alternate Retrieval.
   *
   * @param useAlternateRetrieval Boolean to set Use Alternate Retrieval
   */
  public void setUseAlternateRetrieval(boolean useAlternateRetrieval) {
    this.useAlternateRetrieval = useAlternateRetrieval;
  }

  /**
   * Setter for Client Script use.
   *
   * @param clientscript Boolean to set Client Script
   */
  public void setClientscript(boolean clientscript) {
    this.clientscript = clientscript;
  }

  /**
   * Setter for Server Script use.
   *
   * @param serverscript Boolean to set Server Script
   */
  public void setServerscript(boolean serverscript) {
    this.serverscript = serverscript;
  }

  /**
   * Setter method for Has Generic.
   *
   * @param hasGeneric Boolean
   */
  public void setHasGeneric(boolean hasGeneric) {
    this.hasGeneric = hasGeneric;
  }

  /**
   * Setter method for String Method Filter.
   * @param stringMethodFilter Boolean
   */
  public void setStringMethodFilter(boolean stringMethodFilter) {
    this.stringMethodFilter = stringMethodFilter;
  }

  /**
   * Setter method for File Extensions
   * 
   * @param list the file extension data
   */
  public void setExtensions(List<FileExtensionData> list) {
    // A null list leaves the current map untouched. Any other list replaces the map entirely, so
    // extensions missing from the list are dropped.
    if (list == null) {
      return;
    }
    
    extensions = new HashMap<String, FileExtension>();
    for (FileExtensionData d : list) {
      FileExtension fex = new FileExtension(d.getExtension(), d.getDescription(), 
        d.getClientscript(), d.getServerscript());
      // When two entries share an extension, the later one wins.
      extensions.put(fex.getExtension(), fex);
    }
  }
}
