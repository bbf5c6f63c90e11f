/*
 * Syncs and reads the Programs table. insertFromArray replaces the table's contents with an array
 * of ProgramBean, each converted by getContentValues. getAll reads the table sorted by short name,
 * and getAll(int) places optional placeholder rows ahead of that cursor.
 */
package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

public class ProgramDAO{
	public final static String TBL_PROGRAMS = "Programs";
    public final static String COL_PROGRAM_ID = "Program_ID";
    public final static String COL_PROGRAM_NAME = "Program_Name";
    public final static String COL_FULL_PROGRAM_NAME = "Full_Program_Name";

    private DatabaseManager _dbManager;
    
    public ProgramDAO(){
    	_dbManager = DatabaseManager.getInstance();
    }
    
    public ContentValues getContentValues(ProgramBean program){
		ContentValues values = new ContentValues();
		
		values.put(ProgramDAO.COL_PROGRAM_ID,program.getProgram_ID());
		values.put(ProgramDAO.COL_PROGRAM_NAME,program.getProgram_Name());
		values.put(ProgramDAO.COL_FULL_PROGRAM_NAME,program.getFull_Program_Name());
		
		return values;
	}
    
    /**
     * Setting includeItems to 3 adds both placeholder rows, the "all" row first. Each placeholder
     * carries id 0 and _id 0 under the same four column names as getAll, so the MergeCursor
     * presents them as ordinary rows before the table's rows.
     */
    public Cursor getAll(int includeItems)
    {
    	Cursor cr = getAll();
		
		// flag 1 prepends an "all" row, flag 2 a "select" row
		MatrixCursor addCursor = new MatrixCursor(new String[]{ProgramDAO.COL_PROGRAM_ID, ProgramDAO.COL_PROGRAM_NAME, ProgramDAO.COL_FULL_PROGRAM_NAME, "_id"});
		if ((includeItems & 1) > 0)
			addCursor.addRow(new String[] {"0", "--All Programs--", "--All Programs--","0"});
		if ((includeItems & 2) > 0)
			addCursor.addRow(new String[] {"0", "--Select a Program--", "--Select a Program--", "0"});
		
		Cursor[] cursors = new Cursor[] {addCursor, cr};
		Cursor extendedCursor = new MergeCursor(cursors);
		return extendedCursor;
    }
    
	public Cursor getAll(){
		SQLiteDatabase database = _dbManager.getWritableDatabase(); 
		// Rows are sorted by Program_Name, and rowid is aliased to _id for Android cursor
		// adapters. The cursor is moved to its first row before it is returned.
		Cursor cr = database.query(ProgramDAO.TBL_PROGRAMS, new String[]{ProgramDAO.COL_PROGRAM_ID, ProgramDAO.COL_PROGRAM_NAME, ProgramDAO.COL_FULL_PROGRAM_NAME, "rowid _id"}, null, null, null, null, ProgramDAO.COL_PROGRAM_NAME, null);
		
		if (cr != null)
			cr.moveToFirst();
		
		database.close();
		return cr;
	}
	
	/**
	 * Replaces the table: it deletes every row and inserts each bean inside one transaction, which
	 * commits when endTransaction runs after setTransactionSuccessful. An empty array leaves the
	 * table empty.
	 */
	public void insertFromArray(ProgramBean[] programs)
	{
		SQLiteDatabase database = _dbManager.getWritableDatabase();
		database.beginTransaction();
		database.delete(ProgramDAO.TBL_PROGRAMS, null, null);
		for (int i=0; i < programs.length; i++){
			database.insert(ProgramDAO.TBL_PROGRAMS, null, getContentValues(programs[i]));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}

}
