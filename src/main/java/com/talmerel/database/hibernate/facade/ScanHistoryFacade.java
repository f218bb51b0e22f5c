/*
 * Holds one scan-history record: a result type, counts of results per status, error and warning
 * counts, a scan date, and two identifiers. deFacade turns it into a ScanHistory POJO. The copy
 * constructor copies the record without its id.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.ScanHistory;

import java.util.Date;

/**
 * Facade for ScanHistory POJO
 *
 */
public class ScanHistoryFacade {

	/**
	 * The copy constructor does not copy id, so a copy starts with a null id, while historyId is
	 * carried over.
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
	
	public ScanHistoryFacade(){}

	/**
	 * Fields are assigned directly, so the Date object is shared: mutating it through one facade
	 * is visible through the other.
	 */
	public ScanHistoryFacade(ScanHistoryFacade history)
	{
		activeCount = history.activeCount;
		invalidCount = history.invalidCount;
		ignoreCount = history.ignoreCount;
		resolvedCount = history.resolvedCount;
		todoCount = history.todoCount;
		dfpCount = history.dfpCount;
		filteredCount = history.filteredCount;
		errorsCount = history.errorsCount;
		warningsCount = history.warningsCount;
		scanDate = history.scanDate;
		resultType = history.resultType;
		historyId = history.historyId;
	}
	
	public Long getActiveCount() {
		return activeCount;
	}

	public Long getErrorsCount() {
		return errorsCount;
	}

	public Long getFilteredCount() {
		return filteredCount;
	}

	public Long getIgnoreCount() {
		return ignoreCount;
	}

	public Long getInvalidCount() {
		return invalidCount;
	}

	public Long getResolvedCount() {
		return resolvedCount;
	}

	public Date getScanDate() {
		return scanDate;
	}

	public Long getTodoCount() {
		return todoCount;
	}

	/**
	 * This is the only count getter with a default. An unset DFP count reads as 0L, while the
	 * other count getters return null when their field is null.
	 */
	public Long getDfpCount() {
		return dfpCount == null ? 0L : dfpCount;
	}

	public Long getWarningsCount() {
		return warningsCount;
	}

	public void setActiveCount(Long activeCount) {
		this.activeCount = activeCount;
	}

	public void setErrorsCount(Long errorsCount) {
		this.errorsCount = errorsCount;
	}

	public void setFilteredCount(Long filteredCount) {
		this.filteredCount = filteredCount;
	}

	public void setIgnoreCount(Long ignoreCount) {
		this.ignoreCount = ignoreCount;
	}

	public void setInvalidCount(Long invalidCount) {
		this.invalidCount = invalidCount;
	}

	public void setResolvedCount(Long resolvedCount) {
		this.resolvedCount = resolvedCount;
	}

	public void setScanDate(Date scanDate) {
		this.scanDate = scanDate;
	}

	public void setTodoCount(Long todoCount) {
		this.todoCount = todoCount;
	}

	public void setDfpCount(Long dfpCount) {
		this.dfpCount = dfpCount;
	}

	public void setWarningsCount(Long warningsCount) {
		this.warningsCount = warningsCount;
	}

	public Integer getResultType() {
		return resultType;
	}

	public void setResultType(Integer resultType) {
		this.resultType = resultType;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public void setHistoryId(Integer historyId) {
		this.historyId = historyId;
	}
	
	public Integer getHistoryId() {
		return historyId;
	}

	/*
	 * Builds the associated POJO from this facade
	 */
	public ScanHistory deFacade () {
		// The id is copied here, unlike in the copy constructor. The DFP count goes through
		// getDfpCount, so the POJO gets 0 rather than null for a missing count.
		ScanHistory data = new ScanHistory();
		data.setId(this.getId());
		data.setResultType(this.getResultType());
		data.setActiveCount(this.getActiveCount());
		data.setErrorsCount(this.getErrorsCount());
		data.setFilteredCount(this.getFilteredCount());
		data.setIgnoreCount(this.getIgnoreCount());
		data.setInvalidCount(this.getInvalidCount());
		data.setResolvedCount(this.getResolvedCount());
		data.setScanDate(this.getScanDate());
		data.setTodoCount(this.getTodoCount());
		data.setDfpCount(this.getDfpCount());
		data.setWarningsCount(this.getWarningsCount());
		data.setHistoryId(this.getHistoryId());
		return data;
	}
	
}
