/*
 * Holds the criteria of a named scan filter and turns them into a ScanFilter POJO with deFacade.
 * The criteria are a location, a detail and a line text, each with its own integer match mode,
 * plus a result type, six priority flags, eight prediction flags and six view flags. The copy
 * constructor gives the new filter its own flag arrays. Equality and hashing use only the name.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.ScanFilter;
import com.talmerel.database.hibernate.util.ScanFilterMatches;
import com.talmerel.database.hibernate.util.ScanResultType;
import com.talmerel.scanner.util.GIUtilities;

/**
 * Facade for ScanFilter POJO
 *
 */
public class ScanFilterFacade {

	protected String name;
	protected String location;
	protected String detail;
	protected String lineText;
	/**
	 * Each match mode starts as EXACT and the result type as EMBEDDED_STRINGS, so a filter built
	 * with the no-argument constructor already has a mode for every text field.
	 */
	protected Integer locationMatches = ScanFilterMatches.EXACT.getValue();
	protected Integer detailMatches = ScanFilterMatches.EXACT.getValue();
	protected Integer lineTextMatches = ScanFilterMatches.EXACT.getValue();
	protected Integer resultType = ScanResultType.EMBEDDED_STRINGS.getValue();
	/**
	 * The array lengths fix how many flags exist: six priority flags and eight prediction flags,
	 * all true by default.
	 */
	protected Boolean[] priorities = new Boolean[]{true,true,true,true,true,true};
	protected Boolean[] predictions = new Boolean[]{true,true,true,true,true,true,true,true};

	/**
	 * Unlike the flag arrays, the six view flags all start false.
	 */
	protected boolean viewInvalid = false;
	protected boolean viewIgnore = false;
	protected boolean viewResolved = false;
	protected boolean viewTODO = false;
	protected boolean viewFiltered = false;
	protected boolean viewDFP = false;
	
	public ScanFilterFacade(){}
	
	/**
	 * The source filter must be non-null, and so must its priorities field, because clone on a
	 * null array throws NullPointerException. Predictions are read through getViewPrediction,
	 * which first swaps a null array for eight true flags. Both arrays are cloned, so toggling a
	 * flag on the copy leaves the source unchanged.
	 */
	public ScanFilterFacade(ScanFilterFacade filter)
	{
		this.name = filter.getName();
		this.resultType = filter.getResultType();
		// getLocation has already normalized the value, so this normalizes it a second time.
		this.location = GIUtilities.normalizePath(filter.getLocation());
		this.locationMatches = filter.getLocationMatches();
		this.detail = filter.getDetail();
		this.detailMatches = filter.getDetailMatches();
		this.lineText = filter.getLineText();
		this.lineTextMatches = filter.getLineTextMatches();
		
		priorities = filter.priorities.clone();
		predictions = filter.getViewPrediction().clone();

		viewFiltered = filter.getViewFiltered();
		viewIgnore = filter.getViewIgnore();
		viewInvalid = filter.getViewInvalid();
		viewResolved = filter.getViewResolved();
		viewTODO = filter.getViewTODO();
		viewDFP = filter.getViewDFP();
	}
	
	
	public Integer getResultType() {
		return resultType;
	}
	public void setResultType(Integer resultType) {
		this.resultType = resultType;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * The path is normalized when read as well as when stored, so a value a subclass writes
	 * straight into the protected field still comes out normalized.
	 */
	public String getLocation()
	{
		return GIUtilities.normalizePath(location);
	}
	public void setLocation(String location)
	{
		this.location = GIUtilities.normalizePath(location);
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getLineText() {
		return lineText;
	}
	public void setLineText(String lineText) {
		this.lineText = lineText;
	}
	public boolean getViewFiltered() {
		return viewFiltered;
	}

	public boolean getViewIgnore() {
		return viewIgnore;
	}

	public boolean getViewInvalid() {
		return viewInvalid;
	}

	public boolean getViewResolved() {
		return viewResolved;
	}

	public boolean getViewTODO() {
		return viewTODO;
	}
	public boolean getViewDFP() {
		return viewDFP;
	}

	public void setViewFiltered(boolean viewFiltered) {
		this.viewFiltered = viewFiltered;
	}

	public void setViewIgnore(boolean viewIgnore) {
		this.viewIgnore = viewIgnore;
	}

	public void setViewInvalid(boolean viewInvalid) {
		this.viewInvalid = viewInvalid;
	}

	public void setViewResolved(boolean viewResolved) {
		this.viewResolved = viewResolved;
	}

	public void setViewTODO(boolean viewTODO) {
		this.viewTODO = viewTODO;
	}
	public void setViewDFP(boolean viewDFP) {
		this.viewDFP = viewDFP;
	}

	public Integer getLocationMatches() {
		return locationMatches;
	}

	public void setLocationMatches(Integer locationMatches) {
		this.locationMatches = locationMatches;
	}

	public Integer getDetailMatches() {
		return detailMatches;
	}

	public void setDetailMatches(Integer detailMatches) {
		this.detailMatches = detailMatches;
	}

	public Integer getLineTextMatches() {
		return lineTextMatches;
	}

	public void setLineTextMatches(Integer lineTextMatches) {
		this.lineTextMatches = lineTextMatches;
	}

	/**
	 * The caller's array is stored by reference, so later changes the caller makes to it show up
	 * through getViewPriority and deFacade.
	 */
	public void setViewPriority(Boolean[] priorities) {
		this.priorities = priorities;
	}
	
	public void setViewPrediction(Boolean[] predictions) {
		this.predictions = predictions;
	}
	
	/**
	 * Returns the internal array rather than a copy. Unlike getViewPrediction, it returns null if
	 * null was set.
	 */
	public Boolean[] getViewPriority()
	{
		return priorities;
	}
	
	/**
	 * A null array is replaced with eight true flags and kept, so this getter can change the
	 * object's state.
	 */
	public Boolean[] getViewPrediction()
	{
		if (predictions == null) {
			predictions = new Boolean[]{true,true,true,true,true,true,true,true};
		}
		return predictions;
	}
	
	
	/**
	 * The hash depends only on name, which keeps it consistent with equals. A null name gives 31 *
	 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * Two filters are equal only if they have the same runtime class and both names are null or
	 * equal. All other criteria are ignored, so filters that differ only in location compare
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ScanFilterFacade other = (ScanFilterFacade) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
	/*
	 * Builds the associated POJO from this facade
	 */
	public ScanFilter deFacade () {
		// Fields are read through the getters, so the location is normalized again and a null
		// predictions array arrives as eight true flags. The POJO receives the same array
		// references the getters return.
		ScanFilter data = new ScanFilter();
		data.setDetail(this.getDetail());
		data.setDetailMatches(this.getDetailMatches());
		data.setLineText(this.getLineText());
		data.setLineTextMatches(this.getLineTextMatches());
		data.setLocation(this.getLocation());
		data.setLocationMatches(this.getLocationMatches());
		data.setName(this.getName());
		data.setViewPriority(this.getViewPriority());
		data.setViewPrediction(this.getViewPrediction());
		data.setViewFiltered(this.getViewFiltered());
		data.setViewIgnore(this.getViewIgnore());
		data.setViewInvalid(this.getViewInvalid());
		data.setViewResolved(this.getViewResolved());
		data.setViewTODO(this.getViewTODO());
		data.setViewDFP(this.getViewDFP());

		return data;
	}
	
}
