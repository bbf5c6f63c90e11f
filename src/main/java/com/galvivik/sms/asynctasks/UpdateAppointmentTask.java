/*
 * Sends an appointment update to the calendar endpoint, then applies the server's response
 * locally. The response goes to CalendarItemDAO.update together with the UID and recurrence ID,
 * which stay null when the two-argument constructor is used. The outcome is broadcast as the
 * boolean extra "result" under TASK_COMPLETE. No throttle or progress dialog is involved, and an
 * exception is toasted instead of broadcast.
 */
package com.galvivik.sms.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.galvivik.sms.database.CalendarItemDAO;
import com.galvivik.sms.utils.Remoting;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateAppointmentTask extends AsyncTask<Void, Void, Boolean> {
	public static final String TASK_COMPLETE = "UpdateAppointmentTaskComplete";
	private Context mContext;
	private String mFailureMessage;
	private ArrayList<NameValuePair> mValues;
	private String mUID;
	private String mRecurrence_ID;
	
	public UpdateAppointmentTask(Context context, ArrayList<NameValuePair> values) {
		mContext = context;
		mValues = values;
	}
	
	public UpdateAppointmentTask(Context context, ArrayList<NameValuePair> values, String UID, String recurrence_ID) {
		mContext = context;
		mValues = values;
		mUID = UID;
		mRecurrence_ID = recurrence_ID;
	}
	
	protected Boolean doInBackground(Void... v) {
		String jsonString;
		Boolean result = true;
		
		// This appends to the caller's own list, so running twice with the same list adds the
		// method parameter twice.
		mValues.add(new BasicNameValuePair("method","updateAppointment"));
		
		try{
			jsonString = Remoting.callAPI("calendar.cfm", mContext, mValues);
			// A false from update still broadcasts with "result" false; only an exception takes
			// the toast path.
			result = new CalendarItemDAO().update(jsonString, mUID, mRecurrence_ID);
		} catch(Exception e) {
			e.printStackTrace();
			mFailureMessage = e.getMessage();
			result = false;
		}
		
		return result;
	}
	
	protected void onPostExecute(Boolean result) {		
		if(mFailureMessage != null) {
			Toast.makeText(mContext, mFailureMessage, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(TASK_COMPLETE);
			// Receivers read "result". Because exceptions skip the broadcast, a false here always
			// comes from update's return value.
			intent.putExtra("result", result);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
		
		// The context is cleared so the finished task stops holding it.
		mContext = null;
	}
}
