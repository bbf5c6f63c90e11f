/*
 * Converts between Date and the compact yyyyMMdd'T'HHmmss text form, and shifts dates by Calendar
 * fields, using the default locale and time zone.
 */
package com.galvivik.sms.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static Date parseDate(String date)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		Date d = null;
		
		try {
			d = df.parse(date);
		  } 
		catch (ParseException e) {
			e.printStackTrace();
		}
		  
		
		// Null when the text did not parse.
		return  d;
	}
	
	public static String formatDate(Date d)
	{
		return formatDate(d, "yyyyMMdd'T'HHmmss");
	}
	
	public static String formatDate(Date d, String pattern)
	{
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		
		return df.format(d);
	}
	
	public static Date DateAdd(int datepart, int n, Date d)
	{
		Date returnDate;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		// datepart is a Calendar field constant: with Calendar.DAY_OF_MONTH and n = -1 the result
		// is the previous day, carrying into month and year.
		cal.add(datepart, n);
		
		returnDate = cal.getTime();
		
		return returnDate;
	}
}
