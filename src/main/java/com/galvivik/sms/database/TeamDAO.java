/*
 * Reads and replaces the local Teams table. getAll returns the teams sorted by name, and
 * getAll(int) puts optional placeholder rows in front of them for pickers. insertFromArray swaps
 * the whole table for a new set of teams in one transaction. Rows are built from TeamBean objects
 * by getContentValues.
 */
package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

public class TeamDAO {

	private DatabaseManager _dbManager;

	// region Table & Column Names
	public static final String TBL_TEAMS = "Teams";
	public static final String COL_TEAM_ID = "Team_ID";
	public static final String COL_TEAM_NAME = "Team_Name";
	// endregion

	public TeamDAO() {
		_dbManager = DatabaseManager.getInstance();
	}

	// region Data Conversion
	public ContentValues getContentValues(TeamBean team) {
		// Keys are the table's column names, so the result can go straight to
		// SQLiteDatabase.insert.
		ContentValues initialValues = new ContentValues();

		initialValues.put(COL_TEAM_ID, team.getTeam_ID());
		initialValues.put(COL_TEAM_NAME, team.getTeam_Name());

		return initialValues;
	}
	// endregion

	// region Get Data
	public Cursor getAll(int showEmpty) {
		// Each call runs a fresh query, so the placeholders always sit on top of the current
		// teams.
		Cursor staffCursor = this.getAll();
		MatrixCursor extras = new MatrixCursor(new String[] { COL_TEAM_ID,
				COL_TEAM_NAME, "_id" });

		// bit 1: "all" entry, bit 2: "select" entry
		if ((showEmpty & 1) > 0)
			extras.addRow(new String[] { "0", "--All Teams--", "0" });
		// The bits are independent; showEmpty 3 gives "--All Teams--" then "--Select a Team--",
		// and 0 gives the teams alone. Placeholders carry Team_ID 0.
		if ((showEmpty & 2) > 0)
			extras.addRow(new String[] { "0", "--Select a Team--", "0" });

		Cursor[] cursors = { extras, staffCursor };

		// The extras come first, so placeholder rows take positions 0 and 1 before the first team.
		return new MergeCursor(cursors);
	}

	public Cursor getAll() {
		SQLiteDatabase db;
		db = _dbManager.getWritableDatabase();
		// The rowid is aliased to _id because Android cursor adapters need a column with that
		// name.
		Cursor cursor = db.query(TBL_TEAMS,
				new String[] { COL_TEAM_ID, COL_TEAM_NAME, "rowid _id" }, null,
				null, null, null, COL_TEAM_NAME, null);

		if (cursor != null)
			cursor.moveToFirst();

		db.close();

		return cursor;
	}

	// endregion

	// region Set Data
	public void insertFromArray(TeamBean[] teams) {
		SQLiteDatabase db;
		db = _dbManager.getWritableDatabase();
		db.beginTransaction();

		// Every existing team is removed first, so an empty array leaves the table empty.
		db.delete(TBL_TEAMS, null, null);

		for (int i = 0; i < teams.length; i++) {
			ContentValues values = this.getContentValues(teams[i]);
			db.insert(TBL_TEAMS, null, values);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	// endregion
}
