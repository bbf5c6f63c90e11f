/*
 * Reloads calendar items for a date range and organizer from the calendar endpoint and writes them
 * to the local calendar table, at most once per four hours unless forced. Each constructor stores
 * the range and organizer in public static fields, which keep their values after the task ends.
 * The last sync time is static too and is not persisted, so it resets with the process. Completion
 * is reported by a toast on failure, or by a TASK_COMPLETE broadcast otherwise.
 */
package com.galvivik.sms.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.galvivik.sms.database.CalendarItemDAO;
import com.galvivik.sms.utils.DateUtils;
import com.galvivik.sms.utils.Remoting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SyncCalendarTask extends AsyncTask<Void, Void, Void>
{
	/**
	 * These are static, so they hold the values from the most recently constructed task, even one
	 * that skipped its reload.
	 */
	public static int ORGANIZER_ID;
	public static Date LAST_START_DATE;
	public static Date LAST_END_DATE;
	public static final String TASK_COMPLETE = "SyncCalendarTaskComplete";
	
	/**
	 * 1000*60*60*4 = 14,400,000 ms, well within int range.
	 */
	private static final int SYNC_THRESHOLD = 1000*60*60*4;			// 4 Hour Sync Threshold
	public static long LAST_SYNC = 0;
	private String mFailureMessage;
	
	private boolean mIgnoreThreshhold;
	private ProgressDialog mProgress;
	private Context mContext;
	
	public SyncCalendarTask(Context context, ProgressDialog progress, boolean ignoreThreshhold, Date dateStart, Date dateEnd, int organizer) {
		
		mIgnoreThreshhold = ignoreThreshhold;
		mContext = context;
		mProgress = progress;
		LAST_START_DATE = dateStart;
		LAST_END_DATE = dateEnd;
		ORGANIZER_ID = organizer;
	}
	
	@Override
	protected void onPreExecute() {
		
		mProgress.setMessage("Loading...");
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	@Override
	protected Void doInBackground(Void... v) {
		
		// Example: with LAST_SYNC one hour ago the difference is 3,600,000, which does not exceed
		// the threshold, so the task returns early and still broadcasts completion.
		if(!mIgnoreThreshhold && System.currentTimeMillis() - LAST_SYNC <= SYNC_THRESHOLD) return null;
		
		// update last sync time
		LAST_SYNC = System.currentTimeMillis();

		reloadFromServer();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		try {

			if(mProgress.isShowing()) mProgress.dismiss();
		} catch(Exception e) {

		}

		if(mFailureMessage != null) {

			// show error
			Toast.makeText(mContext, mFailureMessage, Toast.LENGTH_LONG).show();
		} else {

			// notify listeners
			Intent returnIntent = new Intent(TASK_COMPLETE);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(returnIntent);
		}

		mContext = null;
		mProgress = null;
	}
	
	private void reloadFromServer() {
		
		// Build request parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// A null date is left out of the request, while the organizer is always sent as decimal
		// text.
		if(LAST_START_DATE != null) nameValuePairs.add(new BasicNameValuePair("date_Start", DateUtils.formatDate(LAST_START_DATE, "MM/dd/yyyy")));
		if(LAST_END_DATE != null) nameValuePairs.add(new BasicNameValuePair("date_End", DateUtils.formatDate(LAST_END_DATE, "MM/dd/yyyy")));
		nameValuePairs.add(new BasicNameValuePair("organizer", String.valueOf(ORGANIZER_ID)));
		
		// call remoting method and update database
		try {
			
			String jsonString = Remoting.callAPI("calendar.cfm", mContext, nameValuePairs);
			new CalendarItemDAO().insert(jsonString, true);
		}catch(Exception e) {
			
			e.printStackTrace();
			mFailureMessage = e.getMessage();
		}
	}
}
