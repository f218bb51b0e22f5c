package com.talmerel.scanner.resources;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.resources.codegenerators.JavaCodeGenerator;
import com.talmerel.scanner.resources.codegenerators.JavaHTMLCodeGenerator;
import com.talmerel.scanner.resources.codegenerators.StandardCodeGenerator;
import com.talmerel.scanner.resources.codegenerators.StandardHtmlCodeGenerator;
import com.talmerel.scanner.resources.files.PropertiesFile;
import com.talmerel.scanner.resources.files.ResourceFile;
import com.talmerel.scanner.resources.files.ResourceFileAttributes;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable.GObservableReportStatus;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorRecognizer;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.TemplateFileSubstitution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Contains resource bundle (.properties) specific methods used by the Scanner Library.
 **/
public class PropertiesResource extends GIResource
{
	private Logger logger = GyzrLogger.getLogger(getClass());

	private static final String PROPERTIES_STRING_RETRIEVAL_TEMPLATE_FILE = "PropertiesResourceStringManagerTemplate.java";
	private static final String PROPERTIES_STRING_RETRIEVAL_WITH_SOURCE_FILE_TEMPLATE_FILE = "PropertiesResourceStringManagerWithSourceFileTemplate.java";

	/**
	 * MULTILINE makes ^ and $ match at each line, and find() takes the first package declaration
	 * in the file.
	 */
	private Pattern m_packagePattern = Pattern.compile("^\\s*package\\s+(.+);\\s*$", Pattern.MULTILINE);
	private Pattern m_importJavaPattern = Pattern.compile("^\\s*import\\s+(.+);\\s*$", Pattern.MULTILINE);
	/**
	 * This matches a JSP page import directive with a single quoted value on a line of its own.
	 */
	private Pattern m_importHtmlPattern = Pattern.compile("^\\s*<%@\\s*page\\s*import\\s*=\\s*\"(.+)\"\\s*%>\\s*$", Pattern.MULTILINE);
	private Pattern m_importJavascriptPattern = Pattern.compile("^\\s*import\\s+(.+);\\s*$", Pattern.MULTILINE);

	/**
	 * The constructor maps each project language to the generator that writes its retrieval call.
	 * javascript shares the Java generator, and "html" is replaced again on each externalizeString
	 * call.
	 */
	public PropertiesResource()
	{
		m_codeGenerators.put("c++", new StandardCodeGenerator());
		m_codeGenerators.put("c#", new StandardCodeGenerator());
		m_codeGenerators.put("delphi", new StandardCodeGenerator());
		m_codeGenerators.put("html", new StandardHtmlCodeGenerator());
		m_codeGenerators.put("java", new JavaCodeGenerator());
		m_codeGenerators.put("javascript", new JavaCodeGenerator());
		m_codeGenerators.put("perl", new StandardCodeGenerator());
		m_codeGenerators.put("php", new StandardCodeGenerator());
		m_codeGenerators.put("sql", new StandardCodeGenerator());
		m_codeGenerators.put("vb", new StandardCodeGenerator());
		m_codeGenerators.put("vbscript", new StandardCodeGenerator());
		m_codeGenerators.put("xml", new StandardCodeGenerator());
		m_codeGenerators.put("actionscript", new StandardCodeGenerator());
	}

	/**
	 * Moves text into the properties file
	 * 
	 * @return the line of codes used to replace the text in the source file
	 * 
	 **/
	@Override
	public String externalizeString(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs)
	{
		// The path is normalized first, so keys and the resource file path resolve the same way
		// whatever separators the caller used.
		GIResourceKey keyEntry = getKey(scanConfig, theString, GIUtilities.normalizePath(fileName), lineNum, attrs);

		return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
	}

