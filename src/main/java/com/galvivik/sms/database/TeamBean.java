/*
 * Holds one team's id and name, built either with defaults or from parallel JSON arrays of column
 * names and values.
 */
package com.galvivik.sms.database;

import org.json.JSONArray;
import org.json.JSONException;

/** 	This class implements the properties of a Team.
 * 
 */
public class TeamBean {
	public TeamBean() {
		Team_ID = 0;
		Team_Name = "";
	}
	
	/**
	 * Columns match by name without regard to case and are scanned from last to first, so the
	 * earliest repeated name wins. A JSONException leaves the fields not yet read at their
	 * defaults.
	 */
	public TeamBean(JSONArray columns, JSONArray data) {
		try {
			for (int i = columns.length()-1; i >= 0; i--) {
				String field = columns.getString(i);
				if (field.equalsIgnoreCase("Team_ID"))
					Team_ID = data.getInt(i);
				else if (field.equalsIgnoreCase("Team_Name"))
					Team_Name = data.getString(i);
			}
        } catch (JSONException e) {
            // Do nothing
        }		
	}
	
	public int getTeam_ID() {
        return Team_ID;
    }

    public void setTeam_ID(int newTeam_ID) {
        this.Team_ID = newTeam_ID;
    }
    
    public String getTeam_Name() {
    	return Team_Name;
    }
    
    public void setTeam_Name(String newTeam_Name) {
    	this.Team_Name = newTeam_Name;
    }
    
    int Team_ID = 0;
    String Team_Name = "";
}
