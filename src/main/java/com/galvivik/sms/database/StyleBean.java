/*
 * Holds one style's id and name. It is built with defaults or from parallel JSON arrays of column
 * names and values, and StyleDAO stores it.
 */
package com.galvivik.sms.database;

import org.json.JSONArray;
import org.json.JSONException;

/** 	This class implements the properties of a Style.
 * 
 */
public class StyleBean {
	public StyleBean() {
		Style_ID = 0;
		Style_Name = "";
	}
	
	/**
	 * Columns match by name without regard to case and are scanned from last to first, so the
	 * earliest repeated name wins. A JSONException leaves the fields not yet read at their
	 * defaults.
	 */
	public StyleBean(JSONArray columns, JSONArray data) {
		try {
			for (int i = columns.length()-1; i >= 0; i--) {
				String field = columns.getString(i);
				if (field.equalsIgnoreCase("Style_ID"))
					Style_ID = data.getInt(i);
				else if (field.equalsIgnoreCase("Style_Name"))
					Style_Name = data.getString(i);
			}
        } catch (JSONException e) {
            // Do nothing
        }		
	}
	
	public int getStyle_ID() {
        return Style_ID;
    }

    public void setStyle_ID(int newStyle_ID) {
        this.Style_ID = newStyle_ID;
    }
    
    public String getStyle_Name() {
    	return Style_Name;
    }
    
    public void setStyle_Name(String newStyle_Name) {
    	this.Style_Name = newStyle_Name;
    }
    
    int Style_ID = 0;
    String Style_Name = "";
}
