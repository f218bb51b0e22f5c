/*
 * Scans a source tree, counts files and lines per file extension, and writes an Excel workbook
 * that maps those extensions to configured groups and rulesets. The group table lives in the
 * static extList, shared by every instance, and is filled by parse from an XML document or by
 * loadList from a stored config string. saveList writes the table back in the format loadList
 * reads, and the add, remove and getExtensions methods edit or flatten it. runReport clears
 * per-run counters, walks the directory through the mutually recursive scanDirectory and
 * countFiles, then myGenerateReport builds a summary sheet, one sheet per group with files, and an
 * other sheet for leftover extensions.
 */
package com.talmerel.scanner.inspector;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.MasterDao;
import com.talmerel.scanner.comm.RestResponse;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.LineSeparatorInfo;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import jxl.CellView;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class defines how to scan files and determine a rough extent of internationalization work that needs to be done.
 */
public class Inspector {
	
	/**
	 * Separators of the stored string, shaped like group|rulesets|ext~ext~|group...; names,
	 * rulesets and extensions must not contain them, since StringTokenizer splits on every
	 * occurrence.
	 */
	private static final String ITEM_SEP = "|";
	private static final String EXT_SEP = "~";
	
	/**
	 * Per-run tallies keyed by the uppercase extension with its leading dot, such as ".JAVA": file
	 * count here, summed line counts in m_lineCounts.
	 */
	private Hashtable<String, Integer>	m_typeCounts				= new Hashtable<String, Integer>();
	private Hashtable<String, Integer>	m_lineCounts				= new Hashtable<String, Integer>();
	/**
	 * Snapshot of group names taken at the start of runReport and sorted before the report is
	 * written.
	 */
	private List<String>	m_groupList				= new ArrayList<String>();
	/**
	 * Absolute paths per dotted uppercase extension; getItems consumes entries, so whatever is
	 * left after the group sheets lands on the other sheet.
	 */
	private Hashtable<String, List<String>>	m_FileList				= new Hashtable<String, List<String>>();

	/**
	 * Static, so every Inspector shares one group table; it stays null until parse or loadList
	 * runs, and case-insensitive keys make "Java" and "JAVA" the same group.
	 */
	private static Map<String, ExtensionSet>	extList				= null;
	
