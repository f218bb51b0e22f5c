/*
 * Moves literal strings into properties resource files and, for Java and HTML projects, adds an
 * import of a string-retrieval class to the scanned source and generates that class from a
 * template when its file is missing. externalizeString first builds a key through getKey, either
 * reusing a shared key or generating a new one. It then stages the entry in a PropertiesFile and
 * writes the file only when generateReplacementText yields text. includeFile locates the package
 * and import declarations with regular expressions, inserts the import, and resolves the class's
 * directory through packageToPath and getPathFromPackageName. The m_codeGenerators map is shared
 * across calls, and externalizeString rebinds its "html" entry each time it runs.
 */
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
import com.talmerel.scanner.util.GObservable;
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

public class Resource extends GIResource {

	/**
	 * Template names for the generated retrieval class; createRetrievalClassSource picks the
	 * second one when the configured method contains "[filename]".
	 */
	private static final String PROPERTIES_STRING_RETRIEVAL_TEMPLATE_FILE = "PropertiesResourceStringManagerTemplate.java";
	private static final String PROPERTIES_STRING_RETRIEVAL_WITH_SOURCE_FILE_TEMPLATE_FILE = "PropertiesResourceStringManagerWithSourceFileTemplate.java";

	private Logger logger = GyzrLogger.getLogger(getClass());

	/**
	 * Fills the language-keyed generator map; java and javascript share JavaCodeGenerator, and the
	 * "html" entry set here is replaced on every externalizeString call.
	 */
	public Resource() {
		this.m_codeGenerators.put("c++", new StandardCodeGenerator());
		this.m_codeGenerators.put("c#", new StandardCodeGenerator());
		this.m_codeGenerators.put("delphi", new StandardCodeGenerator());
		this.m_codeGenerators.put("html", new StandardHtmlCodeGenerator());
		this.m_codeGenerators.put("java", new JavaCodeGenerator());
		this.m_codeGenerators.put("javascript", new JavaCodeGenerator());
		this.m_codeGenerators.put("perl", new StandardCodeGenerator());
		this.m_codeGenerators.put("php", new StandardCodeGenerator());
		this.m_codeGenerators.put("sql", new StandardCodeGenerator());
		this.m_codeGenerators.put("vb", new StandardCodeGenerator());
		this.m_codeGenerators.put("vbscript", new StandardCodeGenerator());
		this.m_codeGenerators.put("xml", new StandardCodeGenerator());
		this.m_codeGenerators.put("actionscript", new StandardCodeGenerator());
	}

	/**
	 * MULTILINE lets ^ and $ match at each line, so the declaration is found anywhere in the
	 * buffer; for "package a.b;" group 1 is "a.b".
	 */
	private Pattern m_packagePattern = Pattern.compile("^\\s*package\\s+(.+);\\s*$", Pattern.MULTILINE);

	/**
	 * Group 1 holds the imported name without the semicolon, and it is compared verbatim with the
	 * retrieval class's qualified name.
	 */
	private Pattern m_importJavaPattern = Pattern.compile("^\\s*import\\s+(.+);\\s*$", Pattern.MULTILINE);

	/**
	 * Matches a JSP page directive such as <%@ page import="a.b.C" %>, capturing a.b.C in group 1.
	 */
	private Pattern m_importHtmlPattern = Pattern.compile("^\\s*<%@\\s*page\\s*import\\s*=\\s*\"(.+)\"\\s*%>\\s*$", Pattern.MULTILINE);

	private Pattern m_importJavascriptPattern = Pattern.compile("^\\s*import\\s+(.+);\\s*$", Pattern.MULTILINE);

	@Override
	public String externalizeString(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, boolean insideBlock, ResourceFileAttributes attrs) {
		// The normalized file name goes into the key and from there to the overload below, which
		// resolves the resource file from it.
		GIResourceKey keyEntry = getKey(scanConfig, theString, GIUtilities.normalizePath(fileName), lineNum, attrs);
		return externalizeString(scanConfig, keyEntry, insideBlock, attrs);
	}

