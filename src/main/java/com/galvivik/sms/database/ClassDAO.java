package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Class ClassDAO
 *
 *	PURPOSE:
 *		Acts as a Data Access Object for ClassBeans.
 */
public class ClassDAO {
	private DatabaseManager _dbManager = DatabaseManager.getInstance();

	public static final String TBL_CLASSES				= "Classes";

	public static final String COL_SCHOOL_CLASS_ID		= "School_Class_ID";
	public static final String COL_CLASS_NAME			= "Class_Name";
	public static final String COL_FULL_CLASS_NAME		= "Full_Class_Name";

	/**
	 * Class constructor.
	 */
	public ClassDAO() { }

	/**
	 * Generates a ContentValues object from the passed-in bean.
	 * @param classbean The bean from which the ContentValues object is generated.
	 * @return ContentValues object containing the conversion of the bean.
	 */
	public ContentValues getContentValues(ClassBean classbean) {
		ContentValues val = new ContentValues();

		val.put(ClassDAO.COL_SCHOOL_CLASS_ID, classbean.getSchool_Class_ID());
		val.put(ClassDAO.COL_CLASS_NAME, classbean.getClass_Name());
		val.put(ClassDAO.COL_FULL_CLASS_NAME, classbean.getFull_Class_Name());

		return val;
	}

	/**
	 * Gets all records from the Classes table, sorted alphabetically by class name
	 * @param flags int containing flags to indicate whether the "all" record (bit 1) and/or the "select" record (bit 2) should be included.
	 * @return Cursor object containing all records from the Classes table.
	 */
	public Cursor getAll(int flags) {
		// Flag value 1 adds "--All Classes--" and 2 adds "--Select a Class--", each with id 0 and
		// _id 0. Placeholders come before the table rows, so flags 3 gives All, then Select, then
		// the classes. The extra columns must match getAll's so the MergeCursor exposes one column
		// set.
		Cursor sCursor = getAll();
		MatrixCursor extras = new MatrixCursor(new String[] {COL_SCHOOL_CLASS_ID, COL_CLASS_NAME, COL_FULL_CLASS_NAME, "_id"});
		if ((flags & 1) > 0) { extras.addRow(new String[] {"0","--All Classes--","--All Classes--","0"}); }
		if ((flags & 2) > 0) { extras.addRow(new String[] {"0","--Select a Class--","--Select a Class--","0"}); }
		Cursor[] cursors = {extras,sCursor};
		return new MergeCursor(cursors);		
	}

	/**
	 * Gets all records from the Classes table, sorted alphabetically by class name.
	 * @return Cursor object containing all records from the Classes table.
	 */
	public Cursor getAll() {
		SQLiteDatabase db = _dbManager.getWritableDatabase();
		// "rowid _id" supplies the _id column that Android cursor adapters require.
		Cursor sCursor = db.query(TBL_CLASSES, new String[] {
			ClassDAO.COL_SCHOOL_CLASS_ID,
			ClassDAO.COL_CLASS_NAME, 
			ClassDAO.COL_FULL_CLASS_NAME, 
			"rowid _id"
		},null,null, null, null, ClassDAO.COL_CLASS_NAME, null);
		if (sCursor != null) { sCursor.moveToFirst(); }
		db.close();
		return sCursor;
	}
	
	/**
	 * Saves an array of beans to the Classes table.
	 * @param classes The beans to save into the table.
	 */
	public void insertFromArray(ClassBean[] classes) {
		// The table is always emptied first, so the array replaces every class in one transaction.
		// An empty array leaves the table empty.
		SQLiteDatabase db = _dbManager.getWritableDatabase();
		db.beginTransaction();
		db.delete(TBL_CLASSES, null, null);

		// BUILD New DB RECORDS
		for (int i=0; i<classes.length; i++) {
			ContentValues val = getContentValues(classes[i]);
			db.insert(TBL_CLASSES, null, val);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

}
