/*
 * Reuses ReflectionDB's mapping on a separate file, so progress can be wiped without touching
 * content.
 */
package com.galteren.data.db;

import android.content.Context;

/**
 * The learner's progress (progress entries, unit event dates, word states), kept in a file of its
 * own beside the content store.
 */
public class ProgressDB extends ReflectionDB {

	/** Part of the file's path, by which progress connections are told apart. */
	public static final String DB_NAME = "galteren_progress.db";

	private ProgressDB( Context context ) {
		super( context, DB_NAME );
	}

	public static ProgressDB getInstance( Context context ) {
		return new ProgressDB( context );
	}

	public static void reset( Context context ) {
		// Deletes only the progress file; the content store stays.
		getInstance( context ).wipe();
	}
}
