/*
 * Holds a scan's ruleset as a persistent row and converts it to a RuleSetFacade for export, while
 * the facade's deFacade goes the other way. getFacade copies every field except the row id.
 */
package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.RuleSetFacade;

import java.io.Serializable;

/**
 * The ruleset a scan uses: the server's ruleset id, name and language, one row per scan.
 */
public class RuleSet implements Serializable {
	/**
	 * Row id of this entity, distinct from rulesetId, which identifies the ruleset on the server.
	 */
	private Long id;
	private Long rulesetId;
	private String name;
	private String language;
	private String languageVariant;

	public RuleSet() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRulesetId() {
		return rulesetId;
	}

	public void setRulesetId(Long rulesetId) {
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

	/**
	 * Converts the POJO to a facade version.
	 */
	public RuleSetFacade getFacade() {
		RuleSetFacade facade = new RuleSetFacade();

		// The facade field is a primitive long, so a missing server id is written as -1 rather
		// than failing when null is unboxed.
		facade.setRulesetId(getRulesetId() == null ? -1L : getRulesetId());
		facade.setName(getName());
		facade.setLanguage(getLanguage());
		facade.setLanguageVariant(getLanguageVariant());

		return facade;
	}
}
