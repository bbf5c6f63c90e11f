/*
 * Keeps the ReferalSources table. insertFromArray replaces it with beans converted by
 * getContentValues, getAll reads it sorted by label, and getAll(int) puts optional placeholder
 * rows ahead of that cursor.
 */
package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

public class ReferralSourceDAO {
	public final static String TBL_REFERALS = "ReferalSources";
    public final static String COL_REFER_KEY = "Refer_Key";
    public final static String COL_LABEL = "Label";

    private DatabaseManager _dbManager;
    
    public ReferralSourceDAO(){
    	_dbManager = DatabaseManager.getInstance();
    }
    
    public ContentValues getContentValues(ReferralSourceBean referral){
		ContentValues values = new ContentValues();
		
		values.put(ReferralSourceDAO.COL_REFER_KEY,referral.getRefer_Key());
		values.put(ReferralSourceDAO.COL_LABEL,referral.getLabel());
		
		return values;
	}
    
    /**
     * Setting includeItems to 3 adds both placeholders, the "all" row first. Each carries key 0
     * and _id 0 under the same three column names as getAll, so the MergeCursor lists them before
     * the stored referrals.
     */
    public Cursor getAll(int includeItems)
    {
    	Cursor cr = getAll();
		
		// flag 1 prepends an "all" row, flag 2 a "select" row
		MatrixCursor addCursor = new MatrixCursor(new String[]{ReferralSourceDAO.COL_REFER_KEY, ReferralSourceDAO.COL_LABEL, "_id"});
		if ((includeItems & 1) > 0)
			addCursor.addRow(new String[] {"0", "--All Referrals--", "0"});
		if ((includeItems & 2) > 0)
			addCursor.addRow(new String[] {"0", "--Select a Referral--", "0"});
		
		Cursor[] cursors = new Cursor[] {addCursor, cr};
		Cursor extendedCursor = new MergeCursor(cursors);
		return extendedCursor;
    }
    
	public Cursor getAll(){
		SQLiteDatabase database = _dbManager.getWritableDatabase(); 
		// rowid is exposed as _id for Android cursor adapters, and the cursor is moved to its
		// first row before it is returned.
		Cursor cr = database.query(ReferralSourceDAO.TBL_REFERALS, new String[]{ReferralSourceDAO.COL_REFER_KEY,ReferralSourceDAO.COL_LABEL,"rowid _id"}, null, null, null, null, ReferralSourceDAO.COL_LABEL, null);
		
		if (cr != null)
			cr.moveToFirst();
		
		database.close();
		return cr;
	}
	
	/**
	 * Deletes every row and inserts each bean within one transaction, which commits when
	 * endTransaction runs after setTransactionSuccessful. An empty array leaves the table empty.
	 */
	public void insertFromArray(ReferralSourceBean[] referrals)
	{
		SQLiteDatabase database = _dbManager.getWritableDatabase();
		database.beginTransaction();
		database.delete(TBL_REFERALS, null, null);
		for (int i=0; i < referrals.length; i++){
			database.insert(TBL_REFERALS, null, getContentValues(referrals[i]));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
}