	@Override
	public String externalizeString(ScanConfiguration scanConfig, GIResourceKey keyEntry, boolean insideBlock, ResourceFileAttributes attrs) {
		// The html generator is chosen per call: JavaHTMLCodeGenerator without a tag library,
		// otherwise the configured one; if that lookup throws, the error is logged and reported
		// and the previous html generator stays in place.
		if (scanConfig.getTagLibrary() == null) {
			this.m_codeGenerators.put("html", new JavaHTMLCodeGenerator());
		} else {
			try {
				this.m_codeGenerators.put("html", scanConfig.getTagLibrary());
			} catch (Exception e) {
				this.logger.error(CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.UNABLET_484"));
				GIResourceController.getInstance().
						setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.UNABLET_484"), e);
			}
		}

		// Stays empty only when generateReplacementText throws, so the caller then receives ""
		// rather than null.
		String replacementText = "";

		// When the configuration flag is true, new non-shared entries are appended; the default
		// false routes them to addNewEntry.
		boolean append = MasterDao.getInstance().getConfigValueBoolean("appendResourceFileStrings", false);

		// The resource file is the one mapped to the key's source file; shared keys go through
		// addSharedEntry, all others through append or add.
		PropertiesFile propFile = new PropertiesFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);
		if (keyEntry.isShared()) {
			propFile.addSharedEntry(new GIResourceEntry(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum()), false);
		} else {
			GIResourceEntry entry = new GIResourceEntry(keyEntry.getKey(), keyEntry.getValue(), keyEntry.getFileName(), keyEntry.getLineNum());
			if (append) {
				propFile.appendEntry(entry);
			} else {
				propFile.addNewEntry(entry);
			}
		}

		try {
			// A null replacement means the string was not swapped for an identifier, so the staged
			// entry is not written and null is returned.
			replacementText = generateReplacementText(scanConfig, keyEntry.getKey(), keyEntry.getFileName(), insideBlock, keyEntry.getValue());
			// only write this out if we actually replaced the string with an
			// externalized identifier
			if (replacementText != null) {
				propFile.writeFile();
			}
		} catch (Exception e) {
			this.logger.error(CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.PROPERT_485"), e);
			GIResourceController.getInstance().
					setStatus(GObservable.GObservableReportStatus.ERROR, CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.PROPERT_485"), e);
		}
		return replacementText;
	}

	@Override
	public void pseudolocalize(ScanConfiguration scanConfig, Pseudolocalizer pl, String resourceFile, String headerFile, String includeFile, ResourceFileAttributes attrs) throws IOException {
		// Loads the given resource file, rewrites its values with the pseudolocalizer and saves
		// it; failures while writing reach the caller as IOException.
		PropertiesFile propFile = new PropertiesFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), resourceFile, attrs);
		propFile.pseudolocalize(pl);
		propFile.writeFile();
	}

