/*
 * Maps person types between bean objects and the PersonTypes table in the shared SQLite database.
 * getContentValues turns a bean into column values, and getAllPersonTypes reads the rows sorted by
 * type string.
 */
package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PersonTypeDAO{
	public final static String TBL_PERSONTYPES = "PersonTypes";
    public final static String COL_PERSON_TYPE_ID = "Person_Type_ID";
    public final static String COL_PERSON_TYPE_STRING = "Person_Type_String";

    /**
     * Database helper taken from the DatabaseManager singleton, the same instance the other DAOs
     * obtain.
     */
    private DatabaseManager _dbManager;
    
    public PersonTypeDAO(){
    	_dbManager = DatabaseManager.getInstance();
    }
    
    public ContentValues getContentValues(PersonTypeBean personType){
		ContentValues values = new ContentValues();
		
		values.put(PersonTypeDAO.COL_PERSON_TYPE_STRING,personType.getPerson_Type_String());
		values.put(PersonTypeDAO.COL_PERSON_TYPE_ID,personType.getPerson_Type_ID());
		
		return values;
	}
    
	public Cursor getAllPersonTypes(){
		SQLiteDatabase database = _dbManager.getWritableDatabase(); 
		// The "rowid _id" column exposes SQLite's rowid under the _id name that Android cursor
		// adapters expect, and the cursor is moved to its first row before it is returned.
		Cursor cr = database.query(PersonTypeDAO.TBL_PERSONTYPES, new String[]{PersonTypeDAO.COL_PERSON_TYPE_ID,PersonTypeDAO.COL_PERSON_TYPE_STRING,"rowid _id"}, null, null, null, null, PersonTypeDAO.COL_PERSON_TYPE_STRING, null);
		
		if (cr != null)
			cr.moveToFirst();
		
		return cr;
	}
}
