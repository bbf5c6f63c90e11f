/*
 * Fetches all cross-reference data in one request and hands its three nested objects to XrefDAO,
 * at most once per four-hour window. The throttle, preference-stored timestamp, progress dialog
 * and completion broadcast work the same way as in the other sync tasks. Network and JSON failures
 * are recorded in mFailureMessage and toasted in place of the broadcast.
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

import com.galvivik.sms.database.XrefDAO;
import com.galvivik.sms.utils.Remoting;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncXrefsTask extends AsyncTask<Void, Void, Void> {
	public static final String TASK_COMPLETE = "SyncXrefsTaskComplete";
	public static long LAST_SYNC = 0;
	private static final int SYNC_THRESHOLD = 4 * 3600000;
	private Context mContext;
	private ProgressDialog mProgress;
	private String mFailureMessage;
	
	public SyncXrefsTask(Context context, ProgressDialog progress) {
		mContext = context;
		mProgress = progress;
	}
	
	protected void onPreExecute() {
		mProgress.setMessage("Loading...");
		mProgress.setCancelable(false);
		mProgress.show();
		LAST_SYNC = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("Last_Sync_Xrefs", 0);
	}
	
	protected Void doInBackground(Void... params) {
		
		// The window is tracked under its own "Last_Sync_Xrefs" key, separate from the other sync
		// tasks.
		if((System.currentTimeMillis() - LAST_SYNC) > SYNC_THRESHOLD) {
		
			LAST_SYNC = System.currentTimeMillis();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor edit = prefs.edit();
	
			edit.putLong("Last_Sync_Xrefs", LAST_SYNC);
			edit.commit();
		
			String jsonString;
			
			try {
				// The response must be one JSON object holding the keys ProgramXrefs, TeamXrefs
				// and ClassXrefs, each an object.
				jsonString = Remoting.callAPI("xrefs.cfm", mContext);
			} catch(Exception e) {
				e.printStackTrace();
				mFailureMessage = e.getMessage();
				// The timestamp was already saved above, so a network failure still blocks retries
				// for four hours.
				return null;
			}
			
			try {
				// A missing key stops the remaining inserts and is reported; inserts that already ran
				// are kept.
				JSONObject jo = new JSONObject(jsonString);
				// Each insert uses a fresh XrefDAO and runs in the order programs, teams, classes.
				new XrefDAO().insertProgramXrefs(jo.getJSONObject("ProgramXrefs"));
				new XrefDAO().insertTeamXrefs(jo.getJSONObject("TeamXrefs"));
				new XrefDAO().insertClassXrefs(jo.getJSONObject("ClassXrefs"));
			} catch (JSONException e) {
				mFailureMessage = e.getMessage();
			}
			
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

}
