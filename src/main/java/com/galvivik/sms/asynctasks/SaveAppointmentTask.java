/*
 * Creates a calendar appointment: the caller's parameters, plus a createAppointment method entry,
 * go to the calendar endpoint, and the returned item is inserted into the local calendar table.
 * The task can run with or without a progress dialog and listener. Without a recorded failure, the
 * outcome goes out as a TASK_COMPLETE broadcast with a result extra, and any listener is also
 * called. A recorded failure message instead produces a toast and skips both notifications.
 */
package com.galvivik.sms.asynctasks;

import android.app.ProgressDialog;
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

public class SaveAppointmentTask extends AsyncTask<Void, Void, Boolean>
{
	public static final String TASK_COMPLETE = "SaveAppointmentTaskComplete";
	private String mFailureMessage;
	
	private ProgressDialog mProgress;
	private SaveAppointmentComplete mListener;
	private ArrayList<NameValuePair> mValues;
	private Context mContext;
	
	/**
	 * This short form has no dialog or listener, so only the broadcast reports the outcome.
	 */
	public SaveAppointmentTask(Context context, ArrayList<NameValuePair> values) {
		
		mContext = context;
		mValues = values;
	}
	
	public SaveAppointmentTask(Context context, ProgressDialog progress, SaveAppointmentComplete listener, ArrayList<NameValuePair> values) {
		
		mContext = context;
		mValues = values;
		mListener = listener;
		mProgress = progress;
	}
	
	@Override
	protected Boolean doInBackground(Void... v) {
		
		return createAppointment(mValues);
	}
	
	@Override
	protected void onPreExecute() {
		
		// no dialog when created without one
		if(mProgress == null) return;
		
		mProgress.setMessage("Saving Appointment...");
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		
		try {
			
			// When no dialog was supplied, the call on the null reference throws, and this empty
			// catch absorbs that as well.
			if(mProgress.isShowing()) mProgress.dismiss();
		}catch(Exception e) {
			
		}
		
		if(mFailureMessage != null) {
			
			// show error
			Toast.makeText(mContext, mFailureMessage, Toast.LENGTH_LONG).show();
		}else {
			
			// notify caller
			if(mListener instanceof SaveAppointmentComplete) mListener.onSaveComplete(result);
			
			// notify listeners
			Intent returnIntent = new Intent(TASK_COMPLETE);
			returnIntent.putExtra("result", result);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(returnIntent);
		}
		
		mContext = null;
		mProgress = null;
	}
	
	private boolean createAppointment(ArrayList<NameValuePair> values) {
		
		boolean success = false;
		// The method entry is appended to the caller's own list, so reusing that list for another
		// task adds a second method pair.
		values.add(new BasicNameValuePair("method", "createAppointment"));
		
		try {
			
			String jsonString = Remoting.callAPI("calendar.cfm", mContext, values);
			// success stays false if the call or the insert throws, and the exception's message is
			// then kept for the toast.
			success = new CalendarItemDAO().insert(jsonString, false);
		}catch(Exception e) {
			
			e.printStackTrace();
			mFailureMessage = e.getMessage();
		}
		
		return success;
	}
	
	// save appointment interface...used to interact in-session with caller
	public interface SaveAppointmentComplete {
		
		void onSaveComplete(boolean sucess);
	}
}
