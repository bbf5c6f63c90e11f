/*
 * Holds one class entry built from a column-oriented JSON row, matching names to values by index
 * and ignoring case; ClassDAO.getContentValues reads it back for the Classes table.
 */
package com.galvivik.sms.database;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassBean {
	int School_Class_ID = 0;
	String Class_Name = "";
	String Full_Class_Name = "";
	
	public ClassBean() {}
	
	public ClassBean(JSONArray field_names, JSONArray field_values) {
		int i = 0;
		try {
			for (i = field_names.length()-1; i >= 0; i--) {
				String fName = field_names.getString(i);
				if (fName.equalsIgnoreCase("School_Class_ID")) { 
					// A non-numeric ID throws and ends the loop, leaving names at lower indexes
					// unset; an ID left at 0 matches the id of the extra rows ClassDAO.getAll(int)
					// prepends.
					this.setSchool_Class_ID(field_values.getInt(i));
				} else if (fName.equalsIgnoreCase("Class_Name")) { 
					this.setClass_Name(field_values.getString(i));
				} else if (fName.equalsIgnoreCase("Full_Class_Name")) { 
					this.setFull_Class_Name(field_values.getString(i));
				}
			}
		} catch (JSONException e) { }
	}
	
	public int getSchool_Class_ID() { return School_Class_ID; }
	public void setSchool_Class_ID(int value) { School_Class_ID = value; }

	public String getClass_Name() { return Class_Name; }
	public void setClass_Name(String value) { Class_Name = value; }

	public String getFull_Class_Name() { return Full_Class_Name; }
	public void setFull_Class_Name(String value) { Full_Class_Name = value; }

}
