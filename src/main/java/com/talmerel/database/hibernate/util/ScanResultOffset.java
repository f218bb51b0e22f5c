package com.talmerel.database.hibernate.util;

import java.util.List;

public class ScanResultOffset {
	
	private final ScanResultRow result;
	private final int position;
	private int length;

	public ScanResultOffset(ScanResultRow result, int position, int length) {
		this.result = result;
		this.position = position;
		this.length = length;
	}

	public ScanResultRow getResult() {
		return result;
	}

	public int getPosition() {
		return position;
	}

	public int getLength() {
		return length;
	}
	
	/**
	 * The file comes from row, but the line comes from this offset's own result. Rows starting
	 * exactly at position are not moved.
	 */
	public void recalculate(ScanResultRow row, List<ScanResultRow> results) {
		String path = row.getScanResultFile();
		for (ScanResultRow r : results) {
			// skip over anything that isn't the same file or the same line
			if (!path.equals(r.getScanResultFile()))
				continue;
			if (r.getLineNum() != result.getLineNum())
				continue;
			// shift everything that starts beyond the current start pos
			if (r.getStartpos() > position) {
				// Start, end and offset all shift by length. For example, with position 10 and
				// length 5, a row starting at 12 moves to 17.
				r.setStartpos(r.getStartpos() + length);
				r.setEndpos(r.getEndpos() + length);
				r.setOffset(r.getOffset() + length);
			}
		}
	}
	
	/**
	 * Compares each row's offset against position; startpos and endpos are left untouched. Shifted
	 * rows also move by lineChange lines.
	 */
	public void recalculateByOffset(ScanResultRow row, List<ScanResultRow> results, int lineChange) {
		String path = row.getScanResultFile();
		for (ScanResultRow r : results) {
			// skip over anything that isn't the same file
			if (!path.equals(r.getScanResultFile()))
				continue;
			// shift everything that starts beyond the current offset
			if (r.getOffset() > position) {
				r.setOffset(r.getOffset() + length);
				r.setLineNum(r.getLineNum() + lineChange);
			}
		}
	}
	
	/**
	 * Adds to the shift, so repeated calls accumulate; a negative amount shrinks it.
	 */
	public void addLength(int length) {
		this.length += length;
	}

}
