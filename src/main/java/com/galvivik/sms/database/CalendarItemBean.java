/*
 * Holds one calendar appointment, filled either from a JSON result row or from a CalendarItems row
 * in CalendarItemDAO.getRecord. Start and end are kept as text in the "MMMM, dd yyyy HH:mm"
 * pattern. The long setters write that text from epoch milliseconds, and the asDate getters parse
 * it back, which CalendarItemDAO uses to store epoch seconds. The attendee cursor is attached
 * separately and is not one of the stored columns.
 */
package com.galvivik.sms.database;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class CalendarItemBean  {
	String UID = "";
	String Recurrence_ID = "";
	/**
	 * Must match the parse pattern for the DAO to store the item; JSON values are taken as sent,
	 * without checking.
	 */
	String Date_Start = "";
	String Date_End = "";
	String Title = "";
	String Description = "";
	/**
	 * Holds attendee names one per line; this text is stored as its own column, apart from the
	 * rows AttendeeDAO writes to the Attendees table.
	 */
	String Attendees = "";
	String Organizer = "";
	int Confirmed = 0;
	int Showed = 0;
	int Is_Trial = 0;
	int Is_Generated = 0;
	/**
	 * CalendarItemDAO.getRecord sets this to the person cursor for this UID and Recurrence_ID; the
	 * constructors leave it null.
	 */
	public Cursor cAttendees;
	
	public CalendarItemBean(){}
	
	/**
	 * Same name-to-index mapping as AttendeeBean. A flag that is not a number reads as 0, and a
	 * JSONException leaves the fields not yet reached at their defaults.
	 */
	public CalendarItemBean(JSONArray field_names, JSONArray field_values) {
		int i = 0;
		try {
			for (i = field_names.length()-1; i >= 0; i--) {
				String fName = field_names.getString(i);
				if (fName.equalsIgnoreCase("UID")) { 
					this.setUID(field_values.getString(i)); 
				} else if (fName.equalsIgnoreCase("Recurrence_ID")) { 
					this.setRecurrence_ID(field_values.getString(i)); 
				} else if (fName.equalsIgnoreCase("Date_Start")) { 
					this.setDate_Start(field_values.getString(i)); 
				} else if (fName.equalsIgnoreCase("Date_End")) { 
					this.setDate_End(field_values.getString(i)); 
				} else if (fName.equalsIgnoreCase("Title")) { 
					this.setTitle(field_values.getString(i)); 
				} else if (fName.equalsIgnoreCase("Description")) { 
					this.setDescription(field_values.getString(i)); 
				} else if (fName.equalsIgnoreCase("Attendees")) { 
					// Splits the "; "-separated list onto lines, so "A; B" becomes "A\nB"; a bare
					// ";" without the following space stays.
					this.setAttendees(field_values.getString(i).replace("; ", "\n")); 
				} else if (fName.equalsIgnoreCase("Organizer")) { 
					this.setOrganizer(field_values.getString(i)); 
				} else if (fName.equalsIgnoreCase("Confirmed")) { 
					this.setConfirmed(field_values.optInt(i)); 
				} else if (fName.equalsIgnoreCase("Showed")) { 
					this.setShowed(field_values.optInt(i)); 
				} else if (fName.equalsIgnoreCase("Is_Trial")) { 
					this.setIs_Trial(field_values.optInt(i)); 
				} else if (fName.equalsIgnoreCase("Is_Generated")) { 
					this.setIs_Generated(field_values.optInt(i)); 
				}
			}
		} catch (JSONException e) { }
	}

	public String getUID() { return UID; }
	public void setUID(String uID) { UID = uID; }

	public String getRecurrence_ID() { return Recurrence_ID; }
	public void setRecurrence_ID(String recurrence_ID) { Recurrence_ID = recurrence_ID; }

	public String getDate_Start() { return Date_Start; }
	public void setDate_Start(String date_Start) { Date_Start = date_Start; }

	/**
	 * Takes epoch milliseconds and stores them as text in the pattern the parser reads, so seconds
	 * and milliseconds are dropped. The month is written as a name in the default locale, for
	 * display; the parser reads the server's English names.
	 */
	public void setDate_Start(long date_Start) { 
		java.util.Date date = new java.util.Date(date_Start);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, dd yyyy HH:mm");
		Date_Start = dateFormat.format(date); 
	}

	/**
	 * Reads the text with US month names in the default time zone; text not in the pattern prints
	 * a stack trace and yields null rather than throwing.
	 */
	public Date getDate_Start_asDate()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, dd yyyy HH:mm", Locale.US);
		Date date = null;
		try {
			date = dateFormat.parse(Date_Start);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public String getDate_End() { return Date_End; }
	public void setDate_End(String date_End) { Date_End = date_End; }
	/**
	 * Formats like setDate_Start(long); a stored end of 90 seconds is passed by getRecord as 90000
	 * ms, kept only to the minute, and parses back as 60000 ms.
	 */
	public void setDate_End(long date_End) { 
		java.util.Date date = new java.util.Date(date_End);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, dd yyyy HH:mm");
		Date_End = dateFormat.format(date); 
	}

	/**
	 * Same parse as getDate_Start_asDate, applied to Date_End; yields null when the text does not
	 * match.
	 */
	public Date getDate_End_asDate()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, dd yyyy HH:mm", Locale.US);
		Date date = null;
		try {
			date = dateFormat.parse(Date_End);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public String getTitle() { return Title; }
	public void setTitle(String title) { Title = title; }

	public String getDescription() { return Description; }
	public void setDescription(String description) { Description = description; }

	public String getAttendees() { return Attendees; }
	public void setAttendees(String val) { Attendees = val; }

	public String getOrganizer() { return Organizer; }
	public void setOrganizer(String val) { Organizer = val; }

	public int getConfirmed() { return Confirmed; }
	public void setConfirmed(int confirmed) { Confirmed = confirmed; }

	public int getShowed() { return Showed; }
	public void setShowed(int showed) { Showed = showed; }

	public int getIs_Trial() { return Is_Trial; }
	public void setIs_Trial(int is_Trial) { Is_Trial = is_Trial; }

	public int getIs_Generated() { return Is_Generated; }
	public void setIs_Generated(int is_Generated) { Is_Generated = is_Generated; }

}
