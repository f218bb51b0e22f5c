package com.talmerel.database.hibernate.util;

import com.talmerel.database.hibernate.pojos.ScanResult;
import com.talmerel.scanner.investigator.GILineInfo;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.LineSeparatorRecognizer;

import java.io.Serializable;

public class ScanResultRow implements Serializable
{
	private Long id;
	private String scanResultFile;
	private Integer resultType;
	private int lineNum;
	private String detail;
	private String lineText;
	private int startpos;
	private int endpos;
	private int offset;
	private String status;
	private String displayValue;
	private String filterReason;
	/**
	 * No constructor sets this, so every new row starts unresolved, even when copied from a
	 * resolved row.
	 */
	private boolean isResolved = false;
	/**
	 * Defaults to false, but the ScanResult constructor copies whatever result.getTruncated
	 * returns, so it can hold null; getTruncated reads null as false.
	 */
	private Boolean truncated = false;
	/**
	 * Derived from status in the constructors and in setPriority rather than stored as given.
	 */
	private int priority;
	private String prediction;
	
	public ScanResultRow()
	{
	}

	public ScanResultRow(ScanResult result, String basePath)
	{
		scanResultFile = GIUtilities.normalizePath(basePath + "/" + result.getScanResultFile().getPath());
		resultType = result.getResultType();
		lineNum = result.getLineNum();
		detail = result.getDetail();
		lineText = result.getLineText();
		startpos = result.getStartpos();
		endpos = result.getEndpos();
		offset = result.getOffset();
		status = result.getStatus();
		displayValue = result.getDisplayValue();
		filterReason = result.getFilterReason();
		id = result.getId();
		truncated = result.getTruncated();
		prediction = result.getPrediction();
		
		if(status != null && (status.equals(ScanStatusType.ACTIVE.toLowerCase()) || status.equals(ScanStatusType.TODO.toLowerCase())))
			priority = ScanPriorityType.priorityUnset(result.getPriority()) ? ScanPriorityType.PRIORITY_1.valueOf() : result.getPriority();
		else
			priority = ScanPriorityType.LOWEST.valueOf();
	}
	
	public ScanResultRow(ScanResultRow result)
	{
		scanResultFile = GIUtilities.normalizePath(result.getScanResultFile());
		resultType = result.getResultType();
		lineNum = result.getLineNum();
		prediction = result.getPrediction();
		
		detail = result.getDetail();
		lineText = result.getLineText();
		startpos = result.getStartpos();
		endpos = result.getEndpos();
		offset = result.getOffset();
		status = result.getStatus();
		displayValue = result.getDisplayValue();
		filterReason = result.getFilterReason();
		id = result.getId();
		truncated = result.truncated;
		
		if(status != null && status.equals(ScanStatusType.ACTIVE.toLowerCase()))
			priority = ScanPriorityType.priorityUnset(result.getPriority()) ? ScanPriorityType.PRIORITY_1.valueOf() : result.getPriority();
		else
			priority = ScanPriorityType.LOWEST.valueOf();
	}

	/**
	 * Only positions, detail and line text are set, with positions shifted by lineOffset: start 3
	 * and end 8 with lineOffset 100 give 103 and 108. Status, resultType and id stay null, and
	 * lineNum and priority stay 0.
	 */
	public ScanResultRow(GILineInfo info, int lineOffset)
	{
		startpos = info.getStartIndexInLine() + lineOffset;
		endpos = info.getEndIndexInLine() + lineOffset;
		detail = info.getError();
		lineText = info.getLine();
	}

	/**
	 * Returns field values as strings in a fixed index order, status first and prediction second;
	 * any other index returns an empty string. Numbers are turned into text with "" + value, so a
	 * null id reads "null".
	 */
	public String get(int column)
	{
		switch(column)
		{
			case 0:
				return status;
			case 1:
				return prediction;
			case 2:
				return GIUtilities.normalizePath(scanResultFile);
			case 3:
				return "" + lineNum;
			case 4:
				return detail;
			case 5:
				return lineText;
			case 6:
				return filterReason;
			case 7:
				return "" + startpos;
			case 8:
				return "" + endpos;
			// resultType must be non-null for this column; rows built from GILineInfo leave it
			// null.
			case 9:
				return resultType.toString();
			case 10:
				return "" + id;
			case 11:
				return "" + priority;
			case 12:
				return "" + offset;
			default:
				break;
		}
		
		return "";
	}
	
	public String getDetail()
	{
		return detail;
	}

	public String getDisplayValue()
	{
		return displayValue;
	}

	public int getEndpos()
	{
		return endpos;
	}
	
	public Long getId()
	{
		return id;
	}
	
	public int getLineNum()
	{
		return lineNum;
	}
	
	public String getPrediction()
	{
		return prediction;
	}
	public String getLineText()
	{
		return lineText;
	}

	public Integer getResultType()
	{
		return resultType;
	}

	public String getScanResultFile()
	{
		return GIUtilities.normalizePath(scanResultFile);
	}
	
