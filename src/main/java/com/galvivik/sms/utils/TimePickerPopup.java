/*
 * Turns an EditText into a time field: tapping it opens a 12-hour TimePickerDialog on the time
 * held in a shared Calendar, and the picked hour and minute are stored there and written back as
 * text. Unlike the date field, the text is never parsed, so the dialog starts at the construction
 * time or the last pick.
 */
package com.galvivik.sms.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePickerPopup {
	

	private Context mContext;
	private EditText mEdittext;
	
	private Calendar mCalendar = Calendar.getInstance();
	
	 TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() 
	 {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar.set(Calendar.MINUTE, minute);

			updateLabel();
		}
	};


	
	public TimePickerPopup(EditText edittext, Context context)
	{
		mContext = context;
		mEdittext = edittext;
		mEdittext.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		        
		        

		        TimePickerDialog tpd = new TimePickerDialog(mContext, time, 
		                                                    mCalendar.get(Calendar.HOUR_OF_DAY), 
		                                                    mCalendar.get(Calendar.MINUTE), 
		                                                    false);

		        tpd.show();
		    }       
		});
	}
	
	private void updateLabel() {

		// hourOfDay 14 and minute 5 become 02:05 PM.
		String myFormat = "hh:mm a";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

		mEdittext.setText(sdf.format(mCalendar.getTime()));
    }
}
