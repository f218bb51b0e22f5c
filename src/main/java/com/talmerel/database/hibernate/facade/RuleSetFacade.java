/*
 * Carries a ruleset's server id, name, language and variant in serializable form for an export.
 * RuleSet.getFacade fills it, and deFacade builds a fresh RuleSet from it, leaving the RuleSet's
 * own row id unset.
 */
package com.talmerel.database.hibernate.facade;

import com.talmerel.database.hibernate.pojos.RuleSet;

import java.io.Serializable;

/**
 * Facade for RuleSet POJO
 * 
 */
public class RuleSetFacade implements Serializable {
	/**
	 * A primitive long, so it can never be null; RuleSet.getFacade stores -1 for a ruleset that
	 * has no server id.
	 */
	private long rulesetId;
	private String name;
	private String language;
	private String languageVariant;

	public long getRulesetId() {
		return rulesetId;
	}
	public void setRulesetId(long rulesetId) {
		this.rulesetId = rulesetId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getLanguageVariant() {
		return languageVariant;
	}
	public void setLanguageVariant(String languageVariant) {
		this.languageVariant = languageVariant;
	}

	/*
	 * Builds the associated POJO from this facade
	 */
	public RuleSet deFacade () {
		RuleSet data = new RuleSet();
		// The long is boxed into the RuleSet's Long, so a -1 written by getFacade comes back as
		// -1, not as null.
		data.setRulesetId(this.getRulesetId());
		data.setName(this.getName());
		data.setLanguage(this.getLanguage());
		data.setLanguageVariant(this.getLanguageVariant());

		return data;
	}
}
