/*
 * Keeps the Styles table. insertFromArray replaces it with beans converted by getContentValues,
 * getAll reads it sorted by style name, and getAll(int) puts optional placeholder rows ahead of
 * that cursor.
 */
package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

public class StyleDAO {
	public final static String TBL_STYLES = "Styles";
    public final static String COL_STYLE_ID = "Style_ID";
    public final static String COL_STYLE_NAME = "Style_Name";

    private DatabaseManager _dbManager;
    
    public StyleDAO(){
    	_dbManager = DatabaseManager.getInstance();
    }
    
    public ContentValues getContentValues(StyleBean style){
		ContentValues values = new ContentValues();
		
		values.put(StyleDAO.COL_STYLE_ID,style.getStyle_ID());
		values.put(StyleDAO.COL_STYLE_NAME,style.getStyle_Name());
		
		return values;
	}
    
    /**
     * Setting includeItems to 3 adds both placeholders, the "all" row first. Each carries id 0 and
     * _id 0 under the same three column names as getAll, so the MergeCursor lists them before the
     * stored styles.
     */
    public Cursor getAll(int includeItems)
    {
    	Cursor cr = getAll();
		
		// flag 1 prepends an "all" row, flag 2 a "select" row
		MatrixCursor addCursor = new MatrixCursor(new String[]{StyleDAO.COL_STYLE_ID, StyleDAO.COL_STYLE_NAME, "_id"});
		if ((includeItems & 1) > 0)
			addCursor.addRow(new String[] {"0", "--All Styles--", "0"});
		if ((includeItems & 2) > 0)
			addCursor.addRow(new String[] {"0", "--Select a Style--", "0"});
		
		Cursor[] cursors = new Cursor[] {addCursor, cr};
		Cursor extendedCursor = new MergeCursor(cursors);
		return extendedCursor;
    }
    
	public Cursor getAll(){
		SQLiteDatabase database = _dbManager.getWritableDatabase(); 
		// rowid is exposed as _id for Android cursor adapters, and the cursor is moved to its
		// first row before it is returned.
		Cursor cr = database.query(StyleDAO.TBL_STYLES, new String[]{StyleDAO.COL_STYLE_ID,StyleDAO.COL_STYLE_NAME,"rowid _id"}, null, null, null, null, StyleDAO.COL_STYLE_NAME, null);
		
		if (cr != null)
			cr.moveToFirst();
		
		database.close();
		return cr;
	}
	
	/**
	 * Deletes every row and inserts each bean within one transaction, which commits when
	 * endTransaction runs after setTransactionSuccessful. An empty array leaves the table empty.
	 */
	public void insertFromArray(StyleBean[] styles)
	{
		SQLiteDatabase database = _dbManager.getWritableDatabase();
		database.beginTransaction();
		database.delete(TBL_STYLES, null, null);
		for (int i=0; i < styles.length; i++){
			database.insert(TBL_STYLES, null, getContentValues(styles[i]));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
}
