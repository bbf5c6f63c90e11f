/*
 * Holds one PersonTypes row: the bit-valued type ID used in Person_Type_ID masks and its display
 * label. The ID defaults to 0 and the label to an empty string.
 */
package com.galvivik.sms.database;

public class PersonTypeBean {
	int Person_Type_ID = 0;
	String Person_Type_String = "";
	
    public PersonTypeBean() 
    {
    }

	public int getPerson_Type_ID() {
		return Person_Type_ID;
	}

	public void setPerson_Type_ID(int person_Type_ID) {
		Person_Type_ID = person_Type_ID;
	}

	public String getPerson_Type_String() {
		return Person_Type_String;
	}

	public void setPerson_Type_String(String person_Type_String) {
		Person_Type_String = person_Type_String;
	}

}
