/*
 * Pulls rank summaries from the server on a background thread and replaces the local table, at
 * most once per four-hour window. onPreExecute shows the supplied dialog and loads the persisted
 * last-sync time into the static LAST_SYNC. doInBackground compares that time with now, saves the
 * new time before fetching, then calls reloadFromServer. onPostExecute dismisses the dialog and
 * either toasts the failure message or sends a local TASK_COMPLETE broadcast, then drops its
 * references.
 */
package com.galvivik.sms.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.galvivik.sms.database.RankSummaryBean;
import com.galvivik.sms.database.RankSummaryDAO;
import com.galvivik.sms.utils.Remoting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRankSummariesTask extends AsyncTask<Void, Void, Void> {
	public static final String TASK_COMPLETE = "SyncRankSummariesTaskComplete";
	/**
	 * Static, so it is shared by every instance of this class; onPreExecute overwrites it from
	 * preferences each run.
	 */
	public static long LAST_SYNC = 0;
	/**
	 * 4 * 3,600,000 ms = 14,400,000 ms (four hours), which fits in an int.
	 */
	private static final int SYNC_THRESHOLD = 4 * 3600000;
	private Context mContext;
	private ProgressDialog mProgress;
	private String mFailureMessage;
	
	public SyncRankSummariesTask(Context context, ProgressDialog progress) {
		mContext = context;
		mProgress = progress;
	}
	
	protected void onPreExecute() {
		mProgress.setMessage("Loading...");
		mProgress.setCancelable(false);
		mProgress.show();
		LAST_SYNC = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("Last_Sync_RankSummaries", 0);
	}
	
	protected Void doInBackground(Void... params) {
		
		// With no stored time, LAST_SYNC is 0 and the difference is the whole epoch time, so the
		// sync runs. Three hours after a sync the difference is 10,800,000, below the threshold,
		// so nothing is fetched, and onPostExecute still broadcasts completion because no failure
		// message was set.
		if((System.currentTimeMillis() - LAST_SYNC) > SYNC_THRESHOLD) {
		
			// The time is saved before the fetch, so a fetch that fails still waits out the full
			// window before the next attempt.
			LAST_SYNC = System.currentTimeMillis();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor edit = prefs.edit();
	
			edit.putLong("Last_Sync_RankSummaries", LAST_SYNC);
			edit.commit();
		
			reloadFromServer();

		}
		
		return null;
	}
	
	protected void onPostExecute(Void result) {
		try{
			if(mProgress.isShowing())
				mProgress.dismiss();
		} catch(Exception e) {}
		
		if(mFailureMessage != null) {
			Toast.makeText(mContext, mFailureMessage, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(TASK_COMPLETE);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
		
		mContext = null;
		mProgress = null;
	}
	
	
	private void reloadFromServer() {
		String jsonString;
		RankSummaryBean[] _ranks = null;
		// The list stays empty, so the request carries no parameters.
		List<NameValuePair> values = new ArrayList<NameValuePair>(2);
		
		try{
			jsonString = Remoting.callAPI("rankSummaries.cfm", mContext, values);
		} catch(Exception e) {
			e.printStackTrace();
			mFailureMessage = e.getMessage();
			// Returning here leaves the local table as it was.
			return;
		}
		
		try {	
			JSONObject jo = new JSONObject(jsonString);
			JSONArray col = jo.getJSONArray("COLUMNS");
			
			JSONArray data = jo.getJSONArray("DATA");
			// Every row is parsed into a bean before any database write, so a bad row means
			// nothing is inserted; an empty DATA array yields a zero-length array.
			_ranks = new RankSummaryBean[data.length()];
			
			for(int i=0; i<data.length(); i++) {
				_ranks[i] = new RankSummaryBean(col, data.getJSONArray(i));
			}
						
		} catch (JSONException e) {
			// A parse failure leaves the table untouched and is reported instead of the
			// completion broadcast.
			mFailureMessage = e.getMessage();
			return;
		}
		
		new RankSummaryDAO().insertFromArray(_ranks, true);
			
	}
}
