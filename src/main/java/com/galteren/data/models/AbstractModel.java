/*
 * Base for database-backed models identified by an int id. A model that sets a child class loads
 * its children lazily: ReflectionDB supplies the ids linked to this model, and each is fetched as
 * the child class, then cached until cleared or replaced. Equality uses the concrete class and id;
 * hashing uses id alone.
 */
package com.galteren.data.models;

import android.content.Context;

import com.galteren.data.db.ReflectionDB;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractModel {

	private int id;

	private Class<?> childClass = null;

	protected List<AbstractModel> children = null;

	void setChildClass( Class<?> childClass ) {
		this.childClass = childClass;
	}

	public Class<?> getChildClass() {
		return childClass;
	}

	/**
	 * Loads once; later calls return the same cached list until invalidateChildren or
	 * setChildren(null) clears it.
	 */
	protected List<AbstractModel> getChildren( Context context ) {

		if ( children == null ) {
			children = getChildren( context, new LinkedList<AbstractModel>(), getChildClass() );
		}
		return children;
	}

	protected List<AbstractModel> getChildren( Context context, List<AbstractModel> container,
			Class<?> clazz ) {

		ReflectionDB db = ReflectionDB.getInstance( context );
		// Child ids come from the link records for this model and are fetched one by one as clazz,
		// in getLinks order, appended to container, which is returned.
		List<String> childIds = db.getLinks( this, getId() );
		for ( String id : childIds ) {
			container.add( db.retrieveById( clazz, id ) );
		}

		return container;
	}

	protected void setChildren( List<AbstractModel> children ) {
		this.children = children;
	}

	public void invalidateChildren() {
		children = null;
	}

	/**
	 * A failed database write is only printed, and the cache is still refreshed.
	 */
	void updateChild( AbstractModel child, ReflectionDB db ) {
		try {
			db.updateById( child );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		if ( this.children != null ) {
			for ( int i = 0; i < this.children.size(); i++ ) {
				AbstractModel curr = this.children.get( i );
				// The match is by class and id, so the passed instance replaces the cached one at
				// the same index and list order is kept.
				if ( curr.equals( child ) ) {
					this.children.remove( i );
					this.children.add( i, child );
					return;
				}
			}
			// If it got out of here, we haven't found the child.
			this.setChildren( null );

		}
	}

	public int getId() {
		return id;
	}

	protected void setId( int id ) {
		this.id = id;
	}

	double getNumericGrade( Context ctx ) {
		return 0.0d;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( getClass() != obj.getClass() )
			return false;
		AbstractModel other = (AbstractModel) obj;
		if ( id != other.id )
			return false;
		return true;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " (" + this.getId() + ")";
	}

}
