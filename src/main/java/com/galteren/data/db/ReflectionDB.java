/*
 * Maps plain objects onto SQLite by reflection and keeps a parent-to-child link table beside the
 * data. Every read and write first runs CREATE TABLE IF NOT EXISTS from the class's current
 * fields, so no schema step is needed, but a field added to a class after its table exists does
 * not become a column. Methods without a connection argument open and close their own, while those
 * that take one leave it open so a caller can batch several writes. Reads build each row through
 * the class's no-argument constructor and set the stored fields by name.
 */
package com.galteren.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.data.models.AbstractModel;
import com.galteren.data.models.InternalModels.VocabQuiz;
import com.galteren.data.models.InternalModels.WordState;
import com.galteren.data.models.Models.Unit;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stores model objects by reflection: one table per class (its simple name), one column per int,
 * long, double, boolean or String field up the class chain (the field name). Other fields, such as
 * child lists, are not stored. Rows of an AbstractModel are keyed by id, so inserting one again
 * replaces it; a model with id 0 gets the next free id. Links keep parent to child ids in the
 * order they were first added.
 */
public class ReflectionDB {

	private static final String DB_NAME = "galteren.db";
	private static final String LINKS = "ModelLinks";

	private final Context context;
	private final File file;

	protected ReflectionDB( Context context, String name ) {
		// The application context keeps the object from holding on to an Activity; getDatabasePath
		// puts the file in the app's databases directory.
		this.context = context.getApplicationContext();
		this.file = this.context.getDatabasePath( name );
	}

	/**
	 * The object holds no connection, so a fresh one per call serves as the shared content store.
	 */
	public static ReflectionDB getInstance( Context context ) {
		return new ReflectionDB( context, DB_NAME );
	}

	public static void reset( Context context ) {
		getInstance( context ).wipe();
	}

	protected void wipe() {
		// Deletes the file together with its journal files. The next openDB creates an empty one,
		// and tables come back as they are used.
		SQLiteDatabase.deleteDatabase( file );
	}

	/**
	 * A new connection on every call; the caller closes it.
	 */
	public SQLiteDatabase openDB() {
		// The databases directory may not exist before the first database is made, and
		// openOrCreateDatabase needs it.
		file.getParentFile().mkdirs();
		return SQLiteDatabase.openOrCreateDatabase( file, null );
	}

	// -- reading --

	public <T> T retrieveById( Class<?> clazz, Object id ) {
		// Example: retrieveById(Unit.class, 12) queries Unit with id=? bound to "12", returning
		// null when no row matches.
		List<T> list = retrieveAllFiltered( clazz, "id", String.valueOf( id ), null );
		return list.isEmpty() ? null : list.get( 0 );
	}

	public <T> List<T> retrieveAll( Class<T> clazz ) {
		return retrieveAll( clazz, null, null, null, false );
	}

	public <T> List<T> retrieveAllFiltered( Class<?> clazz, String field, String value, String orderBy ) {
		return query( null, clazz, new String[] { field }, new String[] { value }, orderBy, null, false );
	}

	public <T> List<T> retrieveAll( Class<T> clazz, String[] fields, String[] values, String orderBy,
			boolean distinct ) {
		return query( null, clazz, fields, values, orderBy, null, distinct );
	}

	public <T> List<T> retrieveAll( SQLiteDatabase db, Class<T> clazz, String[] fields, String[] values,
			String orderBy, boolean distinct ) {
		return query( db, clazz, fields, values, orderBy, null, distinct );
	}

	public <T> List<T> retrieveAll( Class<T> clazz, String orderBy, String limit ) {
		return query( null, clazz, null, null, orderBy, limit, false );
	}

	public <T> List<T> retrieveAll( SQLiteDatabase db, Class<T> clazz, String orderBy, String limit ) {
		return query( db, clazz, null, null, orderBy, limit, false );
	}

	/**
	 * First row of the example's class where field equals value, on the given connection.
	 */
	@SuppressWarnings("unchecked")
	public <T> T retrieve( SQLiteDatabase db, T example, String field, Object value ) {
		// The limit of 1 stops the read after the first matching row.
		List<T> list = query( db, example.getClass(), new String[] { field },
				new String[] { String.valueOf( value ) }, null, "1", false );
		return list.isEmpty() ? null : list.get( 0 );
	}

