package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.ScanHistoryFacade;

import java.util.Date;

/**
 * Holds the per-category counts of one scan history entry. Every field is copied one by one in the
 * copy constructor and in getFacade, so a new field must be added in both places.
 */
public class ScanHistory {
	/**
	 * Identifier.
	 */
	private Long id;
	
	private Integer resultType;

	private Long activeCount;
	private Long invalidCount;
	private Long ignoreCount;
	private Long resolvedCount;
	private Long todoCount;
	private Long dfpCount;
	private Long filteredCount;
	
	private Long errorsCount;
	private Long warningsCount;
	
	private Date scanDate;
	
	private Integer historyId;
	
	public ScanHistory() {
	}
	
	/**
	 * Shallow copy: scanDate is the same Date object as in hist, so changing it through one entry
	 * changes the other. A null hist throws NullPointerException.
	 */
	public ScanHistory(ScanHistory hist) {
		id = hist.getId();
		resultType = hist.resultType;
		activeCount = hist.activeCount;
		invalidCount = hist.invalidCount;
		ignoreCount = hist.ignoreCount;
		resolvedCount = hist.resolvedCount;
		todoCount = hist.todoCount;
		dfpCount = hist.dfpCount;
		filteredCount = hist.filteredCount;
		errorsCount = hist.errorsCount;
		warningsCount = hist.warningsCount;
		scanDate = hist.scanDate;
		historyId = hist.historyId;
	}

	/**
	 * @return Returns the activeCount.
	 */
	public Long getActiveCount() {
		return activeCount;
	}

	/**
	 * @return Returns the errorsCount.
	 */
	public Long getErrorsCount() {
		return errorsCount;
	}

	/**
	 * @return Returns the filteredCount.
	 */
	public Long getFilteredCount() {
		return filteredCount;
	}

	/**
	 * @return Returns the id.
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @return Returns the ignoreCount.
	 */
	public Long getIgnoreCount() {
		return ignoreCount;
	}

	/**
	 * @return Returns the invalidCount.
	 */
	public Long getInvalidCount() {
		return invalidCount;
	}

	/**
	 * @return Returns the resolvedCount.
	 */
	public Long getResolvedCount() {
		return resolvedCount;
	}

	/**
	 * @return Returns the scanDate.
	 */
	public Date getScanDate() {
		return scanDate;
	}

	/**
	 * @return Returns the todoCount.
	 */
	public Long getTodoCount() {
		return todoCount;
	}

	/**
	 * Unlike the other count getters, this returns 0 instead of null when no value is stored.
	 */
	public Long getDfpCount() {
		return dfpCount == null ? 0 : dfpCount;
	}

	/**
	 * @return Returns the warningsCount.
	 */
	public Long getWarningsCount() {
		return warningsCount;
	}

	/**
	 * @param activeCount The activeCount to set.
	 */
	public void setActiveCount(Long activeCount) {
		this.activeCount = activeCount;
	}

	/**
	 * @param errorsCount The errorsCount to set.
	 */
	public void setErrorsCount(Long errorsCount) {
		this.errorsCount = errorsCount;
	}

	/**
	 * @param filteredCount The filteredCount to set.
	 */
	public void setFilteredCount(Long filteredCount) {
		this.filteredCount = filteredCount;
	}

	/**
	 * @param id The id to set.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @param ignoreCount The ignoreCount to set.
	 */
	public void setIgnoreCount(Long ignoreCount) {
		this.ignoreCount = ignoreCount;
	}

	/**
	 * @param invalidCount The invalidCount to set.
	 */
	public void setInvalidCount(Long invalidCount) {
		this.invalidCount = invalidCount;
	}

	/**
	 * @param resolvedCount The resolvedCount to set.
	 */
	public void setResolvedCount(Long resolvedCount) {
		this.resolvedCount = resolvedCount;
	}

	/**
	 * @param scanDate The scanDate to set.
	 */
	public void setScanDate(Date scanDate) {
		this.scanDate = scanDate;
	}
	public void setTodoCount(Long todoCount) {
		this.todoCount = todoCount;
	}
	public void setDfpCount(Long dfpCount) {
		this.dfpCount = dfpCount;
	}

	/**
	 * @param warningsCount The warningsCount to set.
	 */
	public void setWarningsCount(Long warningsCount) {
		this.warningsCount = warningsCount;
	}

	public Integer getResultType() {
		return resultType;
	}

	public void setResultType(Integer resultType) {
		this.resultType = resultType;
	}
	
	public void setHistoryId(Integer historyId) {
		this.historyId = historyId;
	}

	public Integer getHistoryId() {
		return historyId;
	}

	/**
	 * Converts the POJO to a facade version.
	 */
	public ScanHistoryFacade getFacade() {
		ScanHistoryFacade hist = new ScanHistoryFacade();
		
		// id is read through getId, while every other field is read through its plain getter. None
		// of these getters except getDfpCount changes the value.
		hist.setId(getId());
		hist.setResultType(getResultType());
		hist.setActiveCount(getActiveCount());
		hist.setErrorsCount(getErrorsCount());
		hist.setFilteredCount(getFilteredCount());
		hist.setIgnoreCount(getIgnoreCount());
		hist.setInvalidCount(getInvalidCount());
		hist.setResolvedCount(getResolvedCount());
		hist.setScanDate(getScanDate());
		hist.setTodoCount(getTodoCount());
		// This goes through the getter, so the facade gets 0 rather than null for an unset dfp
		// count.
		hist.setDfpCount(getDfpCount());
		hist.setWarningsCount(getWarningsCount());
		hist.setHistoryId(getHistoryId());
		
		return hist;
	}
	
}
