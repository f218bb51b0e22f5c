/*
 * Carries a scan check's result type and enabled flag for an export. It has setters only, so code
 * that reads the values, as MasterDao.loadLiteCollection does, first turns it back into a ScanType
 * with deFacade.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.ScanType;

import java.io.Serializable;

/**
 * Facade for ScanType POJO
 * 
 */
public class ScanTypeFacade implements Serializable {
	private Integer resultType;
	private Boolean enabled;

	public void setResultType(Integer resultType) {
		this.resultType = resultType;
	}
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/*
	 * Builds the associated POJO from this facade
	 */
	public ScanType deFacade () {
		ScanType data = new ScanType();
		data.setResultType(resultType);
		data.setEnabled(enabled);

		return data;
	}
}
