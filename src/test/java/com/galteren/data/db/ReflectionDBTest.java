/*
 * Checks ReflectionDB, which stores model objects by their fields, and its separate ProgressDB
 * store, using small model classes declared here. Shelf and Book extend AbstractModel and have
 * ids; Tag has no id field at all. The tests insert, link, retrieve, filter and delete rows
 * through getInstance singletons for the app context, and some calls pass an SQLiteDatabase that
 * the test opens and closes itself. The last test shows that ReflectionDB.reset empties the
 * content store but leaves ProgressDB untouched.
 */
package com.galteren.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.data.models.AbstractModel;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReflectionDBTest {

	/** A parent model whose children are loaded the way AbstractModel loads every model's. */
	public static class Shelf extends AbstractModel {
		public Shelf() {
		}

		Shelf( int id ) {
			setId( id );
		}

		List<AbstractModel> books( Context context ) {
			// Fills the given list with the Book models linked to this shelf's id and returns it.
			return getChildren( context, new LinkedList<AbstractModel>(), Book.class );
		}
	}

	public static class Book extends Shelf {
		private String title;
		/**
		 * The test reads title, which is private, and pages, which is package-private, back from
		 * stored rows, so fields of either access round-trip.
		 */
		int pages;

		public Book() {
		}

		Book( int id, String title, int pages ) {
			super( id );
			this.title = title;
			this.pages = pages;
		}
	}

	/** A stored object without an id, like a featured word. */
	public static class Tag {
		/**
		 * With no id, each insert adds a new row, so inserting the same Tag twice leaves two rows.
		 */
		int bookId;
		String word;
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void childrenComeBackInLinkOrder() {
		ReflectionDB db = ReflectionDB.getInstance( context );
		SQLiteDatabase sql = db.openDB();
		Shelf shelf = new Shelf( 1 );
		db.insert( sql, shelf );
		// Books are inserted and linked in the order 30, 10, 20. The assertion below expects that
		// order back, not id order.
		for ( int id : new int[] { 30, 10, 20 } ) {
			db.insert( sql, new Book( id, "Book " + id, id * 2 ) );
			db.addLink( sql, shelf, 1, id );
		}
		// A second link to book 30 under parent id 1, made through an id-less Shelf, adds no
		// second Book (30) to the list below.
		db.addLink( sql, new Shelf(), 1, 30 );
		// The handle opened above is closed before books() reads through the store.
		sql.close();

		List<AbstractModel> books = shelf.books( context );
		assertEquals( "[Book (30), Book (10), Book (20)]", books.toString() );
		assertEquals( "Book 10", ( (Book) books.get( 1 ) ).title );
		assertEquals( 20, ( (Book) books.get( 1 ) ).pages );
		// A shelf with no links yields an empty list, not null.
		assertEquals( 0, new Shelf( 2 ).books( context ).size() );
	}

	@Test
	public void insertReplacesByIdAndUpdateAddsMissingRows() throws Exception {
		ReflectionDB db = ReflectionDB.getInstance( context );
		db.insert( new Book( 5, "Old", 1 ) );
		// Same id 5, so this insert replaces the first row instead of adding one.
		db.insert( new Book( 5, "New", 2 ) );
		// No row has id 6, so updateById adds it; that gives 2 rows: 5 and 6.
		db.updateById( new Book( 6, null, 3 ) );
		assertEquals( 2, db.retrieveAll( Book.class ).size() );
		// retrieveById takes the id as the String "5" as well as an int.
		assertEquals( "New", db.<Book> retrieveById( Book.class, "5" ).title );
		assertNull( db.<Book> retrieveById( Book.class, 6 ).title );
		// A missing id returns null rather than throwing.
		assertNull( db.retrieveById( Book.class, 7 ) );

		// A model without an id gets a new one on each insert, so none overwrites another.
		Book first = new Book( 0, "A", 1 ), second = new Book( 0, "B", 1 );
		db.insert( first );
		db.insert( second );
		assertNotEquals( first.getId(), second.getId() );
		assertEquals( "B", db.<Book> retrieveById( Book.class, second.getId() ).title );

		SQLiteDatabase sql = db.openDB();
		// Deletes by the named column only: every row whose title is "New", which removes book 5,
		// while the id 0 plays no part.
		db.delete( sql, new Book( 0, "New", 0 ), "title" );
		assertFalse( db.exists( sql, new Book(), "id", 5 ) );
		// exists matches a column value given either as a number or as a String.
		assertTrue( db.exists( sql, new Book(), "pages", "3" ) );
		Tag tag = new Tag();
		tag.bookId = 6;
		tag.word = "shelf";
		db.insert( sql, tag );
		db.insert( sql, tag );
		sql.close();
		assertEquals( 2, db.retrieveAllFiltered( Tag.class, "bookId", "6", null ).size() );
		// Unlike retrieveAllFiltered, this call with true as its last argument folds the two
		// identical tags into one row.
		assertEquals( 1, db.retrieveAll( Tag.class, new String[] { "bookId" }, new String[] { "6" }, null, true ).size() );
	}

	@Test
	public void progressIsAStoreOfItsOwn() {
		ProgressDB.getInstance( context ).insert( new Book( 8, "Progress", 1 ) );
		ReflectionDB.getInstance( context ).insert( new Book( 9, "Content", 1 ) );
		SQLiteDatabase sql = ProgressDB.getInstance( context ).openDB();
		// ProgressDB opens its own database file, named by DB_NAME.
		assertTrue( sql.getPath().contains( ProgressDB.DB_NAME ) );
		sql.close();
		assertEquals( "[Book (8)]", ProgressDB.getInstance( context ).retrieveAll( Book.class ).toString() );

		ReflectionDB.reset( context );
		// reset empties ReflectionDB only; the progress row inserted through ProgressDB survives.
		assertEquals( 0, ReflectionDB.getInstance( context ).retrieveAll( Book.class ).size() );
		assertEquals( 1, ProgressDB.getInstance( context ).retrieveAll( Book.class ).size() );
	}
}
