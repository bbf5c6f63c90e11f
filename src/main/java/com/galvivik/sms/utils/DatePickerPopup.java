/*
 * Turns an EditText into a date field: tapping it opens a DatePickerDialog, and the picked date is
 * written back as text. One Calendar is shared by the click handler and the date listener, so the
 * dialog opens on the field's current text when it parses, and otherwise on the last date held,
 * which starts as the construction time. The same dateFormat is used to parse and to write, so the
 * text round-trips.
 */
package com.galvivik.sms.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerPopup {
	

	private Context mContext;
	private EditText mEdittext;
	/**
	 * Public, and read on every tap and every write, so a change takes effect on the next click.
	 */
	public String dateFormat = "MM/dd/yyyy";
	
	private Calendar mCalendar = Calendar.getInstance();
	
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		@Override
	    public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth) 
	    {
	        // monthOfYear is zero-based like Calendar.MONTH, so 0 stores January and is written as
	        // 01 with the default pattern.
	        mCalendar.set(Calendar.YEAR, year);
	        mCalendar.set(Calendar.MONTH, monthOfYear);
	        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

	        updateLabel();
	    }
	};
	
	public DatePickerPopup(EditText edittext, Context context)
	{
		mContext = context;
		mEdittext = edittext;
		mEdittext.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		        
		        //Initialize Dialog with current selected date. If not set then current date will be selected by default.
		        try
		        {
		        	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);        
		        	// On ParseException, an empty field included, mCalendar keeps its previous
		        	// value.
		        	mCalendar.setTime(sdf.parse(mEdittext.getText().toString()));
		        }
		        catch(ParseException ex)
		        {
		        	//eat it and just start with the current date
		        }
		        
		        
		        DatePickerDialog dpd = new DatePickerDialog(mContext, date, 
		                                                    mCalendar.get(Calendar.YEAR), 
		                                                    mCalendar.get(Calendar.MONTH), 
		                                                    mCalendar.get(Calendar.DAY_OF_MONTH));

		        dpd.show();
		    }       
		});
	}
	
	private void updateLabel() 
	{
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);        
        mEdittext.setText(sdf.format(mCalendar.getTime()));
    }
}