	@Override
	public GIResourceChange includeFile(ScanConfiguration scanConfig, char[] sourceFile, String sourceFileName, ResourceFileAttributes attrs) {
		// The result starts as the unchanged source; each early return hands it back untouched,
		// for languages other than java and html, for javascript, or when no retrieval class is
		// used.
		GIResourceChange result = new GIResourceChange(GIResourceChange.ResourceChangeType.SOURCE_FILE, sourceFile);
		String lang = scanConfig.getProjectProgrammingLanguage();
		if (!lang.equals("javascript") && !lang.equals("java") && !lang.equals("html")) {
			return result;
		}

		// Do not add the import statment for Javascript
		if (scanConfig.getProjectProgrammingLanguage().equals("javascript")) {
			return result;
		}

		if (!scanConfig.getUseRetrievalClass()) {
			return result;
		}
		String retrievalClass = getRetreivalClass(scanConfig, sourceFileName);
		String packageName = scanConfig.getStringRetrievalPackage();

		// Copied into a StringBuilder so the import can be inserted in place.
		StringBuilder sourceBuffer = new StringBuilder(new String(sourceFile));

		Matcher packageMatcher = this.m_packagePattern.matcher(sourceBuffer);
		String sourcePackage = null;
		// startLine is a character offset, not a line number; it becomes the end of the package
		// declaration and stays 0 when there is none.
		int startLine = 0;
		if (packageMatcher.find()) {
			sourcePackage = packageMatcher.group(1);
			startLine = packageMatcher.end();
		} else {
			sourcePackage = "";
		}

		// A blank configured package falls back to the source file's own package.
		if (packageName == null || packageName.trim().length() == 0) {
			packageName = sourcePackage;
		}

		// An import is needed in project-frequency mode or when the target package differs from
		// the source's; for source package a.b and target a.c it becomes a.c plus the class name,
		// while a.b with a.b and no project frequency adds nothing.
		if (scanConfig.isProjectFrequency() ||
				((packageName.trim().length() > 0) && !sourcePackage.equals(packageName))) {

			String packageClass = packageName + "." + retrievalClass;

			Matcher importMatcher = null;
			// Web files in a Java project carry imports as JSP page directives, so they are
			// searched with the directive pattern.
			if (scanConfig.getProjectProgrammingLanguage().equals("java")) {
				if (GISupportedLanguages.isWebFile(sourceFileName)) {
					importMatcher = this.m_importHtmlPattern.matcher(sourceBuffer);
				} else {
					importMatcher = this.m_importJavaPattern.matcher(sourceBuffer);
				}
			} else if (scanConfig.getProjectProgrammingLanguage().equals("html")) {
				importMatcher = this.m_importHtmlPattern.matcher(sourceBuffer);
			} else if (scanConfig.getProjectProgrammingLanguage().equals("javascript")) {
				importMatcher = this.m_importJavascriptPattern.matcher(sourceBuffer);
			}

			// Scans declarations in order and stops once the class is already imported; otherwise
			// startLine moves to the end of each match, so the new line lands after the last
			// declaration found.
			boolean hasImport = false;
			if (importMatcher != null) {
				while (importMatcher.find()) {
					if (importMatcher.group(1).equals(packageClass)) {
						hasImport = true;
						break;
					}
					startLine = importMatcher.end();
				}
			}

			if (!hasImport) {
				// The separator detected in the source ends the inserted line, so it matches the
				// file's existing line endings.
				String sourceFileLineSeparator = LineSeparatorRecognizer.getStringLineSep(sourceBuffer.toString());
				// Each branch that builds a line adds exactly one line.
				int lineChange = 0;
				String packageLine = null;
				if (scanConfig.getProjectProgrammingLanguage().equals("java")) {
					if (GISupportedLanguages.isWebFile(sourceFileName)) {
						packageLine = "<%@ page import=\"" + packageClass + "\" %>" + sourceFileLineSeparator;
					} else {
						packageLine = "import " + packageClass + ";" + sourceFileLineSeparator;
					}
					// add lines
					lineChange++;
				} else if (scanConfig.getProjectProgrammingLanguage().equals("html")) {
					packageLine = "<%@ page import=\"" + packageClass + "\" %>" + sourceFileLineSeparator;
					// add lines
					lineChange++;
				} else if (scanConfig.getProjectProgrammingLanguage().equals("javascript")) {
					if (GISupportedLanguages.isWebFile(sourceFileName)) {
						packageLine = "<%@ page import=\"" + packageClass + "\" %>" + sourceFileLineSeparator;
					} else {
						packageLine = "<%@ page import=\"" + packageClass + "\" %>" + sourceFileLineSeparator;
					}
					// add lines
					lineChange++;
				}
				if (packageLine != null) {
					// For javascript, html and web files the insertion point is forced to offset
					// 0, the top of the file, whatever the package and import positions were.
					if (lang.equals("javascript") || lang.equals("html") ||
							GISupportedLanguages.isWebFile(sourceFileName)) {
						startLine = 0;
					}
					// The result records the insertion offset, the one added line and the inserted
					// text, and is marked changed.
					sourceBuffer.insert(startLine, packageLine);

					result.setOffset(startLine, lineChange);
					result.setReplacementString(packageLine);
					result.setChanged(true);
				}
			}
		}
		// The class file is only created when absent, so an existing retrieval class is never
		// overwritten.
		String packagePath = packageToPath(scanConfig, sourceFileName, packageName);
		String fileName = packagePath + retrievalClass + ".java";
		File f = new File(fileName);
		if (!f.exists()) {
			createRetrievalClassSource(scanConfig, f, retrievalClass, packageName, sourceFileName, scanConfig.getStringRetrievalMethod());
		}

		// Returns the buffer's characters: the original source plus the inserted line when one was
		// added.
		char[] newRcChars = new char[sourceBuffer.length()];
		sourceBuffer.getChars(0, sourceBuffer.length(), newRcChars, 0);
		result.setSourceFileContent(newRcChars);
		return result;
	}

