/*
 * Downloads all persons from the persons endpoint, parses the column/data table into person beans,
 * and inserts them into the local database, at most once per four hours unless forced. The last
 * sync time lives in default shared preferences under Last_Sync_Persons. It is loaded on the UI
 * thread before the background step and rewritten just before the request, so the threshold
 * survives app restarts. Completion shows a toast on failure or broadcasts TASK_COMPLETE.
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

import com.galvivik.sms.database.PersonBean;
import com.galvivik.sms.database.PersonDAO;
import com.galvivik.sms.utils.Remoting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPersonsTask extends AsyncTask<Boolean, Void, Void>
{
	public static final String TASK_COMPLETE = "SyncPersonsTaskComplete";
	private String mFailureMessage;
	
	private static final int SYNC_THRESHOLD = 1000*60*60*4;			// 4 Hour Sync Threshold
	/**
	 * Each onPreExecute reloads this from preferences, so the stored value, not a value left in
	 * memory, drives the threshold check.
	 */
	public static long LAST_SYNC = 0;
	
	private ProgressDialog mProgress;
	private Context mContext;

	public SyncPersonsTask(Context context, ProgressDialog progress) {

		mContext = context;
		mProgress = progress;
	}
	
	@Override
	protected void onPreExecute() {

		mProgress.setMessage("Loading...");
		mProgress.setCancelable(false);
		mProgress.show();
		
		// load last sync from prefs
		LAST_SYNC = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("Last_Sync_Persons", 0);
	}
	
	@Override
	protected Void doInBackground(Boolean... ignoreThreshhold) {
		
		// execute must be given one Boolean; true forces a reload regardless of the stored time.
		if(!ignoreThreshhold[0] && System.currentTimeMillis() - LAST_SYNC <= SYNC_THRESHOLD) return null;
		
		// update sync prefs
		LAST_SYNC = System.currentTimeMillis();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("Last_Sync_Persons", LAST_SYNC);
        // commit writes synchronously and returns only after the write finishes, which here
        // happens off the UI thread.
        edit.commit();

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

		// call remoting method
		String jsonString;
		try {

			// This call passes no parameter list, unlike the other endpoint calls in these tasks.
			jsonString = Remoting.callAPI("persons.cfm", mContext);
		} catch(Exception e) {

			e.printStackTrace();
			mFailureMessage = e.getMessage();
			return;
		}

		// serialize persons
		PersonBean[] persons;
		try {

			JSONObject jo = new JSONObject(jsonString);
			JSONArray col = jo.getJSONArray("COLUMNS");
			JSONArray data = jo.getJSONArray("DATA");
			persons = new PersonBean[data.length()];
			for(int i = 0; i < data.length(); i++) {

				JSONArray jPerson = data.getJSONArray(i);
				persons[i] = new PersonBean(col, jPerson);
			}
		} catch(JSONException e) {

			mFailureMessage = e.getMessage();
			return;
		}

		// update database
		PersonDAO dao = new PersonDAO();
		// Parsing finishes before the insert, so a malformed row leaves the stored persons
		// untouched.
		dao.insertFromArray(persons);
	}
}
