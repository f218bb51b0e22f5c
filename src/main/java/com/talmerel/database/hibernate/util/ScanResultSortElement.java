package com.talmerel.database.hibernate.util;

/**
 * One key of a scan result table's sort order: the column and its direction.
 */
public class ScanResultSortElement
{
	private int m_column;
	private boolean m_ascending;

	public ScanResultSortElement(int column, boolean ascending)
	{
		m_column = column;
		m_ascending = ascending;
	}

	public int getColumn()
	{
		return m_column;
	}

	public boolean isAscending()
	{
		return m_ascending;
	}

	public void setAscending(boolean ascending)
	{
		m_ascending = ascending;
	}
}
