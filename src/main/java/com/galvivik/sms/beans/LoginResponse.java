/*
 * Carries the details returned by a login as a plain mutable bean, with one getter and one setter
 * per field and no validation.
 */
package com.galvivik.sms.beans;

public class LoginResponse {
	private String api_key = "";
	private String merchant_id = "";
	private String school_name = "";
	private String staff_name = "";
	private int school_id = 0;
	private int staff_id = 0;
	
	/**
	 * Leaves every field at its initializer, empty strings and zero ids, so a response never
	 * populated reads as empty rather than null unless a setter stores null.
	 */
	public LoginResponse(){
		
	}
	
	public String getApi_key() {
		return api_key;
	}
	public void setApi_key(String api_key) {
		this.api_key = api_key;
	}
	public String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public String getStaff_name() {
		return staff_name;
	}
	public void setStaff_name(String staff_name) {
		this.staff_name = staff_name;
	}
	public int getSchool_id() {
		return school_id;
	}
	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}
	public int getStaff_id() {
		return staff_id;
	}
	public void setStaff_id(int staff_id) {
		this.staff_id = staff_id;
	}
}
