/*
 * Turns one row of a column-oriented JSON result into an attendee record; CalendarItemDAO.insert
 * builds these from the Attendees COLUMNS and DATA arrays, and AttendeeDAO writes them through the
 * getters.
 */
package com.galvivik.sms.database;

import org.json.JSONArray;
import org.json.JSONException;

public class AttendeeBean {
	String UID = "";
	String Recurrence_ID = "";
	int Person_ID = 0;
	
	public AttendeeBean() {	}
	
	public AttendeeBean(JSONArray field_names, JSONArray field_values) {
		int i = 0;
		try {
			// Runs from the last index down, so the lowest index of a repeated name wins; names
			// match ignoring case.
			for (i = field_names.length()-1; i >= 0; i--) {
				String fName = field_names.getString(i);
				if (fName.equalsIgnoreCase("UID")) { 
					this.setUID(field_values.getString(i)); 
				} else if (fName.equalsIgnoreCase("Recurrence_ID")) { 
					this.setRecurrence_ID(field_values.getString(i)); 
				} else if (fName.equalsIgnoreCase("Person_ID")) { 
					this.setPerson_ID(field_values.getInt(i)); 
				}
			}
		} catch (JSONException e) { }
	}
	
	public String getUID() { return UID; }
	public void setUID(String uID) { UID = uID; }

	public String getRecurrence_ID() { return Recurrence_ID; }
	public void setRecurrence_ID(String recurrence_ID) { Recurrence_ID = recurrence_ID; }

	public int getPerson_ID() { return Person_ID; }
	public void setPerson_ID(int person_ID) { Person_ID = person_ID; }

}