	/**
	 * Word states (kept in the progress store) of a unit's quiz words. The unit's activities, their
	 * vocab quizzes and the quizzes' root words come from the content store's links; a word state
	 * has the id of its root word, the word head id. Words never answered have no state.
	 */
	public List<WordState> retrieveAllWordStates( Class<WordState> clazz, int unitId ) {
		// Links come from the shared content store, but retrieveById runs on this object, so on a
		// ProgressDB the states come from the progress file. Every lookup opens its own
		// connection.
		ReflectionDB content = getInstance( context );
		List<WordState> states = new LinkedList<WordState>();
		for ( String activityId : content.getLinks( new Unit(), unitId ) ) {
			// getLinks returns ids as strings, so each activity id is parsed back to int for the
			// next lookup.
			for ( String wordId : content.getLinks( new VocabQuiz(), Integer.parseInt( activityId ) ) ) {
				WordState state = retrieveById( clazz, wordId );
				if ( state != null ) {
					states.add( state );
				}
			}
		}
		return states;
	}

	public boolean exists( SQLiteDatabase db, AbstractModel model, String field, Object value ) {
		return retrieve( db, model, field, value ) != null;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query( SQLiteDatabase given, Class<?> clazz, String[] fields, String[] values,
			String orderBy, String limit, boolean distinct ) {
		// A connection given by the caller is used and left open; otherwise one is opened here and
		// closed in finally.
		SQLiteDatabase db = given == null ? openDB() : given;
		List<T> result = new LinkedList<T>();
		StringBuilder where = new StringBuilder();
		// Example: fields {unitId, status} become unitId=? AND status=?, with values bound in the
		// same order; null fields mean no WHERE clause.
		for ( int i = 0; fields != null && i < fields.length; i++ ) {
			where.append( i == 0 ? "" : " AND " ).append( fields[i] ).append( "=?" );
		}
		try {
			// Creating the table first lets a class that was never written return an empty list
			// instead of failing on a missing table.
			createTable( db, clazz );
			Cursor c = db.query( distinct, table( clazz ), null, where.length() == 0 ? null : where.toString(),
					values, null, null, orderBy, limit );
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			// This allows a private no-argument constructor. A class without one throws, which is
			// reported as a RuntimeException.
			constructor.setAccessible( true );
			while ( c.moveToNext() ) {
				Object row = constructor.newInstance();
				for ( Field f : columns( clazz ).values() ) {
					int i = c.getColumnIndex( f.getName() );
					Class<?> t = f.getType();
					// A missing column or a NULL string leaves the value the constructor set.
					if ( i < 0 || ( c.isNull( i ) && t == String.class ) ) {
						continue;
					}
					// Booleans are read back from their stored 0 or 1; int is the case left over.
					f.set( row, t == String.class ? c.getString( i ) : t == double.class ? c.getDouble( i )
							: t == long.class ? c.getLong( i ) : t == boolean.class ? (Object) ( c.getInt( i ) != 0 )
							: (Object) c.getInt( i ) );
				}
				result.add( (T) row );
			}
			c.close();
		} catch ( ReflectiveOperationException e ) {
			throw new RuntimeException( "Cannot build " + clazz.getName(), e );
		} finally {
			if ( given == null ) {
				db.close();
			}
		}
		return result;
	}

	// -- writing --

	public void insert( Object model ) {
		SQLiteDatabase db = openDB();
		try {
			insert( db, model );
		} finally {
			db.close();
		}
	}

	/**
	 * Replaces the row with the same id for models; other objects are always added.
	 */
	public void insert( SQLiteDatabase db, Object model ) {
		createTable( db, model.getClass() );
		ContentValues values = values( model );
		if ( model instanceof AbstractModel ) {
			if ( ( (AbstractModel) model ).getId() == 0 ) {
				// With id NULL in an INTEGER PRIMARY KEY column, SQLite assigns one above the
				// largest rowid: rows 3 and 7 give 8.
				values.putNull( "id" );
			}
			// REPLACE deletes a row with the same id before writing, and the resulting id is then
			// written back into the model's id field.
			long id = db.insertWithOnConflict( table( model.getClass() ), null, values,
					SQLiteDatabase.CONFLICT_REPLACE );
			set( model, "id", (int) id );
		} else {
			// Without a key, each call adds a row; insertOrThrow throws SQLException when the
			// insert fails.
			db.insertOrThrow( table( model.getClass() ), null, values );
		}
	}

	/**
	 * Writes the model over its row, or adds the row when there is none.
	 */
	public void updateById( AbstractModel model ) throws Exception {
		SQLiteDatabase db = openDB();
		try {
			createTable( db, model.getClass() );
			int n = db.update( table( model.getClass() ), values( model ), "id=?",
					new String[] { String.valueOf( model.getId() ) } );
			// No row had this id, so it is inserted; a model with id 0 gets a new id there instead
			// of keeping 0.
			if ( n == 0 ) {
				insert( db, model );
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Deletes the rows of the model's class whose keyField equals the model's value of it.
	 */
	public void delete( SQLiteDatabase db, AbstractModel model, String keyField ) throws Exception {
		createTable( db, model.getClass() );
		// keyField must name a stored field of the model's class; its value is matched as a
		// string.
		Object key = columns( model.getClass() ).get( keyField ).get( model );
		db.delete( table( model.getClass() ), keyField + "=?", new String[] { String.valueOf( key ) } );
	}

	// -- links --

	/**
	 * An existing link is kept where it is.
	 */
	public void addLink( SQLiteDatabase db, AbstractModel parentTypeExample, Integer parentId, Integer childId ) {
		createLinks( db );
		ContentValues values = new ContentValues();
		values.put( "parentType", table( parentTypeExample.getClass() ) );
		values.put( "parentId", parentId );
		values.put( "childId", childId );
		// Because of the UNIQUE constraint, a repeat insert is ignored, so the first row keeps its
		// rowid and its place in the order.
		db.insertWithOnConflict( LINKS, null, values, SQLiteDatabase.CONFLICT_IGNORE );
	}

	/**
	 * Child ids in the order they were linked.
	 */
	public List<String> getLinks( AbstractModel parent, int parentId ) {
		List<String> ids = new LinkedList<String>();
		SQLiteDatabase db = openDB();
		try {
			createLinks( db );
			Cursor c = db.query( LINKS, new String[] { "childId" }, "parentType=? AND parentId=?",
					new String[] { table( parent.getClass() ), String.valueOf( parentId ) }, null, null, "rowid" );
			while ( c.moveToNext() ) {
				ids.add( c.getString( 0 ) );
			}
			c.close();
		} finally {
			db.close();
		}
		return ids;
	}

	// -- mapping --

	private static String table( Class<?> clazz ) {
		return clazz.getSimpleName();
	}

	/**
	 * Stored fields by name, the class's own first; static fields and fields of other types are
	 * left out.
	 */
	private static Map<String, Field> columns( Class<?> clazz ) {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		// Walks from the class up to, but not including, Object, so inherited fields are stored
		// too.
		for ( Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass() ) {
			for ( Field f : c.getDeclaredFields() ) {
				Class<?> t = f.getType();
				boolean stored = t == int.class || t == long.class || t == double.class || t == boolean.class
						|| t == String.class;
				// containsKey keeps the subclass's field when a superclass declares one with the
				// same name.
				if ( stored && !Modifier.isStatic( f.getModifiers() ) && !f.isSynthetic()
						&& !fields.containsKey( f.getName() ) ) {
					f.setAccessible( true );
					fields.put( f.getName(), f );
				}
			}
		}
		return fields;
	}

	private static void createTable( SQLiteDatabase db, Class<?> clazz ) {
		StringBuilder sql = new StringBuilder( "CREATE TABLE IF NOT EXISTS " ).append( table( clazz ) ).append( " (" );
		boolean first = true;
		for ( Field f : columns( clazz ).values() ) {
			Class<?> t = f.getType();
			sql.append( first ? "" : ", " ).append( f.getName() )
					.append( t == String.class ? " TEXT" : t == double.class ? " REAL" : " INTEGER" );
			// Only an AbstractModel's id becomes the primary key; in any other class an id field
			// is an ordinary column.
			if ( f.getName().equals( "id" ) && AbstractModel.class.isAssignableFrom( clazz ) ) {
				sql.append( " PRIMARY KEY" );
			}
			first = false;
		}
		db.execSQL( sql.append( ")" ).toString() );
	}

	private static void createLinks( SQLiteDatabase db ) {
		db.execSQL( "CREATE TABLE IF NOT EXISTS " + LINKS
				+ " (parentType TEXT, parentId INTEGER, childId INTEGER, UNIQUE (parentType, parentId, childId))" );
	}

	private static ContentValues values( Object model ) {
		ContentValues values = new ContentValues();
		try {
			for ( Field f : columns( model.getClass() ).values() ) {
				Object v = f.get( model );
				if ( v == null ) {
					values.putNull( f.getName() );
				} else if ( v instanceof Boolean ) {
					// Booleans are stored as 1 or 0. Other values go as text, which the INTEGER or
					// REAL column's affinity turns back into numbers.
					values.put( f.getName(), (Boolean) v ? 1 : 0 );
				} else {
					values.put( f.getName(), v.toString() );
				}
			}
		} catch ( IllegalAccessException e ) {
			throw new RuntimeException( e );
		}
		return values;
	}

	private static void set( Object model, String field, int value ) {
		try {
			// Only used for id after an insert, so the class must have a stored id field.
			columns( model.getClass() ).get( field ).set( model, value );
		} catch ( IllegalAccessException e ) {
			throw new RuntimeException( e );
		}
	}
}
