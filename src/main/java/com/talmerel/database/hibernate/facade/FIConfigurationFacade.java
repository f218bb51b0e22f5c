package com.talmerel.database.hibernate.facade;

import java.io.Serializable;

/**
 * Facade for a File Inspector preference row, as written into an export.
 */
public class FIConfigurationFacade implements Serializable {
	private String owner;
	private String name;
	private String value;

	public FIConfigurationFacade() {}

	public FIConfigurationFacade(String owner, String name, String value) {
		this.owner = owner;
		this.name = name;
		this.value = value;
	}
}
