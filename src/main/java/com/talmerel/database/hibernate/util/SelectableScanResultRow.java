package com.talmerel.database.hibernate.util;

/*
 *  Class that wraps the regular scan resultrow table object,
 *  used in the GUI to get a table with a corresponding checkbox column
 */

public class SelectableScanResultRow extends ScanResultRow
{
	/**
	 * Starts true, so every wrapped row shows as checked until cleared.
	 */
	private boolean selected = true;

	public SelectableScanResultRow(ScanResultRow result)
	{
		super(result);
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
