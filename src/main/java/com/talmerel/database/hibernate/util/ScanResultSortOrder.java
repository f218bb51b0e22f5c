/*
 * Keeps an ordered list of sort keys for the scan-result table, with the first one as the primary
 * column, and turns that list into an order-by clause on alias r. setColumn either flips the
 * direction of the primary key or rebuilds the list with the chosen column first and filename and
 * line number as tie-breakers. load and save keep up to three keys per class in MasterDao config
 * values under the keys tableSortCol_n and tableSortDir_n.
 */
package com.talmerel.database.hibernate.util;

import java.util.ArrayList;
import java.util.List;

public class ScanResultSortOrder
{
	/**
	 * These values index scanResultColumnNames, so the constants and the list entries must stay in
	 * the same order.
	 */
	final static int PREDICTION_COLUM = 0;
	final static int STATUS_COLUMN = 1;
	final static int FILENAME_COLUMN = 2;
	final static int LINE_NUM_COLUMN = 3;
	final static int DETAIL_COLUMN = 4;
	final static int LINE_TEXT_COLUMN = 5;
	final static int REASON_COLUMN = 6;

	/**
	 * Property paths written into toOrderByClause. A column number outside 0 to 6 makes get throw
	 * IndexOutOfBoundsException there.
	 */
	public static final ArrayList<String> scanResultColumnNames = new ArrayList<String>();
	static
	{
		scanResultColumnNames.add("prediction");
		scanResultColumnNames.add("status");
		scanResultColumnNames.add("scanResultFile.path");
		scanResultColumnNames.add("lineNum");
		scanResultColumnNames.add("detail");
		scanResultColumnNames.add("lineText");
		scanResultColumnNames.add("filterReason");
	}

	/**
	 * Element 0 is the primary key; getColumn(), getAscending and changeDirection look only at it.
	 */
	private List<ScanResultSortElement> m_sortOrder;

	public ScanResultSortOrder()
	{
		m_sortOrder = new ArrayList<ScanResultSortElement>();

		m_sortOrder.add(new ScanResultSortElement(FILENAME_COLUMN, true));
		m_sortOrder.add(new ScanResultSortElement(LINE_NUM_COLUMN, true));
	}

	public void changeDirection()
	{
		if (m_sortOrder.size() == 0)
			return;

		ScanResultSortElement elem = m_sortOrder.get(0);
		elem.setAscending(!(elem.isAscending()));
	}

	public boolean getAscending()
	{
		return (m_sortOrder.size() > 0 ? m_sortOrder.get(0).isAscending() : true);
	}

	public int getColumn()
	{
		return (m_sortOrder.size() > 0 ? m_sortOrder.get(0).getColumn() : -1);
	}

	public int getColumn(int col)
	{
		if (col < 0 || col >= m_sortOrder.size())
			return -1;

		return (m_sortOrder.size() > 0 ? m_sortOrder.get(col).getColumn() : -1);
	}

	public boolean isAscending(int col)
	{
		if (col < 0 || col >= m_sortOrder.size())
			return true;

		return (m_sortOrder.size() > 0 ? m_sortOrder.get(col).isAscending() : true);
	}

	/**
	 * Example: with filename as the primary key, setColumn(4) gives detail asc, filename asc, line
	 * asc. A second setColumn(4) flips detail to desc and keeps the rest. Filename and line number
	 * each bring in the other as the only tie-breaker, so neither appears twice.
	 */
	public void setColumn(int column)
	{
		if (getColumn() == column)
			changeDirection();
		else
		{
			if (column == FILENAME_COLUMN)
			{
				m_sortOrder.clear();
				m_sortOrder.add(new ScanResultSortElement(FILENAME_COLUMN, true));
				m_sortOrder.add(new ScanResultSortElement(LINE_NUM_COLUMN, true));
			}
			else if (column == LINE_NUM_COLUMN)
			{
				m_sortOrder.clear();
				m_sortOrder.add(new ScanResultSortElement(LINE_NUM_COLUMN, true));
				m_sortOrder.add(new ScanResultSortElement(FILENAME_COLUMN, true));
			}
			else
			{
				m_sortOrder.clear();
				m_sortOrder.add(new ScanResultSortElement(column, true));
				m_sortOrder.add(new ScanResultSortElement(FILENAME_COLUMN, true));
				m_sortOrder.add(new ScanResultSortElement(LINE_NUM_COLUMN, true));
			}
		}
	}

