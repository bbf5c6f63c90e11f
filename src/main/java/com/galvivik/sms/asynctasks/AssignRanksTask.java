/*
 * Sends a promotion request for a set of students and styles to the rank-summary endpoint, parses
 * the returned column/data table into rank summary beans, and stores them in the local database. A
 * progress dialog is shown before the background work and dismissed afterwards. On the UI thread
 * the task then either shows the failure message as a toast or sends a TASK_COMPLETE local
 * broadcast. The task holds the context and dialog only until onPostExecute, then drops both.
 */
package com.galvivik.sms.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.galvivik.sms.database.RankSummaryBean;
import com.galvivik.sms.database.RankSummaryDAO;
import com.galvivik.sms.utils.Remoting;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignRanksTask extends AsyncTask<Void, Void, Void>
{
	/**
	 * Action string of the local broadcast sent after a promotion with no recorded failure;
	 * receivers register for it to refresh their rank data.
	 */
	public static final String TASK_COMPLETE = "AssignRanksTaskComplete";
	/**
	 * The background thread sets this on a network or parse failure, and onPostExecute reads it; a
	 * null value selects the success broadcast.
	 */
	private String mFailureMessage;
	
	private ProgressDialog mProgress;
	private ArrayList<Integer> mStudentIDs;
	private ArrayList<Integer> mStyleIDs;
	private RankSummaryBean[] mRanks;
	private Context mContext;
	
	public AssignRanksTask(Context context, ProgressDialog progress, ArrayList<Integer> studentIDs, ArrayList<Integer> styleIDs) {
		
		mStudentIDs = studentIDs;
		mStyleIDs = styleIDs;
		mContext = context;
		mProgress = progress;
	}
	
	@Override
	protected void onPreExecute() {
		
		mProgress.setMessage("Setting Ranks...");
		mProgress.setCancelable(false);
		mProgress.show();
	}

	@Override
	protected Void doInBackground(Void... p) {
		
		// Build request parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("method", "Promote"));
		// The ID lists are sent in ArrayList.toString form, so students 3 and 7 become the text
		// "[3, 7]".
		nameValuePairs.add(new BasicNameValuePair("StudentIDs", mStudentIDs.toString()));
		nameValuePairs.add(new BasicNameValuePair("StyleIDs", mStyleIDs.toString()));

		// call remoting method
		String jsonString;
		try {
			
			jsonString = Remoting.callAPI("rankSummaries.cfm", mContext, nameValuePairs);
		}catch(Exception e) {
			
			e.printStackTrace();
			mFailureMessage = e.getMessage();
			return null;
		}
		
		// serialize rank summary
		try {
			
			JSONObject jo = new JSONObject(jsonString);
			// The reply is expected as a table: COLUMNS holds the field names, and each DATA entry
			// is one row array that RankSummaryBean maps by column.
			JSONArray col = jo.getJSONArray("COLUMNS");
			JSONArray data = jo.getJSONArray("DATA");
			mRanks = new RankSummaryBean[data.length()];
			for(int i = 0; i < data.length(); i++) {

				JSONArray jRank = data.getJSONArray(i);
				mRanks[i] = new RankSummaryBean(col, jRank);
			}
		}catch(JSONException e) {

			// A parse error is reported like a network one, with no TASK_COMPLETE broadcast.
			mFailureMessage = e.getMessage();
			return null;
		}

		// update database
		RankSummaryDAO rDAO = new RankSummaryDAO();
		// The database is written only after every row has parsed, so a malformed row leaves the
		// stored ranks unchanged.
		rDAO.insertFromArray(mRanks, false);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		try {
			
			// Dismissal is wrapped because the dialog's window may already be gone; any exception
			// here is ignored so the result is still reported.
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
		
		// Clearing these references stops the finished task from holding on to the activity and
		// its dialog.
		mContext = null;
		mProgress = null;
	}
}
