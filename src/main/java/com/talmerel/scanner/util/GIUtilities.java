package com.talmerel.scanner.util;

import com.talmerel.database.hibernate.pojos.ScanHistory;
import com.talmerel.database.hibernate.util.CoreVersionWithBuildNumberReader;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.comm.RestController;
import com.talmerel.scanner.comm.RestResponse;
import com.talmerel.scanner.exceptions.GIInvalidLoginException;
import com.talmerel.scanner.inspector.Inspector;
import com.talmerel.scanner.investigator.LoginExecutor;
import com.talmerel.scanner.investigator.LoginUser;
import com.talmerel.scanner.investigator.ScanFilePath;
import com.talmerel.scanner.resources.GIResourceTypes;
import com.talmerel.scanner.resources.GISupportedLanguages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Static helpers of the scanner: paths, files, encodings, zip archives, templates, text and credentials.
 */
public final class GIUtilities {

	public static final FastDateFormat YYYYMMDD = FastDateFormat.getInstance("yyyyMMdd"); //$NON-NLS-1$

	private static final String CIPHER = "AES/ECB/PKCS5Padding"; //$NON-NLS-1$

	private static final byte[] CIPHER_KEY = "talmerel.gyzr.k1".getBytes(); //$NON-NLS-1$

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	private static final Pattern XML_DECLARED_ENCODING = Pattern
			.compile("\\s*<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)[\"']"); //$NON-NLS-1$

	private static final Pattern REGEX_SPECIAL_CHARS = Pattern.compile("[\\\\.\\[\\]{}()*+?^$|]"); //$NON-NLS-1$

	private GIUtilities() {
	}

	// ---------------------------------------------------------------- paths and file names

