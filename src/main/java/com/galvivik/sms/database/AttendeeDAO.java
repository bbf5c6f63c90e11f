package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AttendeeDAO {
	private DatabaseManager _dbManager = DatabaseManager.getInstance();

	public static final String TBL_ATTENDEES		= "Attendees";

	public static final String COL_UID				= "UID";
	public static final String COL_RECURRENCE_ID		= "Recurrence_ID";
	public static final String COL_PERSON_ID			= "Person_ID";

	/**
	 * Class constructor.
	 */
	public AttendeeDAO() { }

	/**
	 * Generates a ContentValues object from the passed-in bean.
	 * @param bean The bean from which the ContentValues object is generated.
	 * @return ContentValues object containing the conversion of the bean.
	 */
	public ContentValues getContentValues(AttendeeBean bean) {
		ContentValues val = new ContentValues();

		val.put(AttendeeDAO.COL_UID, bean.getUID());
		val.put(AttendeeDAO.COL_RECURRENCE_ID, bean.getRecurrence_ID());
		val.put(AttendeeDAO.COL_PERSON_ID, bean.getPerson_ID());

		return val;
	}

	/**
	 * Gets all records from the Attendees table, unsorted.
	 * @return Cursor object containing all records from the Attendees table.
	 */
	public Cursor getAll() {
		SQLiteDatabase db = _dbManager.getWritableDatabase();
		Cursor pCursor = null;
		// "rowid _id" exposes the SQLite rowid as _id, the column name Android cursor adapters
		// require.
		pCursor = db.query(TBL_ATTENDEES, new String[] { 
				AttendeeDAO.COL_UID, 
				AttendeeDAO.COL_RECURRENCE_ID, 
				AttendeeDAO.COL_PERSON_ID, 
				"rowid _id"
			},null,null, null, null, null, null);
		if (pCursor != null) { pCursor.moveToFirst(); }
		db.close();
		return pCursor;
	}

	/**
	 * Returns a PersonDAO cursor for the people attending the item, not an Attendees cursor. Rows
	 * must match both UID and Recurrence_ID. With no match, an empty id list is passed on.
	 */
	public Cursor getPersons(String UID, String Recurrence_ID) {
		SQLiteDatabase db = _dbManager.getWritableDatabase();
		Cursor pCursor = null;
		pCursor = db.query(TBL_ATTENDEES, new String[] { AttendeeDAO.COL_PERSON_ID, }, 
			" " + AttendeeDAO.COL_UID + " = ? AND " + AttendeeDAO.COL_RECURRENCE_ID + " = ? ",
			new String[] { UID, Recurrence_ID }, null, null, null, null);
		
		ArrayList<Integer> pIDs = new ArrayList<Integer>();
		
		pCursor.moveToFirst();
		 
        // looping through all rows and adding to list
        while (pCursor.isAfterLast() == false) {
        	pIDs.add(pCursor.getInt(pCursor.getColumnIndex(AttendeeDAO.COL_PERSON_ID)));
        	pCursor.moveToNext();
        }
        pCursor.close();
        db.close();
        PersonDAO pDAO = new PersonDAO();
        return pDAO.getAllPersons(pIDs);
	}

	/**
	 * Saves an array of beans to the Attendees table.
	 * @param atts The beans to save into the table.
	 * @param deleteTable Indicates whether or not the table should be emptied before saving new records.
	 */
	public void insertFromArray(AttendeeBean[] atts, boolean deleteTable) {
		SQLiteDatabase db = _dbManager.getWritableDatabase();
		// The optional delete and all inserts share one transaction. setTransactionSuccessful must
		// run before endTransaction, or the whole batch is rolled back.
		db.beginTransaction();
		
		if (deleteTable) { db.delete(TBL_ATTENDEES, null, null); }

		// BUILD New DB RECORDS
		for (int i=0; i<atts.length; i++) {
			ContentValues val = getContentValues(atts[i]);
			// CONFLICT_REPLACE makes a row that clashes with a unique key replace the stored row
			// instead of failing, so importing the same attendee again does not abort the batch.
			db.insertWithOnConflict(TBL_ATTENDEES, null, val, SQLiteDatabase.CONFLICT_REPLACE);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
