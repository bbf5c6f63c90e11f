/*
 * Holds a referral source key and label. It is built with defaults or from parallel JSON arrays of
 * column names and values, and ReferralSourceDAO stores it.
 */
package com.galvivik.sms.database;

import org.json.JSONArray;
import org.json.JSONException;

/** 	This class implements the properties of a Referral Source.
 * 
 */
public class ReferralSourceBean {
	public ReferralSourceBean() {
		Refer_Key = 0;
		Label = "";
	}
	
	/**
	 * Columns match by name without regard to case and are scanned from last to first, so the
	 * earliest repeated name wins. A JSONException leaves the fields not yet read at their
	 * defaults.
	 */
	public ReferralSourceBean(JSONArray columns, JSONArray data) {
		try {
			for (int i = columns.length()-1; i >= 0; i--) {
				String field = columns.getString(i);
				if (field.equalsIgnoreCase("Refer_Key"))
					Refer_Key = data.getInt(i);
				else if (field.equalsIgnoreCase("Label"))
					Label = data.getString(i);
			}
        } catch (JSONException e) {
            // Do nothing
        }		
	}
	
	public int getRefer_Key() {
        return Refer_Key;
    }

    public void setRefer_Key(int newRefer_Key) {
        this.Refer_Key = newRefer_Key;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String newLabel) {
        this.Label = newLabel;
    }

    int Refer_Key = 0;
    String Label = "";
}