	/**
	 * Moves text into the properties file
	 * 
	 * @return the line of codes used to replace the text in the source file
	 * 
	 **/
	@Override
	public String externalizeString(ScanConfiguration scanConfig, GIResourceKey keyEntry, boolean insideBlock, ResourceFileAttributes attrs)
	{
		if (scanConfig.getTagLibrary() != null)
		{
			try
			{
				// The "html" generator is replaced on every call. A configured tag library wins;
				// otherwise JavaHTMLCodeGenerator replaces the generator set in the constructor,
				// so that one stays in effect for later calls too.
				m_codeGenerators.put("html", scanConfig.getTagLibrary());
			}
			catch (Exception e)
			{
				logger.error(CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.UNABLET_484"));
				GIResourceController.getInstance().setStatus(GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.UNABLET_484"), e);
			}
		}
		else
		{
			m_codeGenerators.put("html", new JavaHTMLCodeGenerator());
		}

		String replacementText = "";

		// In append mode, a shared string adds no entry at all, and a new one is appended instead
		// of added.
		boolean append = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);

		PropertiesFile propFile = new PropertiesFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);

		if (keyEntry.isShared())
		{
			if (!append)
			{
				propFile.addSharedEntry(new GIResourceEntry(keyEntry.getKey(), keyEntry.getValue(),
						keyEntry.getFileName(), keyEntry.getLineNum()), false);
			}
		}
		else
		{
			GIResourceEntry entry = new GIResourceEntry(keyEntry.getKey(), keyEntry.getValue(),
					keyEntry.getFileName(), keyEntry.getLineNum());
			if (append)
			{
				propFile.appendEntry(entry);
			}
			else
			{
				propFile.addNewEntry(entry);
			}
		}

		try
		{
			replacementText = generateReplacementText(scanConfig, keyEntry.getKey(), keyEntry.getFileName(), insideBlock, keyEntry.getValue());

			//only write the file if there was a replacementText
			if (replacementText != null)
			{
				// Entries were only added to the in-memory file above. When the replacement text
				// is null, they are dropped rather than written.
				propFile.writeFile();
			}
		}
		catch (Exception e)
		{
			logger.error(CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.PROPERT_485"), e);
			GIResourceController.getInstance().setStatus(GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.PROPERT_485"), e);
		}

		// If generating the text throws, this is still "". If only the write throws, the generated
		// text is returned even though the resource file was not updated.
		return replacementText;
	}

	/**
	 * Pseudolocalizes the given resource file
	 * 
	 * @param scanConfig
	 *            the scan configuration
	 * @param pl
	 *            the pseudolocalizer class
	 * @param resourceFile
	 *            the resource file
	 * @param attrs
	 *            the resource file attributes
	 * @throws IOException
	 **/
	@Override
	public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile, String headerFile, String includeFile, ResourceFileAttributes attrs) throws IOException
	{
		PropertiesFile propFile = new PropertiesFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), resourceFile, attrs);
		// The resource file is rewritten in place with pseudolocalized values.
		propFile.pseudolocalize(pl);
		propFile.writeFile();
	}

	/**
	 * Includes the import for the generated class that is used to get the string
	 * 
	 * @return the change made to the source file
	 */
	@Override
	public GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile, String sourceFileName, ResourceFileAttributes attrs)
	{
		GIResourceChange result = new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
		String lang = scanConfig.getProjectProgrammingLanguage();
		// Only java and html projects that use a retrieval class go on. Every other case,
		// javascript included, gets back the unchanged source wrapped in the result.
		if (!(lang.equals("javascript") || lang.equals("java") || lang.equals("html"))
			|| scanConfig.getProjectProgrammingLanguage().equals("javascript")
			|| !scanConfig.getUseRetrievalClass())
			return result;

		String retrievalClass = getRetreivalClass(scanConfig, sourceFileName);
		String packageName = scanConfig.getStringRetrievalPackage();

		StringBuilder sourceBuffer = new StringBuilder(new String(sourceFile));

		// Find the package of the source file
		Matcher packageMatcher = m_packagePattern.matcher(sourceBuffer);
		String sourcePackage = null;
		// This is a character offset into the buffer, not a line number. It stays 0 when there is
		// no package declaration, so the import then goes at the very top.
		int startLine = 0;
		if (packageMatcher.find())
		{
			sourcePackage = packageMatcher.group(1);
			startLine = packageMatcher.end();
		}
		else
			sourcePackage = "";

		// If package isn't specified, then it goes into the same package as the source file.
		if (packageName == null || packageName.trim().length() == 0)
			packageName = sourcePackage;

		// Only add the package dependence if the project is frequency or the package is specified and is different than the source file.
		if (scanConfig.isProjectFrequency() || ((packageName.trim().length() > 0) && !sourcePackage.equals(packageName)))
		{
			// See if the retrieval class is already imported into the source file.
			String packageClass = packageName + "." + retrievalClass;
			Matcher importMatcher = null;
			if (scanConfig.getProjectProgrammingLanguage().equals("java"))
			{
				if (GISupportedLanguages.isWebFile(sourceFileName))
					importMatcher = m_importHtmlPattern.matcher(sourceBuffer);
				else
					importMatcher = m_importJavaPattern.matcher(sourceBuffer);
			}
			else if (scanConfig.getProjectProgrammingLanguage().equals("html"))
				importMatcher = m_importHtmlPattern.matcher(sourceBuffer);
			else if (scanConfig.getProjectProgrammingLanguage().equals("javascript"))
				importMatcher = m_importJavascriptPattern.matcher(sourceBuffer);

			boolean hasImport = false;
			if (importMatcher != null)
			{
				while (importMatcher.find())
				{
					// Only an exact match counts as already imported, so a wildcard import of the
					// same package does not stop a second, explicit import from being added.
					if (importMatcher.group(1).equals(packageClass))
					{
						hasImport = true;
						break;
					}
					// Each import passed moves the insertion offset to that import's end, so a new
					// import lands after the last one before any match, or after the package
					// declaration if there are no imports.
					startLine = importMatcher.end();
				}
			}
			if (!hasImport)
			{
				// The new line uses the source file's own separator, so its line endings stay
				// consistent.
				String sourceFileLineSeparator = LineSeparatorRecognizer.getStringLineSep(sourceBuffer.toString());

				int lineChange = 0;
				String packageLine = null;
				if (scanConfig.getProjectProgrammingLanguage().equals("java"))
				{
					if (GISupportedLanguages.isWebFile(sourceFileName))
						packageLine = "<%@ page import=\"" + packageClass + "\" %>" + sourceFileLineSeparator;
					else
						packageLine = "import " + packageClass + ";" + sourceFileLineSeparator;
					lineChange++;
				}
				else if (scanConfig.getProjectProgrammingLanguage().equals("html"))
				{
					packageLine = "<%@ page import=\"" + packageClass + "\" %>" + sourceFileLineSeparator;
					lineChange++;
				}
				else if (scanConfig.getProjectProgrammingLanguage().equals("javascript"))
				{
					if (GISupportedLanguages.isWebFile(sourceFileName))
						packageLine = "<%@ page import=\"" + packageClass + "\" %>" + sourceFileLineSeparator;
					else
						packageLine = "<%@ page import=\"" + packageClass + "\" %>" + sourceFileLineSeparator;
					lineChange++;
				}

				if (packageLine != null)
				{
					//Put the line at the top of the source file for javascript, html or web files
					if (lang.equals("javascript") || lang.equals("html")
						|| GISupportedLanguages.isWebFile(sourceFileName))
					{
						// Web and html files get the import at offset 0, since package and import
						// positions found in them don't mark a valid place for a page directive.
						startLine = 0;
					}

					sourceBuffer.insert(startLine, packageLine);

					// lineChange is 1 here, since exactly one line is inserted at startLine.
					result.setOffset(startLine, lineChange);
					result.setReplacementString(packageLine);
					result.setChanged(true);
				}
			}
		}

		// See if code generator already exists in proper package directory
		String packagePath = packageToPath(scanConfig, sourceFileName, packageName);
		String fileName = packagePath + retrievalClass + ".java";
		File f = new File(fileName);
		// An existing retrieval class is never overwritten, so template changes reach only newly
		// created classes.
		if (!f.exists())
		{
			createRetrievalClassSource(scanConfig, f, retrievalClass, packageName, sourceFileName, scanConfig.getStringRetrievalMethod());
		}

		char[] newRcChars = new char[sourceBuffer.length()];
		sourceBuffer.getChars(0, sourceBuffer.length(), newRcChars, 0);
		result.setSourceFileContent(newRcChars);

		return result;
	}

	/**
	 * Converts the given fileName to a directory that corresponds to the given packageName
	 * 
	 * @param scanConfig
	 * @param fileName
	 * @param packageName
	 * @return the directory path, ending with a separator
	 */
	private String packageToPath(ScanConfiguration scanConfig, String fileName, String packageName)
	{
		boolean isJava = scanConfig.getProjectProgrammingLanguage().equals("java");
		String filePath = "";
		File f = new File(fileName);
		if (f.getParent() != null)
		{
			filePath = f.getParent();
		}

		// For frequency projects, non-java output goes next to the resource file
		if (scanConfig.isProjectFrequency())
		{
			if (isJava == false)
			{
				// A resource path that is not an existing file is treated as the output directory
				// itself.
				File rfile = new File(scanConfig.getResourceFilePathValue());
				if (rfile.isFile())
				{
					filePath = rfile.getParent();
					return filePath + File.separator;
				}
				else
				{
					filePath = rfile.getAbsolutePath();
					return filePath + File.separator;
				}
			}
			String path = getPathFromPackageName(filePath, packageName);
			if (path != null)
			{
				return path;
			}
			return filePath + File.separator;
		}

		// See if the file path needs to be adjusted to match the package
		if (packageName != null && !packageName.isEmpty())
		{
			String path = getPathFromPackageName(filePath, packageName);
			if (path != null)
			{
				return path;
			}
			else
			{
				return filePath + File.separator;
			}
		}
		else
		{
			return filePath + File.separator;
		}
	}

	/**
	 * Gets the correct path from the package name and file path if it exists
	 * 
	 * @param filePath
	 *            the file path
	 * @param packageName
	 *            the package name
	 * @return the path if the path is correct, otherwise returns null
	 */
	private String getPathFromPackageName(String filePath, String packageName)
	{
		// Either no path or no package, can't guarantee the output location is right based on package
		if (filePath == null || packageName == null)
		{
			return null;
		}

		// See if the package exists in the path.  If it does, then we will write into said package.
		int pathIdx = 0;
		StringTokenizer tok = new StringTokenizer(packageName, ".");
		StringBuilder appender = new StringBuilder();
		while (tok.hasMoreTokens())
		{
			String packageToken = tok.nextToken();
			if (appender.length() > 0)
			{
				// There is some appending due to previous tokens, so don't bother trying to determine where in the path
				// this fits, just start appending to the path
				appender.append(File.separator + packageToken);
				continue;
			}

			// Take the last match in the path if we have not already done some appending
			int idx = lastSegmentIndex(filePath, packageToken);
			if (idx >= 0)
			{
				pathIdx = idx + packageToken.length();
			}
			else
			{
				// After the first missing segment, every later segment is appended without
				// searching. If the first segment is missing, pathIdx stays 0 and the method
				// returns null.
				appender.append(File.separator + packageToken);
			}
		}
		if (pathIdx > 0)
		{
			String path = filePath.substring(0, pathIdx) + appender.toString() + File.separator;
			return path;
		}
		return null;
	}

	/**
	 * Returns the index of the last occurrence of segment as a whole directory name in path, or -1
	 */
	private int lastSegmentIndex(String path, String segment)
	{
		int idx = path.lastIndexOf(segment);
		while (idx >= 0)
		{
			int end = idx + segment.length();
			// Accepts both the platform separator and '/', so mixed-style paths still match.
			// Example: "/a/income" does not match "com" because the character before it is 'n'.
			boolean startOk = idx == 0 || path.charAt(idx - 1) == File.separatorChar || path.charAt(idx - 1) == '/';
			boolean endOk = end == path.length() || path.charAt(end) == File.separatorChar || path.charAt(end) == '/';
			if (startOk && endOk)
			{
				return idx;
			}
			// At idx 0 this searches from -1, which finds nothing and ends the loop.
			idx = path.lastIndexOf(segment, idx - 1);
		}
		return -1;
	}

	/**
	 * Creates a String Retrieval class source file
	 * 
	 * @param packageName
	 *            the class's package
	 */
	private void createRetrievalClassSource(ScanConfiguration scanConfig, File file, String className, String packageName, String sourceFileName, String methodName)
	{
		String bundleName = getBundleName(scanConfig.getResourceFilePathValue(), sourceFileName, packageName);
		String templateFileName = PROPERTIES_STRING_RETRIEVAL_TEMPLATE_FILE;
		// A "[filename]" placeholder in the method name selects the template that also passes the
		// source file name.
		if (methodName.contains("[filename]"))
		{
			templateFileName = PROPERTIES_STRING_RETRIEVAL_WITH_SOURCE_FILE_TEMPLATE_FILE;
		}

		// Any argument list is cut off, so only the bare method name is substituted. A "(" at
		// position 0 is left in place.
		int idx = methodName.indexOf("(");
		if (idx > 0)
		{
			methodName = methodName.substring(0, idx);
		}

		// Substitute the class information into the template
		List<TemplateFileSubstitution> substitutions = new ArrayList<TemplateFileSubstitution>();
		substitutions.add(new TemplateFileSubstitution("packageName", packageName, false));
		substitutions.add(new TemplateFileSubstitution("className", className, true));
		substitutions.add(new TemplateFileSubstitution("bundleName", bundleName, true));
		substitutions.add(new TemplateFileSubstitution("methodName", methodName, true));
		substitutions.add(new TemplateFileSubstitution("sourceFileName", sourceFileName, true));

		try
		{
			GIUtilities.createFileFromTemplate(file, templateFileName, scanConfig.getSourceEncoding(), substitutions);
			reportStatus(CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.SUCCESS_486") + file.getAbsolutePath(), null, GObservableReportStatus.INFO, false);
		}
		catch (Exception e)
		{
			String msg = CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.UNABLET_487") + templateFileName;
			GyzrLogger.getLogger(getClass()).error(msg, e);
			GIResourceController.getInstance().setStatus(GObservableReportStatus.ERROR, msg, e);
		}
	}

	/**
	 * Returns the name of the resource bundle used by the given class
	 * 
	 * @param resourceFileName
	 *            the file name of the resource file
	 * @param sourceFileName
	 *            the file name of the source file
	 * @param packageName
	 *            the package of the retrieval class
	 * @return the name of the bundle
	 */
	public String getBundleName(String resourceFileName, String sourceFileName, String packageName)
	{
		String bundleName;
		File resourceFile = new File(resourceFileName);
		if (resourceFile.isFile())
		{
			if (packageName != null && !packageName.isEmpty())
			{
				String packagePath = packageName.replace('.', '/');
				String path = GIUtilities.normalizePath(resourceFile.getAbsolutePath());
				// The package path is searched with '/' separators. Example:
				// "/p/src/com/acme/Messages.properties" with package "com.acme" gives the bundle
				// "com/acme/Messages".
				int idx = path.indexOf(packagePath);
				if (idx >= 0)
				{
					String name = path.substring(idx);
					idx = name.lastIndexOf(".");
					bundleName = name.substring(0, idx);
				}
				else
				{
					String name = resourceFile.getName();
					idx = name.lastIndexOf(".");
					bundleName = name.substring(0, idx);
				}
			}
			else
			{
				// Just use the name of the file
				String name = resourceFile.getName();
				int idx = name.lastIndexOf(".");
				bundleName = name.substring(0, idx);
			}
		}
		else
		{
			// With no resource file, the bundle name comes from the source file's path or name
			// instead.
			if (packageName != null && !packageName.isEmpty())
			{
				String packagePath = packageName.replace('.', '/');
				File f = new File(sourceFileName);
				String path = GIUtilities.normalizePath(f.getAbsolutePath());
				int idx = path.indexOf(packagePath);
				if (idx >= 0)
				{
					String name = path.substring(idx);
					idx = name.lastIndexOf(".");
					bundleName = name.substring(0, idx);
				}
				else
				{
					String name = resourceFile.getName();
					idx = name.lastIndexOf(".");
					if (idx == -1)
					{
						bundleName = name;
					}
					else
					{
						bundleName = name.substring(0, idx);
					}
				}
			}
			else
			{
				File f = new File(sourceFileName);
				String name = f.getName();
				int idx = name.lastIndexOf('.');
				if (idx >= 0)
				{
					name = name.substring(0, idx);
				}
				bundleName = name;
			}
		}

		return bundleName;
	}

	/**
	 * Gives the key for a particular String in the source code.
	 **/
	@Override
	public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, ResourceFileAttributes attrs)
	{
		PropertiesFile propFile = new PropertiesFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(fileName), attrs);

		String theKey = null;
		boolean share = false;
		GIResourceKey entry;

		theString = GIResourceKey.stripQuotes(theString);

		//see if this is a duplicate entry && share it
		theString = GIResourceKey.propertiesEscapeSingleQuotes(theString);
		if (scanConfig.getShareCommonStrings())
		{ //first see if this entry already exists in the properties file
			String sharedKey = propFile.tryToShareString(theString);
			if (sharedKey != null)
			{
				theKey = sharedKey;
				share = true;
			}
		}
		//if we are sharing this string, we don't create a new key for it
		if (share)
		{
			// When the shared key's entry is found, its stored key and value are used rather than
			// the scanned string.
			GIResourceEntry ent = propFile.findEntry(theKey);
			if (ent != null)
			{
				entry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
			}
			else
			{
				entry = new GIResourceKey(theKey, theString, fileName, lineNum, true);
			}
		}
		else
		{
			File thePath = new File(fileName);
			theKey = generateKey(propFile, scanConfig, theString, thePath);
			entry = new GIResourceKey(theKey, theString, fileName, lineNum, false);
		}

		return entry;
	}

	@Override
	public boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey keyEntry, ResourceFileAttributes attrs)
	{
		// The resource file is read afresh on each call, so keys added but not yet written are not
		// seen.
		PropertiesFile propFile = new PropertiesFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);
		return propFile.hasKey(keyEntry.getKey());
	}


	@Override
	public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs)
	{
		return new PropertiesFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(fileName), attrs);
	}

	@Override
	public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile)
	{
		// Properties resources have no header file.
		return null;
	}

	@Override
	public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile)
	{
		// Properties resources have no include file.
		return null;
	}
}