	/**
	 * @return the path with "/" separators, without "//", "." and ".." segments and without a trailing "/";
	 *         null for null
	 */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		String normalized = FilenameUtils.normalizeNoEndSeparator(path, true);
		return normalized != null ? normalized : FilenameUtils.separatorsToUnix(path);
	}

	/**
	 * @param extension the new extension with its dot, e.g. ".h"
	 */
	public static String replaceExtension(String path, String extension) {
		return FilenameUtils.removeExtension(path) + extension;
	}

	/**
	 * @param fileName the new last segment; it may hold sub-directories
	 */
	public static String replaceFilename(String path, String fileName) {
		return FilenameUtils.getFullPath(path) + fileName;
	}

	/**
	 * @return the extension without its dot, in lower case
	 */
	public static String getExtension(String path) {
		return StringUtils.lowerCase(FilenameUtils.getExtension(path), Locale.ENGLISH);
	}

	/**
	 * @return the file name without its directory and extension
	 */
	public static String getFileName(String path) {
		return FilenameUtils.getBaseName(path);
	}

	/**
	 * @return the path itself when it is a directory, else its parent
	 */
	public static String getDirectory(String path) {
		File file = new File(path);
		return file.isDirectory() ? path : file.getParent();
	}

	/**
	 * @return the resource file of a source file: the source's directory and base name, with the extension
	 *         (e.g. ".properties"); a relative source path is taken from the resource path's directory
	 */
	public static String getPathFromSource(String resourcePath, String sourcePath, String extension) {
		return FilenameUtils.removeExtension(getPathFromSourceWithExt(resourcePath, sourcePath, "")) + extension; //$NON-NLS-1$
	}

	/**
	 * @return like {@link #getPathFromSource}, but the source's own extension stays before the given one
	 */
	public static String getPathFromSourceWithExt(String resourcePath, String sourcePath, String extension) {
		File source = new File(sourcePath);
		if (!source.isAbsolute()) {
			source = new File(getDirectory(resourcePath), sourcePath);
		}
		return normalizePath(source.getPath()) + extension;
	}

	/**
	 * @return true when the file name ends in the extension of a supported resource type
	 */
	public static boolean endsWithResourceType(File file) {
		return file.getName().endsWith(GIResourceTypes.ANDROID_EXTENSION)
				|| GIResourceTypes.isSupportedExtension(getExtension(file.getName()));
	}

	/**
	 * @return the scan items as normalized absolute paths; relative items are taken from the base path
	 */
	public static String[] sourcesToArray(List<String> sources, String basePath) {
		String[] paths = new String[sources.size()];
		for (int i = 0; i < paths.length; i++) {
			File source = new File(sources.get(i));
			paths[i] = normalizePath(source.isAbsolute() ? source.getPath() : basePath + "/" + sources.get(i)); //$NON-NLS-1$
		}
		return paths;
	}

	/**
	 * Lists the files under the paths that the filter accepts. A file or directory that the filter rejects,
	 * but that would have been scanned otherwise, is listed with its skip flag set.
	 * 
	 * @param flag the one caller passes false; nothing shows what true would change, so it changes nothing
	 */
	public static List<ScanFilePath> getAllScannedFiles(String[] paths, FileSelectorFilter filter, boolean flag) {
		List<ScanFilePath> files = new ArrayList<ScanFilePath>();
		for (String path : paths) {
			addScannedFiles(new File(path), filter, files);
		}
		return files;
	}

	public static List<ScanFilePath> getAllScannedFiles(Vector<File> fileList, FileSelectorFilter filter) {
		List<ScanFilePath> files = new ArrayList<ScanFilePath>();
		for (File file : fileList) {
			addScannedFiles(file, filter, files);
		}
		return files;
	}

	private static void addScannedFiles(File file, FileSelectorFilter filter, List<ScanFilePath> files) {
		if (!filter.accept(file)) {
			if (filter.fileWasGoingToBeScanned(file)) {
				ScanFilePath skipped = new ScanFilePath(file.getPath());
				skipped.setSkip(true);
				files.add(skipped);
			}
		}
		else if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				Arrays.sort(children);
				for (File child : children) {
					addScannedFiles(child, filter, files);
				}
			}
		}
		else {
			files.add(new ScanFilePath(file.getPath()));
		}
	}

	/**
	 * @return dir + "/" + the ruleset name and owner made safe for a file name; null when the name is empty
	 */
	public static String generateRulesetFilenameNoExtension(String dir, String name, String owner) {
		if (StringUtils.isBlank(name)) {
			return null;
		}
		String fileName = (owner == null ? name : name + "_" + owner).replaceAll("[\\\\/:*?\"<>|\\s]", "_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return normalizePath(dir) + "/" + fileName; //$NON-NLS-1$
	}

	/**
	 * @return the path of the scan's GBM classifier model (an H2O MOJO) in dir
	 */
	public static String generateGBMFilePath(String dir, String scanName) {
		return dir + "/" + scanName + "_gbm.zip"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the path of the scan's word2vec model (an H2O MOJO) in dir
	 */
	public static String generateWordFilePath(String dir, String scanName) {
		return dir + "/" + scanName + "_word2vec.zip"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	// ---------------------------------------------------------------- file I/O, encodings, zip

	/**
	 * @param encoding the encoding used when the file has no byte order mark; null or "systemDefault" for the
	 *            platform's
	 * @return the whole text of the file, without its byte order mark
	 */
	public static String readFile(File file, String encoding) throws IOException {
		return readFileContent(file, encoding).getContent();
	}

	/**
	 * @return the text of the file, without its byte order mark, and 1 as offset when there was one
	 */
	public static FileContentInfo readFileContent(File file, String encoding) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			UnicodeReader reader = new UnicodeReader(in, encoding);
			return new FileContentInfo(IOUtils.toString(reader), reader.getBomEncoding() != null ? 1 : 0);
		}
		finally {
			in.close();
		}
	}

	/**
	 * @return the charset of the file's byte order mark; without one the default encoding, resolved to a
	 *         charset name, or null when the default is null
	 */
	public static String getFileEncoding(String path, String defaultEncoding) {
		String bomEncoding = getBomEncoding(path);
		if (bomEncoding != null) {
			return bomEncoding;
		}
		return defaultEncoding == null ? null : EncodingUtilities.getEncoding(defaultEncoding);
	}

	/**
	 * @return the charset of the file's byte order mark, or null when it has none or cannot be read
	 */
	private static String getBomEncoding(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return new UnicodeReader(in, null).getBomEncoding();
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * Encodes the text of an XML file for a SAX parser: in the charset of the file's byte order mark (kept in
	 * front, offset 1), else in the encoding that the XML declaration names, else in UTF-8, XML's default.
	 * 
	 * @param content the file's text, already decoded (with the encoding the caller passes)
	 * @return the bytes, or a null stream when the charset is not supported
	 */
	public static FileByteStreamInfo getXmlByteStream(String path, String content, String encoding) {
		String charset = getBomEncoding(path);
		int offset = 0;
		if (charset != null) {
			content = '\uFEFF' + content;
			offset = 1;
		}
		else {
			Matcher declaration = XML_DECLARED_ENCODING.matcher(content);
			charset = declaration.lookingAt() ? declaration.group(1) : EncodingUtilities.DEFAULT_XML_ENCODING;
		}
		try {
			return new FileByteStreamInfo(new ByteArrayInputStream(content.getBytes(charset)), offset, charset);
		}
		catch (UnsupportedEncodingException e) {
			return new FileByteStreamInfo(null, offset, charset);
		}
	}

	public static File createTempDir() throws IOException {
		return Files.createTempDirectory("gz").toFile(); //$NON-NLS-1$
	}

	/**
	 * Deletes the directory with all it holds; failures are ignored.
	 */
	public static void deleteDirs(File dir) {
		FileUtils.deleteQuietly(dir);
	}

	/**
	 * Writes the files of the directory, without sub-directories, into the zip file.
	 */
	public static void zipFile(File zipFile, File dir) throws IOException {
		List<File> files = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isFile()) {
					files.add(child);
				}
			}
		}
		zip(zipFile, files);
	}

	/**
	 * Writes the file into a zip file beside it that has its name with ".zip" for its extension.
	 */
	public static void zipFile(File file) throws IOException {
		zip(new File(FilenameUtils.removeExtension(file.getPath()) + ".zip"), Arrays.asList(file)); //$NON-NLS-1$
	}

	private static void zip(File zipFile, List<File> files) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				out.putNextEntry(new ZipEntry(file.getName()));
				FileUtils.copyFile(file, out);
				out.closeEntry();
			}
		}
		finally {
			out.close();
		}
	}

	/**
	 * @return the files extracted from the zip file into the directory
	 */
	public static List<File> unzipFile(File zipFile, File dir) throws IOException {
		return unzipFile(new FileInputStream(zipFile), zipFile.getName(), dir);
	}

	/**
	 * Extracts a zip archive from the stream, which it closes, into the directory.
	 * 
	 * @param zipName the archive's name for messages
	 * @return the extracted files
	 */
	public static List<File> unzipFile(InputStream in, String zipName, File dir) throws IOException {
		if (in == null) {
			throw new FileNotFoundException(zipName);
		}
		List<File> files = new ArrayList<File>();
		ZipInputStream zip = new ZipInputStream(in);
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(dir, entry.getName());
				if (!file.getCanonicalPath().startsWith(dirPath)) {
					throw new IOException(zipName + ": " + entry.getName()); //$NON-NLS-1$
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				}
				else {
					OutputStream out = FileUtils.openOutputStream(file);
					try {
						IOUtils.copy(zip, out);
					}
					finally {
						out.close();
					}
					files.add(file);
				}
			}
		}
		finally {
			zip.close();
		}
		return files;
	}

	/**
	 * @return the text in UTF-8, gzip-compressed
	 */
	public static byte[] compress(String data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		try {
			out.write(data.getBytes(UTF_8));
		}
		finally {
			out.close();
		}
		return bytes.toByteArray();
	}

	/**
	 * @return the text of a gzip-compressed UTF-8 stream
	 */
	public static String decompress(InputStream in) throws IOException {
		return IOUtils.toString(new GZIPInputStream(in), UTF_8);
	}

	// ---------------------------------------------------------------- templates (classpath resources, UTF-8)

	/**
	 * @param owner the class beside which the template lies (its package folder on the classpath)
	 * @return the template as a file (a temporary copy when it lies in a jar), or a file that does not exist when
	 *         there is no such template
	 */
	public static File getTemplateFile(Class<?> owner, String templateName) throws IOException {
		URL url = owner.getResource(templateName);
		if (url == null) {
			return new File(templateName);
		}
		if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
			return FileUtils.toFile(url);
		}
		File copy = File.createTempFile("gz", "-" + templateName); //$NON-NLS-1$ //$NON-NLS-2$
		copy.deleteOnExit();
		FileUtils.copyURLToFile(url, copy);
		return copy;
	}

	/**
	 * @return the text of the template at the classpath root, or null when there is none
	 */
	public static String getTemplateFileAsString(String templateName) throws IOException {
		URL url = GIUtilities.class.getResource("/" + templateName); //$NON-NLS-1$
		return url == null ? null : IOUtils.toString(url, UTF_8);
	}

	/**
	 * Writes the template at the classpath root into the file, in the encoding ("systemDefault" allowed), with
	 * the substitutions made line by line; a line for which {@link TemplateFileSubstitution} gives null is left
	 * out.
	 */
	public static void createFileFromTemplate(File file, String templateName, String encoding,
			List<TemplateFileSubstitution> substitutions) throws IOException {
		Writer out = new UnicodeWriter(FileUtils.openOutputStream(file), null, encoding);
		try {
			createFileFromTemplate(out, templateName, encoding, substitutions);
		}
		finally {
			out.close();
		}
	}

	/**
	 * Like the file form, writing into the writer, which already holds its encoding.
	 */
	public static void createFileFromTemplate(Writer out, String templateName, String encoding,
			List<TemplateFileSubstitution> substitutions) throws IOException {
		InputStream in = GIUtilities.class.getResourceAsStream("/" + templateName); //$NON-NLS-1$
		if (in == null) {
			throw new FileNotFoundException(templateName);
		}
		try {
			String separator = LineSeparatorRecognizer.getDefaultSeparator();
			for (String line : IOUtils.readLines(in, UTF_8)) {
				String result = TemplateFileSubstitution.performSubstitutions(line, substitutions);
				if (result != null) {
					out.write(result + separator);
				}
			}
			out.flush();
		}
		finally {
			in.close();
		}
	}

	// ---------------------------------------------------------------- strings and text

	/**
	 * @return the text with each run of white space made one space, trimmed; "" for null
	 */
	public static String normalizeWhitespace(String s) {
		return s == null ? "" : s.replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return the text with the HTML special characters escaped
	 */
	public static String replaceHTMLChars(String s) {
		return StringEscapeUtils.escapeHtml(s);
	}

	/**
	 * @return a Java class name made of the name: the characters that may not stand in an identifier are left
	 *         out and the first is upper-cased
	 */
	public static String capitalizeName(String name) {
		StringBuilder identifier = new StringBuilder();
		for (char c : name.toCharArray()) {
			if (identifier.length() == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c)) {
				identifier.append(c);
			}
		}
		return StringUtils.capitalize(identifier.toString());
	}

	/**
	 * @return the text as a regular expression that matches it literally (a "." becomes "\."), or null when it
	 *         is null or empty
	 */
	public static String escapePattern(String s) {
		if (StringUtils.isEmpty(s)) {
			return null;
		}
		return REGEX_SPECIAL_CHARS.matcher(s).replaceAll("\\\\$0"); //$NON-NLS-1$
	}

	/**
	 * @param className the class or object the method is called on, or null for any
	 * @return a regular expression matching a call of the retrieval method with its arguments, or null when the
	 *         method is empty
	 */
	public static String createRetrievalMethodPattern(String className, String method) {
		if (StringUtils.isEmpty(method)) {
			return null;
		}
		String pattern = "\\b" + escapePattern(method) + "\\s*\\([^)]*\\)"; //$NON-NLS-1$ //$NON-NLS-2$
		return className == null ? pattern : escapePattern(className) + "\\s*\\.\\s*" + pattern; //$NON-NLS-1$
	}

	/**
	 * @return true when the texts are equal, null counting as ""
	 */
	public static boolean equalStrings(String s1, String s2) {
		return StringUtils.defaultString(s1).equals(StringUtils.defaultString(s2));
	}

	/**
	 * @return the URL-decoded (UTF-8) text, the text itself when it is not URL-encoded, null for null
	 */
	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLDecoder.decode(s, UTF_8);
		}
		catch (UnsupportedEncodingException e) {
			return s;
		}
		catch (IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * @return the URL-encoded (UTF-8) text, null for null
	 */
	public static String encode(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, UTF_8);
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- credentials

	/**
	 * @return the text encrypted (AES with the fixed key, Base64), null for null
	 */
	public static String encrypt(String s) {
		if (s == null) {
			return null;
		}
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(UTF_8)));
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the text that {@link #encrypt} made the given one of; null for null or for a text it did not make
	 */
	public static String decrypt(String s) {
		if (s == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s)), UTF_8);
		}
		catch (Exception e) {
			GyzrLogger.getLogger(GIUtilities.class).warn("Unable to decrypt a stored value", e); //$NON-NLS-1$
			return null;
		}
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, new SecretKeySpec(CIPHER_KEY, "AES")); //$NON-NLS-1$
		return cipher;
	}

	// ---------------------------------------------------------------- the rules server, rulesets and licence

	/**
	 * @return the rules server's address: the server_url setting, which every server call reloads, so a call
	 *         goes where the setting points even before the configuration was first loaded
	 */
	public static String getServerUrl() {
		GyzrConfig config = GyzrConfig.getInstance();
		String url = MasterDao.getInstance().getConfigValue(GyzrConfig.class, "server_url"); //$NON-NLS-1$
		if (url != null) {
			config.setServerUrl(url);
		}
		return config.getServerUrl();
	}

	/**
	 * Asks the server for the user (name and encrypted password) and fills the user's licence data and
	 * rulesets from the answer.
	 * 
	 * @return the server's response, or null when the server cannot be reached
	 */
	public static RestResponse getUser(LoginUser user) {
		Properties args = new Properties();
		args.put("username", user.getUsername()); //$NON-NLS-1$
		args.put("password", encrypt(user.getPassword())); //$NON-NLS-1$
		RestResponse response = doGet(RestController.GET_USER, args);
		if (response != null && response.isOK()) {
			try {
				user.parse(RestController.getResult(response).getRootElement());
			}
			catch (RuntimeException e) {
				GyzrLogger.getLogger(GIUtilities.class).error("Unreadable user data from the server", e); //$NON-NLS-1$
				return new RestResponse(-1, response.getContent());
			}
		}
		return response;
	}

	/**
	 * Logs in with the stored user name and password when nobody is logged in.
	 */
	public static void tryCmdLogin() {
		if (LoginExecutor.getUser() != null) {
			return;
		}
		GyzrConfig config = GyzrConfig.getInstance();
		try {
			LoginExecutor.getInstance().login(config.getUsername(), config.getPassword());
		}
		catch (GIInvalidLoginException e) {
			GyzrLogger.getLogger(GIUtilities.class).error(e.getMessage(), e);
		}
	}

	/**
	 * Reads the programming languages from the server into GISupportedLanguages.
	 * 
	 * @return the server's response, never null
	 */
	public static RestResponse getProgrammingLanguageData() {
		RestResponse response = getServerList(RestController.LIST_LANGUAGE);
		if (response.isOK()) {
			GISupportedLanguages.parse(RestController.getResult(response));
		}
		return response;
	}

	/**
	 * Reads the resource file types from the server into GIResourceTypes.
	 * 
	 * @return the server's response, never null
	 */
	public static RestResponse getResourceTypeData() {
		RestResponse response = getServerList(RestController.LIST_RESOURCE);
		if (response.isOK()) {
			GIResourceTypes.parse(RestController.getResult(response));
		}
		return response;
	}

	/**
	 * Reads the inspector's extension groups from the server into Inspector.
	 * 
	 * @return the server's response, never null
	 */
	public static RestResponse getInspectorData() {
		RestResponse response = getServerList(RestController.LIST_INSPECTOR);
		if (response.isOK()) {
			Inspector.parse(RestController.getResult(response));
		}
		return response;
	}

	private static RestResponse getServerList(String uri) {
		RestResponse response = doGet(uri, null);
		return response != null ? response : new RestResponse(-1, null);
	}

	private static RestResponse doGet(String uri, Properties args) {
		try {
			return new RestController(getServerUrl()).doGet(uri, args, false);
		}
		catch (MalformedURLException e) {
			GyzrLogger.getLogger(GIUtilities.class).error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * @return the user's ruleset with its data freshly loaded from the server (a local user's rulesets are
	 *         kept as they are), or null when the user has no such ruleset
	 */
	public static RulesetData loadRulesetData(long rulesetId) {
		RulesetData ruleset = getRuleset(rulesetId);
		if (ruleset != null && LoginExecutor.getLocalUser() == null) {
			ruleset.reset();
			ruleset.loadRulesetData();
		}
		return ruleset;
	}

	private static RulesetData getRuleset(long rulesetId) {
		return GyzrConfig.getInstance().getAllAvailableUserRulesets().get(rulesetId);
	}

	/**
	 * @return the help URL of the ruleset's rule for the pattern, or null (also for a null pattern: no rule)
	 */
	public static String getPatternHelpUrl(long rulesetId, ScanResultType type, String pattern) {
		RulesetData ruleset = getRuleset(rulesetId);
		return ruleset == null || pattern == null ? null : ruleset.findPatternHelp(type, pattern);
	}

	/**
	 * @return the description of the ruleset's rule for the pattern, or null (also for a null pattern: no rule)
	 */
	public static String getPatternDescription(long rulesetId, ScanResultType type, String pattern) {
		RulesetData ruleset = getRuleset(rulesetId);
		return ruleset == null || pattern == null ? null : ruleset.findPatternDescription(type, pattern);
	}

	/**
	 * @return the ruleset's programming language and variant (null when it has none); both null for an unknown
	 *         ruleset
	 */
	public static String[] getProgrammingLanguage(long rulesetId) {
		RulesetData ruleset = getRuleset(rulesetId);
		return ruleset == null ? new String[2] : new String[] { ruleset.getLanguage(), ruleset.getVariant() };
	}

	/**
	 * Sends the result counts of the project's scans to the server; a failure is only logged.
	 * 
	 * @param histories the counts of each result type, by scan name
	 */
	public static void sendScanHistory(String projectName, Map<String, List<ScanHistory>> histories) {
		LoginUser user = LoginExecutor.getUser();
		if (user == null) {
			return;
		}
		String[] names = { "historyid", "resulttype", "scandate", "active", "invalid", "ignore", "resolved", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"todo", "dfp", "filtered", "errors", "warnings" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		Element root = new Element("scanhistories").setAttribute("project", projectName); //$NON-NLS-1$ //$NON-NLS-2$
		for (Map.Entry<String, List<ScanHistory>> entry : histories.entrySet()) {
			Element scan = new Element("scan").setAttribute("name", entry.getKey()); //$NON-NLS-1$ //$NON-NLS-2$
			for (ScanHistory h : entry.getValue()) {
				Object[] values = { h.getHistoryId(), h.getResultType(), h.getScanDate().getTime(), h.getActiveCount(),
						h.getInvalidCount(), h.getIgnoreCount(), h.getResolvedCount(), h.getTodoCount(), h.getDfpCount(),
						h.getFilteredCount(), h.getErrorsCount(), h.getWarningsCount() };
				Element history = new Element("history"); //$NON-NLS-1$
				for (int i = 0; i < names.length; i++) {
					history.setAttribute(names[i], String.valueOf(values[i]));
				}
				scan.addContent(history);
			}
			root.addContent(scan);
		}
		Properties args = new Properties();
		args.put("username", user.getEmail()); //$NON-NLS-1$
		args.put("password", encrypt(user.getPassword())); //$NON-NLS-1$
		try {
			RestResponse response = new RestController(getServerUrl()).doPost(RestController.SAVE_SCANHISTORY_60, args,
					new XMLOutputter().outputString(root));
			if (response == null || !response.isOK()) {
				GyzrLogger.getLogger(GIUtilities.class).error("Unable to send the scan history of " + projectName); //$NON-NLS-1$
			}
		}
		catch (Exception e) {
			GyzrLogger.getLogger(GIUtilities.class).error("Unable to send the scan history of " + projectName, e); //$NON-NLS-1$
		}
	}

	/**
	 * @return the core's version with its build number, from build.properties
	 */
	public static String getCoreVersionWithBuildNumber() {
		return new CoreVersionWithBuildNumberReader().getVersion();
	}
}
