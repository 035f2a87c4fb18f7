package com.galteren.data.models;

/**
 * Simple struct to hold two AbstractModel objects
 */
@SuppressWarnings("serial")
public class ParentChildHolder {
	/**
	 * Either field may be null; the constructor does no checking.
	 */
	public AbstractModel parent;
	public AbstractModel child;
	public ParentChildHolder(AbstractModel parent, AbstractModel child) {
		this.parent = parent;
		this.child = child;
	}

}
