/*
 * Pairs a copied pattern with the id of the ruleset it is submitted to and a projectscans string
 * that can be set after construction.
 */
package com.talmerel.scanner.util;

public class SubmitPatternData {
	
	long  rulesetId;
	PatternData pd;
	String projectscans;

	public SubmitPatternData(long id, PatternData p)
	{
      // Copy the pattern so the submitted data is independent of the original
		pd = new PatternData(p.getType());

		pd.setName(p.getName());
		pd.setPattern(p.getPattern());
		pd.setDescription(p.getDescription());
		pd.setCategory(p.getCategory());
		pd.setHelp(p.getHelp());
		pd.setEnabled(p.isEnabled());
		pd.setPriority(p.getPriority());
		pd.setGroupName(p.getGroupName());
		pd.setVarTypes(p.getVarTypes());
		pd.setParamTypes(p.getParamTypes());

		this.rulesetId = id;
		// Starts empty rather than null, so getProjectscans returns null only if setProjectscans
		// is given null.
		this.projectscans = "";
	}

	public String getProjectscans()
	{
      return projectscans;
	}
	
	public void setProjectscans(String projectscans) {
      this.projectscans = projectscans;
	}

	public long getRulesetId() {
		return rulesetId;
	}

	public PatternData getPatternData() {
		return this.pd;
	}
}
