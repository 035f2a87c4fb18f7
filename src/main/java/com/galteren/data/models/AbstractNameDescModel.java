/*
 * Adds a description, settable within this package, to the name model it extends.
 */
package com.galteren.data.models;

public abstract class AbstractNameDescModel extends AbstractNameModel {

	String description;

	public String getDescription() {
		return description;
	}

	void setDescription( String description ) {
		this.description = description;
	}

}
