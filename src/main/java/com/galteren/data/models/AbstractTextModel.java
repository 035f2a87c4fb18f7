/*
 * Model carrying a text string that only this package can set.
 */
package com.galteren.data.models;

public abstract class AbstractTextModel extends AbstractModel {

	private String text;

	public String getText() {
		return text;
	}

	void setText( String text ) {
		this.text = text;
	}

}
