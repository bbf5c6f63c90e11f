/*
 * Marks attendance for a list of students by sending their IDs to the attendance endpoint; the
 * reply body is ignored. A progress dialog covers the call. Afterwards a failure message is shown
 * as a toast; otherwise TASK_COMPLETE is broadcast with no extras.
 */
package com.galvivik.sms.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.galvivik.sms.utils.Remoting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetAttendanceTask extends AsyncTask<Void, Void, Boolean>
{
	public static final String TASK_COMPLETE = "SetAttendanceTaskComplete";
	private String mFailureMessage;
	
	private ProgressDialog mProgress;
	private ArrayList<Integer> mStudentIDs;
	private Context mContext;
	
	
	public SetAttendanceTask(Context context, ProgressDialog progress, ArrayList<Integer> studentIDs) {
		
		mStudentIDs = studentIDs;
		mContext = context;
		mProgress = progress;
	}
	
	@Override
	protected void onPreExecute() {
		
		mProgress.setMessage("Setting Attendance...");
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... v) {
		
		// The helper's boolean becomes the task result, but onPostExecute chooses between toast
		// and broadcast by the failure message alone.
		return reloadFromServer();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		
		try {
			
			if(mProgress.isShowing()) mProgress.dismiss();
		}catch(Exception e) {
			
		}
		
		if(mFailureMessage != null) {
			
			// show error
			Toast.makeText(mContext, mFailureMessage, Toast.LENGTH_LONG).show();
		}else {
			
			// notify listeners
			Intent returnIntent = new Intent(TASK_COMPLETE);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(returnIntent);
		}
		
		mContext = null;
		mProgress = null;
	}
	
	private Boolean reloadFromServer() {
		
		// Build request parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("method", "setAttendance"));
		// IDs go as ArrayList.toString text, so students 5 and 9 become "[5, 9]".
		nameValuePairs.add(new BasicNameValuePair("StudentIDs", mStudentIDs.toString()));
		
		// call remoting method
		try {
			
			// Only an exception counts as failure; any reply content is taken as success.
			Remoting.callAPI("attendance.cfm", mContext, nameValuePairs);
		}catch(Exception e) {
			
			e.printStackTrace();
			mFailureMessage = e.getMessage();
			return false;
		}
		
		return true;
	}
}
