/*
 * Holds one program's id, short name and full name, filled either with defaults or from a pair of
 * parallel JSON arrays, one of column names and one of values at the same positions.
 */
package com.galvivik.sms.database;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class implements the properties of a Program. 
 * 
 */
public class ProgramBean {
	public ProgramBean() {
		Program_ID = 0;
		Program_Name = "";
		Full_Program_Name = "";
	}

	/**
	 * Columns are matched by name without regard to case and scanned from last to first, so if a
	 * name repeats, the earliest occurrence wins; unknown names are ignored. A JSONException ends
	 * the scan and leaves the fields not yet read at their defaults. Example: columns
	 * ["PROGRAM_ID","Program_Name"] with data [7,"Kids"] give id 7 and name Kids, while the full
	 * name keeps its default.
	 */
	public ProgramBean(JSONArray columns, JSONArray data) {
		try {
			for (int i = columns.length()-1; i >= 0; i--) {
				String field = columns.getString(i);
				if (field.equalsIgnoreCase("Program_ID"))
					Program_ID = data.getInt(i);
				else if (field.equalsIgnoreCase("Program_Name"))
					Program_Name = data.getString(i);
				else if (field.equalsIgnoreCase("Full_Program_Name"))
					Full_Program_Name = data.getString(i);
			}
		} catch (JSONException e) {
			// Do nothing
		}
	}

	public int getProgram_ID() {
		return Program_ID;
	}

	public void setProgram_ID(int newProgram_ID) {
		this.Program_ID = newProgram_ID;
	}

	public String getProgram_Name() {
		return Program_Name;
	}

	public void setProgram_Name(String newProgram_Name) {
		Program_Name = newProgram_Name;
	}

	public String getFull_Program_Name() {
		return Full_Program_Name;
	}

	public void setFull_Program_Name(String newFull_Program_Name) {
		Full_Program_Name = newFull_Program_Name;
	}

	int Program_ID = 0;
	String Program_Name = "";
	String Full_Program_Name = "";

}
