/*
 * Holds one student's rank in one style: the ids, names, style and rank text, and an enrolled date
 * kept as text. It is filled with defaults, from parallel JSON arrays, or field by field. The date
 * can be set from epoch seconds and read back as a Date, both through the same pattern and the
 * default time zone. RankSummaryDAO uses these two methods to convert between its stored number
 * and this text.
 */
package com.galvivik.sms.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/** This class implements the details of a rank summary for a person.
  */
public class RankSummaryBean {

    public RankSummaryBean() {
    	Student_ID = 0;
    	Style_ID = 0;
    	Rank_ID = 0;
    	First_Name = "";
    	Last_Name = "";
    	Style = "";
    	Rank = "";
    	Enrolled_Date = "";
	}
    
    /**
     * Names match without regard to case, scanning from the last column to the first, so the
     * earliest of any repeated names wins. A JSONException ends the scan and leaves the fields not
     * yet read at their defaults. Enrolled_Date is taken as raw text, so RankSummaryDAO can store
     * the bean only if that text follows the pattern getEnrolled_Date_asDate parses.
     */
    public RankSummaryBean(JSONArray columns, JSONArray data) {
		try {
			for (int i = columns.length()-1; i >= 0; i--) {
				String field = columns.getString(i);
				if (field.equalsIgnoreCase("Student_ID"))
					Student_ID = data.getInt(i);
				else if (field.equalsIgnoreCase("Style_ID"))
					Style_ID = data.getInt(i);
				else if (field.equalsIgnoreCase("Rank_ID"))
					Rank_ID = data.getInt(i);
				else if (field.equalsIgnoreCase("First_Name"))
					First_Name = data.getString(i);
				else if (field.equalsIgnoreCase("Last_Name"))
					Last_Name = data.getString(i);
				else if (field.equalsIgnoreCase("Style"))
					Style = data.getString(i);
				else if (field.equalsIgnoreCase("Rank"))
					Rank = data.getString(i);
				else if (field.equalsIgnoreCase("Enrolled_Date"))
					Enrolled_Date = data.getString(i);
			}
        } catch (JSONException e) {
            // Do nothing
        }
	}

	public int getStudent_ID() {
        return Student_ID;
    }

    public void setStudent_ID(int newStudent_ID) {
        this.Student_ID = newStudent_ID;
    }

	public int getStyle_ID() {
        return Style_ID;
    }

    public void setStyle_ID(int newStyle_ID) {
        this.Style_ID = newStyle_ID;
    }
    
    public int getRank_ID() {
        return Rank_ID;
    }

    public void setRank_ID(int newRank_ID) {
        this.Rank_ID = newRank_ID;
    }

    public String getFirst_Name() {
        return First_Name;
    }

    public void setFirst_Name(String newFirst_Name) {
        this.First_Name = newFirst_Name;
    }

    public String getLast_Name() {
        return Last_Name;
    }

    public void setLast_Name(String newLast_Name) {
        this.Last_Name = newLast_Name;
    }

    public String getRank() {
        return Rank;
    }

    public void setRank(String newRank) {
        this.Rank = newRank;
    }

    public String getStyle() {
        return Style;
    }

    public void setStyle(String newStyle) {
        this.Style = newStyle;
    }
    
	public String getEnrolled_Date() {
        return Enrolled_Date;
    }

    public void setEnrolled_Date(String newEnrolled_Date) {
        this.Enrolled_Date = newEnrolled_Date;
    }
    
    /**
     * The int is seconds since the epoch, as RankSummaryDAO stores it. It is formatted with the
     * same pattern that getEnrolled_Date_asDate parses.
     */
    public void setEnrolled_Date(int newEnrolled_Date) {
    	// The long literal makes the product long. For example, 1,600,000,000 seconds times 1000
    	// is 1.6e12, which is beyond int's 2,147,483,647 and would wrap if multiplied as int.
    	Date d = new Date(newEnrolled_Date * 1000L);
    	// SimpleDateFormat uses the default time zone. Month names depend on the locale, so
    	// formatting and parsing both use the server's English one.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, dd yyyy HH:mm:ss", Locale.US);
    	// The pattern holds no milliseconds or zone, so parsing this text back in the same default
    	// time zone yields the same whole second.
    	this.Enrolled_Date = dateFormat.format(d);
    }
    
    /**
     * Returns null, after printing the stack trace, when the text does not match the pattern.
     * RankSummaryDAO.getContentValues calls getTime on the result, so any bean it stores needs a
     * parsable date.
     */
    public Date getEnrolled_Date_asDate(){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, dd yyyy HH:mm:ss", Locale.US);
    	Date d = null;
		try {
			d = dateFormat.parse(this.Enrolled_Date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return d;
    	
    }
    
    int Student_ID = 0;
    int Style_ID = 0;
    int Rank_ID = 0;
    String First_Name = "";
    String Last_Name = "";
    String Style = "";
    String Rank = "";
    String Enrolled_Date = "";


}