	/**
	 * Removes the normalized base path and the slash after it. Example: base "/proj" and file
	 * "/proj/src/A.java" give "src/A.java". A file equal to the base gives an empty string. A file
	 * not starting with the base is returned normalized but otherwise unchanged.
	 */
	public String getScanResultFileRelative(String basePath)
	{
		if(scanResultFile == null)
			return null;
		
		basePath = GIUtilities.normalizePath(basePath);
		String path = GIUtilities.normalizePath(scanResultFile);
		
		if (path.startsWith(basePath))
		{
			// take off first slash, too
			if (path.length() > basePath.length() + 1)
				path = path.substring(basePath.length() + 1);
			else
				path = path.substring(basePath.length());
		}
		
		return path;
	}
	
	/**
	 * Stored as given; normalization happens when the path is read.
	 */
	public void setScanResultFile(String filename)
	{
		scanResultFile = filename;
	}
	
	public int getStartpos()
	{
		return startpos;
	}

	public String getStatus()
	{
		return status;
	}

	public void setEndpos(int endpos)
	{
		this.endpos = endpos;
	}

	public void setStartpos(int startpos)
	{
		this.startpos = startpos;
	}

	public String getFilterReason() {
		return filterReason;
	}

	public void setFilterReason(String filterReason) {
		this.filterReason = filterReason;
	}

	/**
	 * Similar to toString(), with specified separator
	 * 
	 * @return String of this ScanResultRow
	 */
	public String toString(char chSeparator)
	{
		// Fields come in a different order from get(int): priority follows status, and prediction,
		// filterReason and displayValue are left out. Every field, id included, is followed by the
		// separator, so the result ends with one. Null fields print as "null".
		StringBuilder strBuffer = new StringBuilder();

		strBuffer.append(status);
		strBuffer.append(chSeparator);
		strBuffer.append(priority);
		strBuffer.append(chSeparator);
		strBuffer.append(formatText(GIUtilities.normalizePath(scanResultFile)));
		strBuffer.append(chSeparator);
		strBuffer.append(lineNum);
		strBuffer.append(chSeparator);
		// A truncated detail is marked by appending "...".
		strBuffer.append(truncated ? detail + "..." : detail);
		strBuffer.append(chSeparator);
		strBuffer.append(lineText);
		strBuffer.append(chSeparator);
		strBuffer.append(startpos);
		strBuffer.append(chSeparator);
		strBuffer.append(endpos);
		strBuffer.append(chSeparator);
		strBuffer.append(offset);
		strBuffer.append(chSeparator);
		strBuffer.append(resultType);
		strBuffer.append(chSeparator);
		strBuffer.append(id);
		strBuffer.append(chSeparator);

		return strBuffer.toString();
	}

	/**
	 * Replaces every line separator matched by LineSeparatorRecognizer's pattern with a space, so
	 * a path cannot break the single output line.
	 */
	private static String formatText(String text)
	{
		text = text.replaceAll(LineSeparatorRecognizer.getLineSeparatorPatternString(), " ");
		return text;
	}
	
	public void setIsResolved(boolean set)
	{
		isResolved = set;
	}
	
	public boolean isResolved()
	{
		return isResolved;
	}

	public Boolean getTruncated()
	{
		return truncated == null ? false : truncated;
	}

	public void setTruncated(Boolean truncated)
	{
		this.truncated = truncated;
	}

	public int getPriority()
	{
		// An unset stored priority is read back as PRIORITY_1.
		return ScanPriorityType.priorityUnset(priority) ? ScanPriorityType.PRIORITY_1.valueOf() : priority;
	}

	/**
	 * The status at call time decides, so call setStatus first. With a null or non-active status,
	 * any value given is replaced by LOWEST.
	 */
	public void setPriority(int priority)
	{
		if(status != null && status.equals(ScanStatusType.ACTIVE.toLowerCase()))
			this.priority = ScanPriorityType.priorityUnset(priority) ? ScanPriorityType.PRIORITY_1.valueOf() : priority;
		else
			this.priority = ScanPriorityType.LOWEST.valueOf();
	}

	/**
	 * Same rule as setPriority(int), except that the given type's value is used as is, with no
	 * unset check.
	 */
	public void setPriority(ScanPriorityType priority)
	{
		if(status != null && status.equals(ScanStatusType.ACTIVE.toLowerCase()))
			this.priority = priority.valueOf();
		else
			this.priority = ScanPriorityType.LOWEST.valueOf();
	}

	public void setResultType(Integer resultType)
	{
		this.resultType = resultType;
	}

	public void setLineNum(int lineNum)
	{
		this.lineNum = lineNum;
	}

	public void setPrediction(String prediction)
	{
		this.prediction = prediction;
	}
	
	public void setDetail(String detail)
	{
		this.detail = detail;
	}

	public void setLineText(String lineText)
	{
		this.lineText = lineText;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setDisplayValue(String displayValue)
	{
		this.displayValue = displayValue;
	}
	
	public int getLength()
	{
		// Width of the match: startpos 5 and endpos 12 give 7. Nothing keeps endpos at or above
		// startpos, so the result can be negative.
		return endpos - startpos;
	}

	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

}
