package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.ScanTypeFacade;

import java.io.Serializable;
import java.util.Objects;

/**
 * One check of a scan and whether it is on. Result types: 1 embedded strings,
 * 2 locale-sensitive methods, 3 general patterns, 4 static file/image references.
 * A value type: scans share and replace these freely.
 */
public class ScanType implements Serializable {
	private Integer resultType;
	private Boolean enabled;

	public ScanType() {
	}

	public Integer getResultType() {
		return resultType;
	}

	public void setResultType(Integer resultType) {
		this.resultType = resultType;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Converts the POJO to a facade version.
	 */
	public ScanTypeFacade getFacade() {
		ScanTypeFacade facade = new ScanTypeFacade();

		facade.setResultType(getResultType());
		facade.setEnabled(getEnabled());

		return facade;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ScanType)) {
			return false;
		}
		ScanType other = (ScanType) obj;
		return Objects.equals(resultType, other.resultType) && Objects.equals(enabled, other.enabled);
	}

	@Override
	public int hashCode() {
		return Objects.hash(resultType, enabled);
	}
}
