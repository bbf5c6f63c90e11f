/*
 * Turns a ProspectBean into a list of name/value pairs keyed by the prospect column names; it
 * opens no database itself.
 */
package com.galvivik.sms.database;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProspectDAO{
	public final static String COL_PERSON_ID = "Person_ID";
	public final static String COL_PROSPECT_ID = "Prospect_ID";
	public final static String COL_PROSPECT_SOURCE_ID = "Prospect_Source_ID";
	public final static String COL_PROGRAM_INTERESTED = "Program_Interested";
	public final static String COL_REFERRAL_SOURCE = "Referral_Source";
	
	public ProspectDAO() { }
	
	/**
	 * Only the source id, program of interest and referral source are included, in that order. The
	 * int source id is converted with String.valueOf, so 5 becomes "5".
	 */
	public List<NameValuePair> getListValues(ProspectBean prospect){
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair(COL_PROSPECT_SOURCE_ID, String.valueOf(prospect.getProspect_Source_ID())));
		values.add(new BasicNameValuePair(COL_PROGRAM_INTERESTED, prospect.getProgram_Interested()));
		values.add(new BasicNameValuePair(COL_REFERRAL_SOURCE, prospect.getReferral_Source()));
		
		return values;
	}
}
