package com.talmerel.database.hibernate.util;

import com.talmerel.database.hibernate.pojos.ScanHistory;

import java.io.Serializable;
import java.util.Comparator;

public class ScanHistoryComparator implements Comparator<ScanHistory>, Serializable {
    /**
     * 1 for ascending, -1 for descending. The no-argument constructor chooses ascending.
     */
    private int m_sortDirection = 1;

    public ScanHistoryComparator() {
        this(true);
    }

    public ScanHistoryComparator(boolean ascending) {
        m_sortDirection = ascending ? 1 : -1;
    }

    public int compare(ScanHistory o1, ScanHistory o2) {
        // it is possible that the scanDate is the same for multiple ScanHistory, so further fields
        // break the tie while respecting the sort direction
    	
    	int result = 0;
    	
        result = m_sortDirection * o1.getScanDate().compareTo(o2.getScanDate());
        if (result != 0) {
            return result;
        }
        
        // If either id is null this step is skipped, and result stays 0 from the equal dates, so
        // the counts decide next.
        if (o1.getHistoryId() != null && o2.getHistoryId() != null) {
        	result = m_sortDirection * o1.getHistoryId().compareTo(o2.getHistoryId());
        }
        
        if (result != 0) {
            return result;
        }
        
        
        // Each count step subtracts and casts to int. For example, active counts 5 and 3 give 2,
        // or -2 when descending, so the 5 sorts first.
        result = m_sortDirection * (int)(o1.getActiveCount() - o2.getActiveCount());
        
        if (result != 0) {
            return result;
        }
        
        result = m_sortDirection * (int)(o1.getResolvedCount() - o2.getResolvedCount());
        
        if (result != 0) {
            return result;
        }
        
        result = m_sortDirection * (int)(o1.getTodoCount() - o2.getTodoCount());
        
        if (result != 0) {
            return result;
        }
        
        result = m_sortDirection * (int)(o1.getDfpCount() - o2.getDfpCount());
        
        if (result != 0) {
            return result;
        }
        
        result = m_sortDirection * (int)(o1.getFilteredCount() - o2.getFilteredCount());
        
        if (result != 0) {
            return result;
        }
        
        result = m_sortDirection * (int)(o1.getIgnoreCount() - o2.getIgnoreCount());
        
        if (result != 0) {
            return result;
        }
        
        result = m_sortDirection * (int)(o1.getInvalidCount() - o2.getInvalidCount());
        
        if (result != 0) {
            return result;
        }
        
        result = m_sortDirection * (int)(o1.getErrorsCount() - o2.getErrorsCount());
        
        if (result != 0) {
            return result;
        }
        
        result = m_sortDirection * (int)(o1.getWarningsCount() - o2.getWarningsCount());
        
        if (result != 0) {
            return result;
        }
        
        // Reached only when every key is equal.
        return 0;
    }
}