	/**
	 * Returns a directory ending in File.separator; a file name without a parent leaves filePath
	 * empty, so the fallbacks return the bare separator.
	 */
	private String packageToPath(ScanConfiguration scanConfig, String fileName, String packageName) {

		boolean isJava = scanConfig.getProjectProgrammingLanguage().equals("java");
		String filePath = "";
		File f = new File(fileName);
		if (f.getParent() != null) {
			filePath = f.getParent();
		}
		// Outside project-frequency mode, the package is mapped onto the source's directory,
		// falling back to that directory itself.
		if (!scanConfig.isProjectFrequency()) {
			if ((packageName != null) && !packageName.isEmpty()) {
				String path = getPathFromPackageName(filePath, packageName);
				if (path != null) {
					return path;
				}
				return filePath + File.separator;
			}
			return filePath + File.separator;
		}
		// In project-frequency mode for non-Java projects the resource location decides: the
		// parent of an existing file, otherwise the configured path itself as a directory.
		if (!isJava) {
			File rfile = new File(scanConfig.getResourceFilePathValue());
			if (rfile.isFile()) {
				filePath = rfile.getParent();
				return filePath + File.separator;
			}
			filePath = rfile.getAbsolutePath();
			return filePath + File.separator;
		}
		String path = getPathFromPackageName(filePath, packageName);
		if (path != null) {
			return path;
		}
		return filePath + File.separator;
	}

	/**
	 * Package tokens that occur in filePath move the cut point to the end of their last
	 * occurrence; from the first missing token on, it and all later tokens become subdirectories.
	 * For "/src/com/acme/ui" and "com.acme.res": com ends at 8, acme at 13, and the result is
	 * "/src/com/acme/res/". Null means no token was found.
	 */
	private String getPathFromPackageName(String filePath, String packageName) {
		if ((filePath != null) && (packageName != null)) {
			int pathIdx = 0;
			StringTokenizer tok = new StringTokenizer(packageName, ".");
			StringBuilder appender = new StringBuilder();
			while (tok.hasMoreTokens()) {
				String packageToken = tok.nextToken();
				if (appender.length() > 0) {
					appender.append(File.separator + packageToken);
					continue;
				}
				int idx = filePath.lastIndexOf(packageToken);
				if (idx >= 0) {
					pathIdx = idx + packageToken.length();
					continue;
				}
				appender.append(File.separator + packageToken);
			}
			if (pathIdx > 0) {
				String path = filePath.substring(0, pathIdx) + appender.toString() + File.separator;
				return path;
			}
			return null;
		}
		return null;
	}

	/**
	 * Failures are logged and reported through the controller rather than thrown, so includeFile
	 * carries on.
	 */
	private void createRetrievalClassSource(ScanConfiguration scanConfig, File file, String className, String packageName, String sourceFileName, String methodName) {
		String bundleName = getBundleName(scanConfig.getResourceFilePathValue(), sourceFileName, packageName);
		String templateFileName = PROPERTIES_STRING_RETRIEVAL_TEMPLATE_FILE;
		if (methodName.contains("[filename]")) {
			templateFileName = PROPERTIES_STRING_RETRIEVAL_WITH_SOURCE_FILE_TEMPLATE_FILE;
		}
		// Cuts the method at its first "(" when that is not the first character:
		// "getString([filename], key)" becomes "getString".
		int idx = methodName.indexOf("(");
		if (idx > 0) {
			methodName = methodName.substring(0, idx);
		}
		List<TemplateFileSubstitution> substitutions = new ArrayList<TemplateFileSubstitution>();
		substitutions.add(new TemplateFileSubstitution("packageName", packageName, false));
		substitutions.add(new TemplateFileSubstitution("className", className, true));
		substitutions.add(new TemplateFileSubstitution("bundleName", bundleName, true));
		substitutions.add(new TemplateFileSubstitution("methodName", methodName, true));
		substitutions.add(new TemplateFileSubstitution("sourceFileName", sourceFileName, true));
		try {
			GIUtilities.createFileFromTemplate(file, templateFileName, scanConfig.getSourceEncoding(), substitutions);
			reportStatus(CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.SUCCESS_486") + file.getAbsolutePath(), null,
					GObservable.GObservableReportStatus.INFO, false);
		} catch (Exception e) {
			String msg = CoreMessages.getString("com.talmerel.scanner.resources.PropertiesResource.UNABLET_487") + templateFileName;
			GyzrLogger.getLogger(getClass()).error(msg, e);
			GIResourceController.getInstance().setStatus(GObservable.GObservableReportStatus.ERROR, msg, e);
		}
	}

