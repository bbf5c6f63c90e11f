/*
 * Replaces the rows of a student cross-reference table with data from a column-oriented JSON
 * payload. The payload has a COLUMNS array of names and a DATA array of row arrays, and each value
 * is looked up by its column's position. The three public methods choose the table and the second
 * column, and each run deletes and inserts inside one transaction.
 */
package com.galvivik.sms.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XrefDAO {
	private DatabaseManager _dbManager;

	public XrefDAO() {
		_dbManager = DatabaseManager.getInstance();

	}

	/**
	 * xrefCol names both the JSON column and the table column, while STUDENT_ID is written under
	 * Student_ID. For example, COLUMNS ["STUDENT_ID","TEAM_ID"] with DATA [[12,3]] inserts
	 * Student_ID 12 and TEAM_ID 3.
	 */
	public void insertXrefs(JSONObject jo, String table, String xrefCol) {
		SQLiteDatabase db;
		db = _dbManager.getWritableDatabase();
		db.beginTransaction();
		db.delete(table, null, null);

		try {
			int i;
			JSONArray col = jo.getJSONArray("COLUMNS");
			JSONArray data = jo.getJSONArray("DATA");
			List<String> colList = new ArrayList<String>();

			// Names are copied into a list so that indexOf can map a column name to its position
			// in each record.
			for (i = 0; i < col.length(); i++) {
				colList.add(col.getString(i));
			}

			ContentValues values;
			for (i = 0; i < data.length(); i++) {
				JSONArray record = data.getJSONArray(i);
				values = new ContentValues();
				values.put("Student_ID", record.getInt(colList
						.indexOf("STUDENT_ID")));
				values.put(xrefCol,
						record.getInt(colList.indexOf(xrefCol)));
				db.insert(table, null, values);
			}
			// Only a payload read to the end commits; otherwise the delete is rolled back too.
			db.setTransactionSuccessful();
		} catch (JSONException e) {
		}

		// The transaction ends on both paths, and a JSONException skips the success mark above.
		db.endTransaction();
		db.close();
	}

	public void insertTeamXrefs(JSONObject jo) {
		insertXrefs(jo, "Stu_Team_Xref", "TEAM_ID");
	}

	public void insertClassXrefs(JSONObject jo) {
		insertXrefs(jo, "Stu_Class_Xref", "SCHOOL_CLASS_ID");
	}

	public void insertProgramXrefs(JSONObject jo) {
		insertXrefs(jo, "Stu_Program_Xref", "PROGRAM_ID");
	}

}
