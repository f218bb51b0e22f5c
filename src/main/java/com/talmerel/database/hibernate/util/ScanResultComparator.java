/*
 * Sorts scan results by a chosen list of columns from ScanResultSortOrder. Each column is compared
 * in turn with its own direction, and the first nonzero comparison decides. If every listed column
 * ties, the result is 0.
 */
package com.talmerel.database.hibernate.util;

import com.talmerel.database.hibernate.pojos.ScanResult;

import java.util.Comparator;

public class ScanResultComparator implements Comparator<ScanResult> {
	/**
	 * Supplies the number of sort keys, each key's column code and whether that key is ascending.
	 */
	private final ScanResultSortOrder sortingOrder;

	public ScanResultComparator(ScanResultSortOrder sortingOrder) {
		this.sortingOrder = sortingOrder;
	}

	public int compare(ScanResult o1, ScanResult o2) {
        int size = sortingOrder.size();

        for (int i = 0; i < size; i++) {
            int sortDirection = sortingOrder.isAscending(i) ? 1 : -1;
            int result = 0;

            // columns: 0 prediction, 1 status/priority, 2 file, 3 line number, 4 detail, 5 line text
            switch (sortingOrder.getColumn(i)) {
                case 0: {
                    result = sortDirection * o1.getPrediction().compareTo(o2.getPrediction());
                    if (result != 0) {
                        return result;
                    }
                    break;
                }
                case 1: {
                    result = sortDirection * o1.getStatus().compareTo(o2.getStatus());
                    if (result != 0) {
                        return result;
                    }
                    // When both rows share the status ACTIVE, priority decides and the method
                    // returns at once, even on a tie. So later sort keys are never consulted for
                    // active rows.
                    if (o1.getStatus().equalsIgnoreCase(ScanStatusType.ACTIVE.toLowerCase())) {
                    	return (sortDirection * new Integer(o1.getPriority()).compareTo(o2.getPriority()));
                    }
                    break;
                }
                case 2: {
                    // Paths are lowercased first, so they compare without regard to case.
                    result = sortDirection * o1.getScanResultFile().getPath().toLowerCase().compareTo(o2.getScanResultFile().getPath().toLowerCase());
                    if (result != 0) {
                        return result;
                    }
                    break;
                }
                case 3: {
                    result = sortDirection * (o1.getLineNum() - o2.getLineNum());
                    if (result != 0) {
                        return result;
                    }
                    break;
                }
                case 4: {
                    result = sortDirection * o1.getDetail().toLowerCase().compareTo(o2.getDetail().toLowerCase());
                    if (result != 0) {
                        return result;
                    }
                    break;
                }
                case 5: {
                    // Trimming means leading and trailing whitespace does not affect the order.
                    result = sortDirection * o1.getLineText().trim().toLowerCase().compareTo(o2.getLineText().trim().toLowerCase());
                    if (result != 0) {
                        return result;
                    }
                    break;
                }
                // Unknown column codes are skipped, and the next key is tried.
                default:
                    break;
            }
        }
        return 0;
	}

}
