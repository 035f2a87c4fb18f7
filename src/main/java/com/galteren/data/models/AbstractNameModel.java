/*
 * Gives subclasses a name that code outside com.galteren.data.models can read but not set.
 */
package com.galteren.data.models;

/**
 * Model carrying a name, which only this package can set. The field is stored as the column
 * "name".
 */
public abstract class AbstractNameModel extends AbstractModel {

	private String name;

	public String getName() {
		return name;
	}

	void setName( String name ) {
		this.name = name;
	}

}
