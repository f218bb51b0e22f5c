/*
 * A pattern entry that carries an HTML tag name, written by XStream with the tag as an XML
 * attribute. update copies the base pattern fields and, for another HtmlTagData, its tag. The
 * static helpers reduce a list of entries to the tags of enabled entries or to the newest update
 * date among them.
 */
package com.talmerel.scanner.util;

import com.talmerel.database.hibernate.util.RuleSetPatternType;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Class to hold on to our Html Tag Data
 */
public class HtmlTagData extends PatternData {
	
	@XStreamAsAttribute
	String tag;

	public HtmlTagData() {
		super();
	}

	public HtmlTagData(RuleSetPatternType type) {
		super(type);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	@Override
	public void update(PatternData data) {
		super.update(data);
		
		if (data instanceof HtmlTagData) {
			tag = ((HtmlTagData)data).tag;
		}
	}

	public static Vector<String> getTags(List<HtmlTagData> tags) {
		// Null or empty input yields an empty vector; disabled entries are skipped.
		if (tags == null || tags.size() == 0) {
			return new Vector<String>();
		}
		
		final Vector<String> result = new Vector<String>(tags.size());
		
		for (HtmlTagData t : tags) {
			if (t.isEnabled()) {
				result.add(t.getTag());
			}
		}
		
		return result;
	}

	/*
	 * Get the latest update date of the enabled Html tags 
	 */
	public static Date getUpdatedTags(List<HtmlTagData> tags) {
		if (tags == null || tags.size() == 0) {
			// The epoch stands for "never updated" when the list is empty or no entry is enabled.
			return new Date(0L);
		}
		
		Date returnDate = new Date(0L);
		
		for (HtmlTagData pat : tags) {
			if (pat.isEnabled()) {
				// Only strictly later dates replace the running maximum, so for dates of 1 May and
				// 3 May the result is 3 May.
				if (pat.updated.after(returnDate)) {
					returnDate = pat.updated;
				}
			}
		}
		
		return returnDate;
	}
}
