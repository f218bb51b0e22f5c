package com.talmerel.database.hibernate.pojos;

import java.io.Serializable;

/**
 * A preference row of the master database: a named value, owned by a class (its name) or global (owner null).
 */
public class Configuration implements Serializable {
	private Long id;
	private String owner;
	private String name;
	private String value;

	public Configuration() {}

	public Configuration(String owner, String name, String value) {
		this.owner = owner;
		this.name = name;
		this.value = value;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
