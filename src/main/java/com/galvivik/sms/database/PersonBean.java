/*
 * Carries one person's data between JSON, the Persons table and network submits. The numeric
 * fields default to 0 and the text fields to empty strings, so a bean filled from partial data
 * still returns non-null defaults for any field it was not given. The JSON constructor fills
 * fields by column name; PersonDAO reads the fields through the getters to build database rows and
 * form pairs, and fills them through the setters when it reads a row back.
 */
package com.galvivik.sms.database;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonBean {
	int Person_ID = 0;
	int Buyer_ID = 0;
	int Staff_ID = 0;
	int Student_ID = 0;
	int Person_Type_ID = 0;
	String Person_Type = "";
	String First_Name = "";
	String Last_Name = "";
	String Middle_Name = "";
	String State = "";
	String City = "";
	String Zip = "";
	String Address = "";
	String Phone_Home = "";
	String Phone_Mobile = "";
	String Phone_Work = "";
	String Email = "";
	String Photo_URL = "";
	
	/**
	 * Stays null unless setProspect is called; neither constructor fills it.
	 */
	ProspectBean Prospect = null;
	
    public PersonBean() 
    {
    }
    
    /**
     * columnNames and data are parallel arrays, so the name at index i labels the value at index
     * i. Names are matched regardless of case, and unknown names are skipped. Person_Type,
     * Photo_URL and Prospect are never filled here. Because the loop runs from the last index
     * down, a column name that appears twice ends up with the value at its lower index. For
     * example, names ["Person_ID","First_Name"] with data [7,"Ann"] give Person_ID 7 and
     * First_Name "Ann".
     */
    public PersonBean (JSONArray columnNames, JSONArray data)
    {
        for (int i = columnNames.length() - 1; i >= 0; --i) {
            try {
                String columnName = columnNames.getString(i);
                if (columnName.equalsIgnoreCase("Person_ID")) this.Person_ID = data.getInt(i);
                else if (columnName.equalsIgnoreCase("First_Name")) this.First_Name = data.getString(i);
                else if (columnName.equalsIgnoreCase("Last_Name")) this.Last_Name = data.getString(i);
                else if (columnName.equalsIgnoreCase("Middle_Name")) this.Middle_Name = data.getString(i);
                else if (columnName.equalsIgnoreCase("State")) this.State = data.getString(i);
                else if (columnName.equalsIgnoreCase("City")) this.City = data.getString(i);
                else if (columnName.equalsIgnoreCase("Zip")) this.Zip = data.getString(i);
                else if (columnName.equalsIgnoreCase("Address")) this.Address = data.getString(i);
                else if (columnName.equalsIgnoreCase("Phone_Home")) this.Phone_Home = data.getString(i);
                else if (columnName.equalsIgnoreCase("Phone_Mobile")) this.Phone_Mobile = data.getString(i);
                else if (columnName.equalsIgnoreCase("Phone_Work")) this.Phone_Work = data.getString(i);
                else if (columnName.equalsIgnoreCase("Email")) this.Email = data.getString(i);
                else if (columnName.equalsIgnoreCase("Buyer_ID")) this.Buyer_ID = data.getInt(i);
                else if (columnName.equalsIgnoreCase("Staff_ID")) this.Staff_ID = data.getInt(i);
                else if (columnName.equalsIgnoreCase("Student_ID")) this.Student_ID = data.getInt(i);
                else if (columnName.equalsIgnoreCase("Person_Type_ID")) this.Person_Type_ID = data.getInt(i);
             } catch (JSONException e) {
             } // end try-catch block
        } // end for block
    }

	public int getPerson_ID() {
		return Person_ID;
	}

	public void setPerson_ID(int person_ID) {
		Person_ID = person_ID;
	}

	public int getBuyer_ID() {
		return Buyer_ID;
	}

	public void setBuyer_ID(int buyer_ID) {
		Buyer_ID = buyer_ID;
	}

	public int getStaff_ID() {
		return Staff_ID;
	}

	public void setStaff_ID(int staff_ID) {
		Staff_ID = staff_ID;
	}

	public int getStudent_ID() {
		return Student_ID;
	}

	public void setStudent_ID(int student_ID) {
		Student_ID = student_ID;
	}

	public int getPerson_Type_ID() {
		return Person_Type_ID;
	}

	public void setPerson_Type_ID(int person_Type_ID) {
		Person_Type_ID = person_Type_ID;
	}

	public String getPerson_Type() {
		return Person_Type;
	}

	public void setPerson_Type(String person_Type) {
		Person_Type = person_Type;
	}

	public String getFirst_Name() {
		return First_Name;
	}

	public void setFirst_Name(String first_Name) {
		First_Name = first_Name;
	}

	public String getLast_Name() {
		return Last_Name;
	}

	public void setLast_Name(String last_Name) {
		Last_Name = last_Name;
	}

	public String getMiddle_Name() {
		return Middle_Name;
	}

	public void setMiddle_Name(String middle_Name) {
		Middle_Name = middle_Name;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getZip() {
		return Zip;
	}

	public void setZip(String zip) {
		Zip = zip;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getPhone_Home() {
		return Phone_Home;
	}

	public void setPhone_Home(String phone_Home) {
		Phone_Home = phone_Home;
	}

	public String getPhone_Mobile() {
		return Phone_Mobile;
	}

	public void setPhone_Mobile(String phone_Mobile) {
		Phone_Mobile = phone_Mobile;
	}

	public String getPhone_Work() {
		return Phone_Work;
	}

	public void setPhone_Work(String phone_Work) {
		Phone_Work = phone_Work;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getPhoto_URL() {
		return Photo_URL;
	}

	public void setPhoto_URL(String photo_URL) {
		Photo_URL = photo_URL;
	}
	
	/**
	 * Joins the four parts with fixed separators; for example, "1 Main", "Town", "ST", "12345"
	 * give "1 Main Town, ST 12345". Empty parts leave their separators behind, so a bean with all
	 * four empty returns " ,  ".
	 */
	public String getFullAddress() {
		return Address + " " + City + ", " + State + " " + Zip;
	}

	public ProspectBean getProspect() {
		return Prospect;
	}

	public void setProspect(ProspectBean prospect) {
		Prospect = prospect;
	}

}
