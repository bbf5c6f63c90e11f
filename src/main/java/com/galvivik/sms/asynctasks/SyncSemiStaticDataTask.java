/*
 * Refreshes five reference tables from the server on a background thread, at most once per
 * four-hour window: programs, referral sources, classes, teams and styles. The throttle, progress
 * dialog and completion broadcast follow the same flow as the other sync tasks. The window is
 * tracked under its own preference key, so this task is throttled independently of them. Each
 * reload fetches one endpoint, parses it into beans and inserts them through that table's DAO.
 * Failures end up in mFailureMessage, which onPostExecute shows instead of broadcasting.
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

import com.galvivik.sms.database.ClassBean;
import com.galvivik.sms.database.ClassDAO;
import com.galvivik.sms.database.ProgramBean;
import com.galvivik.sms.database.ProgramDAO;
import com.galvivik.sms.database.ReferralSourceBean;
import com.galvivik.sms.database.ReferralSourceDAO;
import com.galvivik.sms.database.StyleBean;
import com.galvivik.sms.database.StyleDAO;
import com.galvivik.sms.database.TeamBean;
import com.galvivik.sms.database.TeamDAO;
import com.galvivik.sms.utils.Remoting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSemiStaticDataTask extends AsyncTask<Void, Void, Void> {
	public static final String TASK_COMPLETE = "SyncSemiStaticDataTaskComplete";
	public static long LAST_SYNC = 0;
	private static final int SYNC_THRESHOLD = 4 * 3600000;
	private Context mContext;
	private ProgressDialog mProgress;
	private String mFailureMessage;
	
	public SyncSemiStaticDataTask(Context context, ProgressDialog progress) {
		mContext = context;
		mProgress = progress;
	}
	
	protected void onPreExecute() {
		mProgress.setMessage("Loading...");
		mProgress.setCancelable(false);
		mProgress.show();
		LAST_SYNC = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("Last_Sync_SemiStaticData", 0);
	}
	
	protected Void doInBackground(Void... params) {
		
		// LAST_SYNC was loaded from "Last_Sync_SemiStaticData" in onPreExecute; the new time is
		// stored before any reload, even if they all fail.
		if((System.currentTimeMillis() - LAST_SYNC) > SYNC_THRESHOLD) {
		
			LAST_SYNC = System.currentTimeMillis();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor edit = prefs.edit();
	
			edit.putLong("Last_Sync_SemiStaticData", LAST_SYNC);
			edit.commit();
		
			// Runs in this order; an exception from one reload skips every later one and is reported,
			// while tables already reloaded stay updated.
			try {
				// A JSONException is caught inside each reload and does not reach this block, so
				// the later reloads still run. The message it set stays, however, and suppresses
				// the broadcast even if those later reloads succeed.
				reloadPrograms();
				reloadReferrals();
				reloadClasses();
				reloadTeams();
				reloadStyles();
			} catch(Exception e) {
				// A network exception here overwrites any parse message set by an earlier reload.
				mFailureMessage = e.getMessage();
			}

		}
		
		return null;
	}
	
	/**
	 * A failed reload shows its message instead of broadcasting TASK_COMPLETE.
	 */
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
	
	/**
	 * Reloads follow one pattern: COLUMNS names plus DATA rows become beans. A JSONException
	 * leaves the table untouched and sets the failure message, while a network exception
	 * propagates to doInBackground.
	 */
	public void reloadPrograms() throws Exception {
		
		// This two-argument call sends no parameter list, unlike the rank summary request.
		String jsonString = Remoting.callAPI("programs.cfm", mContext);
		ProgramBean[] programs = null;
		
		try {
			
			JSONObject jo = new JSONObject(jsonString);
			JSONArray col = jo.getJSONArray("COLUMNS");
			
			JSONArray data = jo.getJSONArray("DATA");
			// The array is sized to the row count, and the DAO runs only after every row has
			// parsed.
			programs = new ProgramBean[data.length()];
			
			for(int i=0; i<data.length(); i++) {
				programs[i] = new ProgramBean(col, data.getJSONArray(i));
			}			
			
		} catch (JSONException e) {
			mFailureMessage = e.getMessage();
			return;
		}
		
		new ProgramDAO().insertFromArray(programs);
		
	}
	
	public void reloadReferrals() throws Exception {
		
		// Fetches from the "referalSources.cfm" endpoint, spelled as it stands.
		String jsonString = Remoting.callAPI("referalSources.cfm", mContext);
		ReferralSourceBean[] referrals = null;
		
		try {
			
			JSONObject jo = new JSONObject(jsonString);
			JSONArray col = jo.getJSONArray("COLUMNS");
			
			JSONArray data = jo.getJSONArray("DATA");
			referrals = new ReferralSourceBean[data.length()];
			
			for(int i=0; i<data.length(); i++) {
				referrals[i] = new ReferralSourceBean(col, data.getJSONArray(i));
			}
						
		} catch (JSONException e) {
			mFailureMessage = e.getMessage();
			return;
		}
		
		new ReferralSourceDAO().insertFromArray(referrals);
			
	}

	public void reloadClasses() throws Exception {
		
		// Classes are reloaded third, after programs and referral sources.
		String jsonString = Remoting.callAPI("classes.cfm", mContext);
		ClassBean[] classes = null;
		
		try {
			
			JSONObject jo = new JSONObject(jsonString);
			JSONArray col = jo.getJSONArray("COLUMNS");
			
			JSONArray data = jo.getJSONArray("DATA");
			classes = new ClassBean[data.length()];
			
			for(int i=0; i<data.length(); i++) {
				classes[i] = new ClassBean(col, data.getJSONArray(i));
			}
									
		} catch (JSONException e) {
			mFailureMessage = e.getMessage();
			return;
		}
		
		new ClassDAO().insertFromArray(classes);
			
	}
	
	public void reloadStyles() throws Exception {
		
		// This is the last reload in doInBackground's order.
		String jsonString = Remoting.callAPI("styles.cfm", mContext);
		StyleBean[] styles = null;
		
		try {
			
			JSONObject jo = new JSONObject(jsonString);
			JSONArray col = jo.getJSONArray("COLUMNS");
			
			JSONArray data = jo.getJSONArray("DATA");
			styles = new StyleBean[data.length()];
			
			for(int i=0; i<data.length(); i++) {
				styles[i] = new StyleBean(col, data.getJSONArray(i));
			}
									
		} catch (JSONException e) {
			mFailureMessage = e.getMessage();
			return;
		}
		
		new StyleDAO().insertFromArray(styles);
			
	}
	
	public void reloadTeams() throws Exception {
		
		// Teams are reloaded before styles, even though this method is declared after
		// reloadStyles.
		String jsonString = Remoting.callAPI("teams.cfm", mContext);
		TeamBean[] teams = null;
		
		try {
			
			JSONObject jo = new JSONObject(jsonString);
			JSONArray col = jo.getJSONArray("COLUMNS");
			
			JSONArray data = jo.getJSONArray("DATA");
			teams = new TeamBean[data.length()];
			
			for(int i=0; i<data.length(); i++) {
				teams[i] = new TeamBean(col, data.getJSONArray(i));
			}
						
		} catch (JSONException e) {
			mFailureMessage = e.getMessage();
			return;
		}
		
		new TeamDAO().insertFromArray(teams);
			
	}
}