	public int size()
	{
		return m_sortOrder.size();
	}

	/**
	 * Example: the default order gives " order by r.scanResultFile.path asc, r.lineNum asc,
	 * r.startpos asc". The leading space lets the result be appended straight onto a query string.
	 */
	public String toOrderByClause()
	{
		StringBuilder buf = new StringBuilder();

		buf.append(" order by");

		int size = size();
		for (int i = 0; i < size; i++)
		{
			if (i == 0)
				buf.append(" ");
			else
				buf.append(", ");

			if(getColumn(i) == LINE_NUM_COLUMN)
			{
				buf.append("r.");
				buf.append(scanResultColumnNames.get(getColumn(i)));
				buf.append(isAscending(i) ? " asc" : " desc");

				// within a line, sort by start position
				buf.append(", r.startpos asc");
			}
			else if(getColumn(i) == STATUS_COLUMN)
			{
				buf.append("r.");
				buf.append(scanResultColumnNames.get(getColumn(i)));
				buf.append(isAscending(i) ? " asc" : " desc");

				// within a status, sort by priority in the same direction
				buf.append(", r.priority");
				buf.append(isAscending(i) ? " asc" : " desc");
			}
			else
			{
				buf.append("r.");
				buf.append(scanResultColumnNames.get(getColumn(i)));
				buf.append(isAscending(i) ? " asc" : " desc");
			}
		}

        return buf.toString();
	}

	/**
	 * The constructor's defaults are cleared, so the first two keys always come from config,
	 * falling back to filename and line number. A third key is added only when its stored column
	 * is not -1. Stored columns are not range-checked here.
	 */
	public static ScanResultSortOrder load(Class clazz)
	{
		ScanResultSortOrder order = new ScanResultSortOrder();
		order.m_sortOrder.clear();

		int col = MasterDao.getInstance().getConfigValueInt(clazz, "tableSortCol_0", FILENAME_COLUMN);
		Boolean dir = MasterDao.getInstance().getConfigValueBoolean(clazz, "tableSortDir_0", true);
		order.m_sortOrder.add(new ScanResultSortElement(col, dir));

		col = MasterDao.getInstance().getConfigValueInt(clazz, "tableSortCol_1", LINE_NUM_COLUMN);
		dir = MasterDao.getInstance().getConfigValueBoolean(clazz, "tableSortDir_1", true);
		order.m_sortOrder.add(new ScanResultSortElement(col, dir));

		col = MasterDao.getInstance().getConfigValueInt(clazz, "tableSortCol_2", -1);
		dir = MasterDao.getInstance().getConfigValueBoolean(clazz, "tableSortDir_2", true);

		if (col != -1)
			order.m_sortOrder.add(new ScanResultSortElement(col, dir));

		return order;
	}

	/**
	 * An order with fewer than two keys is not saved at all. When there is no third key, column -1
	 * is written so that load skips it.
	 */
	public static void save(Class clazz, ScanResultSortOrder order)
	{
		if (order.m_sortOrder.size() < 2)
			return;

		ScanResultSortElement elem = order.m_sortOrder.get(0);

		MasterDao.getInstance().setConfigValue(clazz, "tableSortCol_0", "" + elem.getColumn());
		MasterDao.getInstance().setConfigValue(clazz, "tableSortDir_0", elem.isAscending() ? "true" : "false");

		elem = order.m_sortOrder.get(1);

		MasterDao.getInstance().setConfigValue(clazz, "tableSortCol_1", "" + elem.getColumn());
		MasterDao.getInstance().setConfigValue(clazz, "tableSortDir_1", elem.isAscending() ? "true" : "false");

		if (order.m_sortOrder.size() > 2)
			elem = order.m_sortOrder.get(2);
		else
			elem = new ScanResultSortElement(-1, true);

		MasterDao.getInstance().setConfigValue(clazz, "tableSortCol_2", "" + elem.getColumn());
		MasterDao.getInstance().setConfigValue(clazz, "tableSortDir_2", elem.isAscending() ? "true" : "false");
	}
}
