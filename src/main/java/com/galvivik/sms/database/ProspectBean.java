/*
 * Carries one prospect's person id, prospect id, source id, program of interest and referral
 * source. It is built with defaults or from parallel JSON arrays of column names and values.
 * ProspectDAO reads three of these fields to build name/value pairs.
 */
package com.galvivik.sms.database;

import org.json.JSONArray;
import org.json.JSONException;

/** This class implements the properties of a Prospect.
 * 
 */
public class ProspectBean {
	public ProspectBean() {
		Person_ID = 0;
		Prospect_ID = 0;
		Prospect_Source_ID = 0;
		Program_Interested = "";
		Referral_Source = "";
	}
	/**
	 * Column names match without regard to case and are scanned from the last to the first, so
	 * when a name repeats, the earliest occurrence is assigned last and wins. A JSONException ends
	 * the scan, and the fields not yet read keep their defaults. Example: columns
	 * ["Prospect_Source_ID","Referral_Source"] with data [3,"Flyer"] give source id 3 and referral
	 * Flyer, while the person id, prospect id and program keep their defaults.
	 */
	public ProspectBean(JSONArray columns, JSONArray data) {
		try {
			for (int i = columns.length()-1; i >= 0; i--) {
				String field = columns.getString(i);
				if (field.equalsIgnoreCase("Person_ID"))
					Person_ID = data.getInt(i);
				else if (field.equalsIgnoreCase("Prospect_ID"))
					Prospect_ID = data.getInt(i);
				else if (field.equalsIgnoreCase("Prospect_Source_ID"))
					Prospect_Source_ID = data.getInt(i);
				else if (field.equalsIgnoreCase("Program_Interested"))
					Program_Interested = data.getString(i);
				else if (field.equalsIgnoreCase("Referral_Source"))
					Referral_Source = data.getString(i);
			}
        } catch (JSONException e) {
            // Do nothing
        }		
	}
	
	public int getPerson_ID() {
        return Person_ID;
    }

    public void setPerson_ID(int newPerson_ID) {
        this.Person_ID = newPerson_ID;
    }

	public int getProspect_ID() {
        return Prospect_ID;
    }

    public void setProspect_ID(int newProspect_ID) {
        this.Prospect_ID = newProspect_ID;
    }

	public int getProspect_Source_ID() {
        return Prospect_Source_ID;
    }

    public void setProspect_Source_ID(int newProspect_Source_ID) {
        this.Prospect_Source_ID = newProspect_Source_ID;
    }

    public String getProgram_Interested() {
    	return Program_Interested;
    }
    
    public void setProgram_Interested(String newProgram_Interested) {
    	this.Program_Interested = newProgram_Interested;
    }
    
    public String getReferral_Source() {
    	return Referral_Source;
    }
    
    public void setReferral_Source(String newReferral_Source) {
    	this.Referral_Source = newReferral_Source;
    }
       
    int Person_ID = 0;
    int Prospect_ID = 0;
    int Prospect_Source_ID = 0;
    String Program_Interested = "";
    String Referral_Source = "";

}