	public static void parse(Document document)
	{
		try
		{
			// A fresh map replaces the old one, so groups from an earlier parse or loadList are
			// dropped.
			extList = new TreeMap<String, ExtensionSet>(String.CASE_INSENSITIVE_ORDER);

			List<Element> resList = document.getRootElement().getChildren();

			for (Element item : resList)
			{
				// Only children named "inspector" become groups; other children are ignored.
				if (item.getName().equals("inspector"))
				{
					String groupname = GIUtilities.decode(item.getAttributeValue("groupname"));
					String rulesets = GIUtilities.decode(item.getAttributeValue("rulesets"));
		
					// Extensions are split on commas without trimming, so "java, jsp" yields
					// "java" and " jsp".
					StringTokenizer tok = new StringTokenizer(item.getAttributeValue("extensions"), ",");
					List<String> extensions = new ArrayList<String>();
					while (tok.hasMoreTokens())
					{
						extensions.add(tok.nextToken());
					}
					
					ExtensionSet group = new ExtensionSet(groupname, rulesets, extensions);
					// A later element with the same group name, in any case, replaces the earlier
					// one.
					extList.put(group.getGroupname(), group);
				}
			}
		}
		catch (Exception e)
		{
			// Failures are logged and swallowed; groups read before the failure stay in the map.
			GyzrLogger.getLogger(Inspector.class).error(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FAILEDT_253"), e);
		}
	}
	
	public void saveList() {
		StringBuilder buf = new StringBuilder();
		for (ExtensionSet set : extList.values())
		{
			// The separator goes before every group but the first, and each extension list already
			// ends with EXT_SEP: groups A (rulesets r, extensions x and y) and B give
			// "A|r|x~y~|B|...".
			if (buf.length() > 0)
				buf.append(ITEM_SEP);
			buf.append(set.getGroupname());
			buf.append(ITEM_SEP);
			// getRulesets substitutes the placeholder for blank text, so each group writes three
			// fields for loadList to read back in threes.
			buf.append(set.getRulesets());
			buf.append(ITEM_SEP);
			List<String> extensions = set.getExtensions();
			for (String ext : extensions)
			{
				buf.append(ext);
				buf.append(EXT_SEP);
			}
		}
		
		MasterDao.getInstance().setFIConfigValue(Inspector.class, "listOfInspectorPairs", buf.toString());
	}
	
	public void loadList() {
		String value = MasterDao.getInstance().getFIConfigValue(Inspector.class, "listOfInspectorPairs");

		// Falls back to loadDefaults when nothing is stored or the value has no separator after
		// its first character.
		if(value == null || value.trim().length() == 0 || value.indexOf(ITEM_SEP) <= 0) {
			loadDefaults();
		} else {
			extList = new TreeMap<String, ExtensionSet>(String.CASE_INSENSITIVE_ORDER);
			StringTokenizer itemTok = new StringTokenizer(value, ITEM_SEP);
			while (itemTok.hasMoreTokens()) {
				String groupname = itemTok.nextToken();
				// A trailing group that lacks its rulesets or extensions field is dropped, not
				// read with missing parts.
				if (! itemTok.hasMoreTokens()) break;
				String rulesets = itemTok.nextToken();
				if (! itemTok.hasMoreTokens()) break;
				StringTokenizer tok = new StringTokenizer(itemTok.nextToken(), EXT_SEP);
				List<String> extensions = new ArrayList<String>();
				while (tok.hasMoreTokens())
				{
					extensions.add(tok.nextToken());
				}
				
				ExtensionSet group = new ExtensionSet(groupname, rulesets, extensions);
				extList.put(group.getGroupname(), group);
			}
		}
	}
	
	/** Returns a 2D array of the extensions and their groups.
	 * String[][0] = "ext"
	 * String[][1] = "group"
	 * String[][2] = "rulesets"
	 * @return data array described above.
	 */
	public String[][] getExtensions()
	{
		// First pass sizes the array to the total number of extensions across all groups.
		int count = 0;
		for (ExtensionSet set : extList.values())
			count += set.getExtensions().size();
		String[][] list = new String[count][3];
		
		int i = 0;
		// Rows come out in case-insensitive group order, and within a group in stored list order.
		for (String key : extList.keySet())
		{
			ExtensionSet set = extList.get(key);
			
			List<String> extensions = set.getExtensions();
			for (String ext : extensions) 
			{
				list[i][0] = ext;
				list[i][1] = set.getGroupname();
				list[i][2] = set.getRulesets();
				i++;
			}
		}
		
		return list;
	}
	
	public void addExtension(String extension, String langGroup, String rulesets) {
		// The lookup ignores case; for an existing group the rulesets argument is not applied, and
		// the extension is appended even if already present.
		ExtensionSet set = extList.get(langGroup);
		if (set == null)
		{
			List<String> extensions = new ArrayList<String>();
			extensions.add(extension);
					
			ExtensionSet group = new ExtensionSet(langGroup, rulesets, extensions);
			extList.put(group.getGroupname(), group);
		}
		else
		{
			set.addExtension(extension);
		}
	}
	
	public void removeExtension(String groupname, String ext)
	{
		ExtensionSet set = extList.get(groupname);
		
		if (set == null)
			return;
		
		// List.remove(Object) drops only the first equal entry, and the comparison is
		// case-sensitive.
		set.getExtensions().remove(ext);
		
		// An emptied group is removed, so saveList never writes a group with an empty extension
		// field.
		if (set.getExtensions().isEmpty())
			extList.remove(groupname);
	}
	
	public void loadDefaults()
	{
		// Only logs a failed response; extList is not touched here.
		RestResponse response = GIUtilities.getInspectorData();
		if (!response.isOK())
			GyzrLogger.getLogger(Inspector.class).error(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FAILEDT_253"));
	}
	
	public boolean runReport(String code, String outputExcel, boolean doGetLanguages) {
		try
		{
			// Clearing all per-run state lets one instance run several reports without mixing
			// counts.
			m_groupList.clear();
			m_typeCounts.clear();
			m_lineCounts.clear();
			m_FileList.clear();
			
			// Before any parse or loadList this throws NullPointerException, which the catch below
			// logs before returning false.
			m_groupList.addAll(extList.keySet());
			scanDirectory(new File(code));
			
			// The workbook step decides the return value; scan errors are logged inside the scan
			// and do not stop the report.
			return myGenerateReport(new File(outputExcel));
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.ERRORRU_254"), e);
		}
		
		return false;
	}
	
	@SuppressWarnings("deprecation")
	private void countFiles(File[] files)
	{
		try
		{
			// The try wraps the whole loop, so one failing entry skips the rest of that directory;
			// a null result from listFiles fails here as well.
			for (int i = 0; i < files.length; i++)
			{
				File aFile = files[i];
				
		        // Regular files are counted; anything else goes to scanDirectory, which recurses
		        // only into directories, so the two methods walk the tree depth-first.
		        if (aFile.isFile() == true)
		        {
		        	String stringName = aFile.getName();
		        	String stringPath = aFile.getAbsolutePath();
		        	
		        	// The extension runs from the last dot to the end, uppercased: "Foo.java"
		        	// gives ".JAVA", and ".cvsignore" gives ".CVSIGNORE" because a dot at index 0
		        	// still counts; names without a dot get a dot plus the localized none text.
		        	int extStart = stringName.lastIndexOf(".");
		        	String extension = null;
		        	if (extStart != -1)
		        		extension = stringName.substring(extStart, stringName.length()).toUpperCase();
		        	else
		        		extension = "." + CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.NONE_255").toUpperCase();
		        	
		        	if (!m_typeCounts.containsKey(extension.toUpperCase()))
		        	{
		        		m_typeCounts.put(extension.toUpperCase(), new Integer(0));
		        		m_lineCounts.put(extension.toUpperCase(), new Integer(0));
		        	}
		        	int countOfType = m_typeCounts.get(extension.toUpperCase()).intValue();
		        	countOfType++;
		        	m_typeCounts.put(extension.toUpperCase(), new Integer(countOfType));
		        	String content = GIUtilities.readFile(aFile, "systemDefault");
		        	LineSeparatorInfo[] lineInfo = LineSeparatorRecognizer.buildLineSeparatorList(content);
		        	int countOfLines = m_lineCounts.get(extension.toUpperCase()).intValue(); 
		        	// Subtracts one from the separator-list length when the content is empty or
		        	// ends in CR or LF, since matches needs the whole text to end with another
		        	// character: "x\n" loses one, "x" loses none. A null list adds nothing.
		        	countOfLines += (lineInfo != null ? lineInfo.length - (content.matches("(?s).*[^\r\n]") ? 0 : 1) : 0);
		        	m_lineCounts.put(extension.toUpperCase(), new Integer(countOfLines));
		        	addItem(extension, stringPath+"");
		        }
		        else
		        	scanDirectory(aFile);
		    }
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FAILEDI_256"), e);
		}
		
	}
	
	private void scanDirectory(File f)
	{
		try
	    {
	    	// A path that is not a directory, including a missing root, adds nothing, leaving a
	    	// report with only headers.
	    	if (f.isDirectory())
	        {
	    		File [ ] files = f.listFiles();
	    		countFiles(files);
	        }
	    }
		catch (Exception e)
		{
			GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FAILEDI_257"), e);
		}
	}
	
	private void addItem(String extension, String file)
	{
		if (!m_FileList.containsKey(extension))
		{
			List<String> list = new ArrayList<String>();
			list.add(file);
			m_FileList.put(extension, list);
		}
		else
		{
			List<String> list = m_FileList.get(extension);
			list.add(file);
			m_FileList.put(extension, list);
		}				
	}
	
	// Returns the files for the extension and removes them, so the remaining ones end up on the "other" sheet
	private String[] getItems(String extension)
	{
		// Unknown extensions give an empty array, so callers can loop without a null check.
		if (m_FileList.containsKey(extension))
		{
			List<String> list = m_FileList.get(extension);
			m_FileList.remove(extension);
			return list.toArray(new String[list.size()]);
		}
		else 
			return new String[0];
	}
	
	@SuppressWarnings("deprecation")
	private boolean myGenerateReport(File file) {
		WritableWorkbook		 workbook = null;
		WritableCellFormat	   lingoBoldFormat;
		WritableCellFormat	   lingoFormat;
		WritableFont			 lingoHeader;
		
		try
		{
			// Headers use bold Times 12 on lime, group and extension rows plain Times, group
			// totals bold without fill, and file rows Arial 10, all with thin borders.
			lingoHeader = new WritableFont(WritableFont.TIMES, 12, WritableFont.BOLD, true);
			lingoFormat = new WritableCellFormat(lingoHeader);
			lingoFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			lingoFormat.setBackground(Colour.LIME);
			
			WritableFont lingoLight = new WritableFont(WritableFont.TIMES, 12, WritableFont.NO_BOLD, true);
			WritableCellFormat lingoLightFormat = new WritableCellFormat(lingoLight);
			lingoLightFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			
			lingoBoldFormat = new WritableCellFormat(lingoHeader);
			lingoBoldFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			
			WritableFont lingoThinBorder = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false);
			WritableCellFormat lingoThinBorFormat = new WritableCellFormat(lingoThinBorder);
			lingoThinBorFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			
			CellView cv = new CellView();
			cv.setAutosize(true);
			workbook = Workbook.createWorkbook(file);
			// The summary is sheet 0, with its header row frozen and its columns autosized.
			WritableSheet sheet = workbook.createSheet(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.SUMMARY_258"), 0);
			SheetSettings sheetSet = sheet.getSettings();
			sheetSet.setVerticalFreeze(1);
			sheet.setColumnView(0, cv);
			sheet.setColumnView(1, cv);
			sheet.setColumnView(2, cv);
			sheet.setColumnView(3, cv);
			sheet.setColumnView(4, cv);
			sheet.setColumnView(5, cv);
			
			Label labelGroup = new Label(0, 0, CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.GROUP_259"), lingoFormat); 
		    sheet.addCell(labelGroup);
		    Label labelFile = new Label(1, 0, CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FILEEXT_260"), lingoFormat); 
			sheet.addCell(labelFile);
			Label labelLineNum = new Label(2, 0, CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.COUNT_261"), lingoFormat); 
			sheet.addCell(labelLineNum);
			Label labelLineCountNum = new Label(3, 0, "Line Count", lingoFormat);
			sheet.addCell(labelLineCountNum);
			Label sugRulesetLabel = new Label(4, 0, CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.SUGGEST_262"), lingoFormat); 
			sheet.addCell(sugRulesetLabel);
			
			// Sorted case-sensitively, unlike extList's keys; the lookups below still match
			// because extList ignores case.
			Collections.sort(m_groupList);
					
			int x = 1;
			int y = 1;
			for (String myGroup : m_groupList)
			{
				ExtensionSet set = extList.get(myGroup);
				List<String> extGroupPairs = set.getExtensions();
				
				// The group row is written lazily, once an extension of the group has scanned
				// files, and its totals go into groupRow after the loop.
				boolean wroteGroup = false;
				String[] arrOfExtensions = extGroupPairs.toArray(new String[extGroupPairs.size()]);
				Arrays.sort(arrOfExtensions);
				int groupRow = -1;
				Integer groupTotal = 0;
				Integer groupLineTotal = 0;
				for (int k = 0; k < arrOfExtensions.length; k++)
				{	
					String myKey = (String)arrOfExtensions[k];
					try {
						// Configured extensions carry no dot, so "java" is matched against the
						// ".JAVA" key.
						if (m_typeCounts.containsKey("."+myKey.toUpperCase()))
						{
							if (!wroteGroup)
							{
								wroteGroup = true;
								Label groupLabel = new Label(0, y, myGroup, lingoLightFormat); 
								sheet.addCell(groupLabel);
								Label blank = new Label(1, y, "", lingoLightFormat);
								sheet.addCell(blank);
								Label blank2 = new Label(2, y, "", lingoLightFormat);
								sheet.addCell(blank2);
								Label blank3 = new Label(3, y, "", lingoLightFormat);
								sheet.addCell(blank3);
								Label suggRule = new Label(4, y, set.getRulesets(), lingoLightFormat);
								sheet.addCell(suggRule);
								groupRow = y;
								y++;
							}
							Integer extTotal = m_typeCounts.get("."+myKey.toUpperCase());
							groupTotal += extTotal;
								
							Integer lineTotal = 0;
							// Groups whose rulesets is the placeholder report zero lines, per
							// extension and in the total. Example: JAVA with 3 files and 120 lines
							// plus JSP with 2 files and 40 lines gives a group row of 5 and 160
							// above the two extension rows.
							if (!set.getRulesets().equalsIgnoreCase(CoreMessages.getString("com.talmerel.scanner.inspector.ExtensionSet.NA_252"))) {
								Integer extLineTotal = m_lineCounts.get("."+myKey.toUpperCase());
								groupLineTotal += extLineTotal;
								lineTotal = extLineTotal;
							}
							
							Label blank = new Label(0, y, "", lingoLightFormat);
							sheet.addCell(blank);
							Label labelKey = new Label(1, y, myKey, lingoLightFormat);
							sheet.addCell(labelKey);
							jxl.write.Number number = new jxl.write.Number(2, y, (double)extTotal, lingoLightFormat);
							sheet.addCell(number);
							jxl.write.Number number1 = new jxl.write.Number(3, y, (double)lineTotal, lingoLightFormat);
							sheet.addCell(number1);
							Label blank3 = new Label(4, y, "", lingoLightFormat);
							sheet.addCell(blank3);
							
							y++;
						}	
					}
					catch (Exception e)
					{
						// A failing extension is logged and skipped; the rest of the group
						// continues.
						GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.ERRORCR_263"), e);
					}
					
				}
				if (wroteGroup) {
					// Totals overwrite the blank cells written earlier at groupRow.
					jxl.write.Number number = new jxl.write.Number(2, groupRow, (double)groupTotal, lingoBoldFormat);
					sheet.addCell(number);
					jxl.write.Number number1 = new jxl.write.Number(3, groupRow, (double)groupLineTotal, lingoBoldFormat);
					sheet.addCell(number1);
				}
				
			}

			WritableSheet mySheet = null;
			
			y = 1;
			for (String myGroup : m_groupList)
			{
				boolean didSheet = false;
				mySheet = null;
				
				List<String> extGroupPairs = new ArrayList<String>();
				ExtensionSet set = extList.get(myGroup);
				extGroupPairs.addAll(set.getExtensions());
			   
				String[] arrOfExtensions = extGroupPairs.toArray(new String[extGroupPairs.size()]);
				Arrays.sort(arrOfExtensions);
				int sheetY = 0;
				for (int k = 0; k < arrOfExtensions.length; k++)
				{	
					// getItems removes the paths it returns, so an extension listed under two
					// groups gets file rows only on the sheet of the group that sorts first.
					String[] myfiles = getItems("."+arrOfExtensions[k].toUpperCase());
					if (myfiles.length > 0) {
						if (!didSheet)
						{
							// Index x starts at 1, after the summary, and advances for every
							// group, including groups that get no sheet.
							mySheet = workbook.createSheet(myGroup.toUpperCase(), x);
							SheetSettings sheets = mySheet.getSettings();
							sheets.setVerticalFreeze(1);
							mySheet.setColumnView(0, cv);
							mySheet.setColumnView(1, cv);
							mySheet.setColumnView(2, cv);
							didSheet = true;
							
							Label extKey = new Label(0, sheetY, CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.EXTENSI_264"), lingoFormat);
							mySheet.addCell(extKey);
							Label fileKey = new Label(1, sheetY, CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FILE_265"), lingoFormat);
							mySheet.addCell(fileKey);
							Label fileCountKey = new Label(2, sheetY, "Line Count", lingoFormat);
							mySheet.addCell(fileCountKey);
							sheetY++;
						}
						for (int l = 0; l<myfiles.length; l++)
						{
							String fileName = myfiles[l];
							Label extLabel = new Label(0, sheetY, arrOfExtensions[k].toUpperCase(), lingoThinBorFormat);
							mySheet.addCell(extLabel);
							Label fileLabel = new Label(1, sheetY, fileName, lingoThinBorFormat);
							mySheet.addCell(fileLabel);
							
							int lineCount = 0;
							
							// Line counts are recomputed by rereading each file, with the same
							// end-of-text adjustment as countFiles, and stay zero for
							// placeholder-ruleset groups.
							if (!set.getRulesets().equalsIgnoreCase(CoreMessages.getString("com.talmerel.scanner.inspector.ExtensionSet.NA_252"))) {
								String content = GIUtilities.readFile(new File(fileName), "systemDefault");
								LineSeparatorInfo[] lineInfo = LineSeparatorRecognizer.buildLineSeparatorList(content);
								
								lineCount = lineInfo.length - (content.matches("(?s).*[^\r\n]") ? 0 : 1);
							}
							
							jxl.write.Number number = new jxl.write.Number(2, sheetY, (double)lineCount, lingoThinBorFormat);
							mySheet.addCell(number);
							sheetY++;
						}
					}
				}
				x++;
			}
			boolean doOther = false;
			mySheet = null;
			int sheetY = 0;
			// Only extensions that no group claimed remain in m_FileList at this point.
			String[] myExt = m_FileList.keySet().toArray(new String[m_FileList.size()]);
			Arrays.sort(myExt);
			for (int l = 0; l<myExt.length; l++)
			{
				String[] myFiles = getItems(myExt[l].toUpperCase());
				Arrays.sort(myFiles);
				for (int k = 0; k<myFiles.length; k++)
				{
					if (!doOther)
					{
						// The other sheet is created only when at least one leftover file exists,
						// with a two-column header.
						mySheet = workbook.createSheet(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.OTHER_266"), x);
						SheetSettings sheets = mySheet.getSettings();
						sheets.setVerticalFreeze(1);
						mySheet.setColumnView(0, cv);
						mySheet.setColumnView(1, cv);
						doOther = true;
						Label extKey = new Label(0, sheetY, CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.EXTENSI_264"), lingoFormat);
						mySheet.addCell(extKey);
						Label fileKey = new Label(1, sheetY, CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.FILE_265"), lingoFormat);
						mySheet.addCell(fileKey);
						sheetY++;
					}
					// substring(1) drops the leading dot, so ".TXT" prints as "TXT".
					Label extLabel = new Label(0, sheetY, myExt[l].substring(1).toUpperCase(), lingoThinBorFormat);
					mySheet.addCell(extLabel);
					Label fileLabel = new Label(1, sheetY, myFiles[k], lingoThinBorFormat);
					mySheet.addCell(fileLabel);
					
					sheetY++;
					
				}
			}
				
			// Nothing reaches the file until write; close then finishes the workbook.
			workbook.write();
			workbook.close();			
		}
		catch (Exception e)
		{
			GyzrLogger.getLogger(this.getClass()).error(CoreMessages.getString("com.talmerel.scanner.inspector.Inspector.ERRORGE_267"), e);
			
			// On failure the cells added so far are still written out, and false is returned
			// either way.
			if (workbook != null)
			{
				try 
				{
					workbook.write();
					workbook.close();	
				} 
				catch (Exception ex1) {
					return false;
				}
			}
			
			return false;
		}
		
		return true;
	}	
}
