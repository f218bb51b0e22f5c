package com.talmerel.database.hibernate.facade;

import java.io.Serializable;

/**
 * Facade for a Configuration (preference) row, as written into an export.
 */
public class ConfigurationFacade implements Serializable {
	private String owner;
	private String name;
	private String value;

	public ConfigurationFacade() {}

	public ConfigurationFacade(String owner, String name, String value) {
		this.owner = owner;
		this.name = name;
		this.value = value;
	}
}