	/**
	 * An existing resource file yields its normalized path from the first match of the package
	 * path (dots as slashes) up to the last dot: "/p/src/com/acme/Msgs.properties" with "com.acme"
	 * gives "com/acme/Msgs"; without a match, its name minus extension is used.
	 */
	public String getBundleName(String resourceFileName, String sourceFileName, String packageName) {
		File resourceFile = new File(resourceFileName);
		String bundleName;
		if (resourceFile.isFile()) {
			if ((packageName != null) && !packageName.isEmpty()) {
				String packagePath = packageName.replace('.', '/');
				String path = GIUtilities.normalizePath(resourceFile.getAbsolutePath());
				int idx = path.indexOf(packagePath);
				if (idx >= 0) {
					String name = path.substring(idx);
					idx = name.lastIndexOf(".");
					bundleName = name.substring(0, idx);
				} else {
					String name = resourceFile.getName();
					idx = name.lastIndexOf(".");
					bundleName = name.substring(0, idx);
				}
			} else {
				String name = resourceFile.getName();
				int idx = name.lastIndexOf(".");
				bundleName = name.substring(0, idx);
			}
		} else {
			// When the resource path is not a file, the source file's path is used the same way,
			// "/p/src/com/acme/Ui.java" giving "com/acme/Ui"; without a package, the source file
			// name minus its extension is used.
			if ((packageName != null) && !packageName.isEmpty()) {
				String packagePath = packageName.replace('.', '/');
				File f = new File(sourceFileName);
				String path = GIUtilities.normalizePath(f.getAbsolutePath());
				int idx = path.indexOf(packagePath);
				if (idx >= 0) {
					String name = path.substring(idx);
					idx = name.lastIndexOf(".");
					bundleName = name.substring(0, idx);
				} else {
					String name = resourceFile.getName();
					idx = name.lastIndexOf(".");
					if (idx == -1) {
						bundleName = name;
					} else {
						bundleName = name.substring(0, idx);
					}
				}
			} else {
				File f = new File(sourceFileName);
				String name = f.getName();
				int idx = name.lastIndexOf('.');
				if (idx >= 0) {
					name = name.substring(0, idx);
				}
				bundleName = name;
			}
		}
		return bundleName;
	}

	@Override
	public GIResourceKey getKey(ScanConfiguration scanConfig, String theString, String fileName, int lineNum, ResourceFileAttributes attrs) {
		PropertiesFile propFile = new PropertiesFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(fileName), attrs);
		String theKey = null;
		boolean share = false;

		// Quotes are stripped first, so sharing and key generation see the bare text.
		theString = GIResourceKey.stripQuotes(theString);

		// check if sharing common strings
		if (scanConfig.getShareCommonStrings()) {
			// A shared key reuses an existing entry; when that entry is found its stored value
			// replaces the scanned string, and the shared flag later routes the entry to
			// addSharedEntry.
			String sharedKey = propFile.tryToShareString(theString);
			if (sharedKey != null) {
				theKey = sharedKey;
				share = true;
			}
		}

		GIResourceKey entry;
		if (share) {
			GIResourceEntry ent = propFile.findEntry(theKey);
			if (ent != null) {
				entry = new GIResourceKey(ent.getKey(), ent.getValue(), fileName, lineNum, true);
			} else {
				entry = new GIResourceKey(theKey, theString, fileName, lineNum, true);
			}
		} else {
			File thePath = new File(fileName);
			// Without sharing, a fresh key is generated from the resource file, the string and the
			// source path.
			theKey = generateKey(propFile, scanConfig, theString, thePath);
			entry = new GIResourceKey(theKey, theString, fileName, lineNum, false);
		}
		return entry;
	}

	@Override
	public boolean checkDuplicateKey(ScanConfiguration scanConfig, GIResourceKey keyEntry, ResourceFileAttributes attrs) {
		// True when the resource file mapped to the key's source file already holds that key.
		PropertiesFile propFile = new PropertiesFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(keyEntry.getFileName()), attrs);
		return propFile.hasKey(keyEntry.getKey());
	}

	@Override
	public ResourceFile getResourceFile(ScanConfiguration scanConfig, String fileName, ResourceFileAttributes attrs) {
		return new PropertiesFile(scanConfig.getResourceEncoding(), scanConfig.getSourceEncoding(), scanConfig.getResourceFilePath(fileName), attrs);
	}

	@Override
	public String getHeaderFileName(ScanConfiguration scanConfig, String resourceFile) {
		// Properties resources have no header file; getIncludeFileName likewise returns null.
		return null;
	}

	@Override
	public String getIncludeFileName(ScanConfiguration scanConfig, String resourceFile) {
		return null;
	}
}
