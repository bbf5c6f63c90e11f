/*
 * Saves a new prospect by merging the person's fields and the prospect's fields into one parameter
 * list. The list is sent with a createProspect method entry to the persons endpoint, and the
 * server-assigned Person_ID is written back into the bean. Only a positive ID leads to storing the
 * person locally. The result then reaches an optional listener and a TASK_COMPLETE broadcast, or a
 * toast if the network call failed.
 */
package com.galvivik.sms.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.galvivik.sms.database.PersonBean;
import com.galvivik.sms.database.PersonDAO;
import com.galvivik.sms.database.ProspectDAO;
import com.galvivik.sms.utils.Remoting;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveProspectTask extends AsyncTask<PersonBean, Void, Boolean>
{
	public static final String TASK_COMPLETE = "SaveProspectTaskComplete";
	private String mFailureMessage;
	
	private ProgressDialog mProgress;
	private SaveProspectComplete mListener;
	private Context mContext;
	
	public SaveProspectTask(Context context, ProgressDialog progress, SaveProspectComplete listener) {
		
		mContext = context;
		mProgress = progress;
		mListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		
		mProgress.setMessage("Saving Prospect...");
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	@Override
	protected Boolean doInBackground(PersonBean... pArgs) {
		
		// Only the first bean passed to execute is saved.
		PersonBean person = pArgs[0];
		PersonDAO personDAO = new PersonDAO();
		List<NameValuePair> p = personDAO.getListValues(person);
		ProspectDAO prospectDAO = new ProspectDAO();
		// The prospect values are appended after the person values in the same list that
		// createProspect sends.
		p.addAll(prospectDAO.getListValues(person.getProspect()));
		person.setPerson_ID(createProspect(p));
		// The returned ID doubles as the success flag: 0 means the request or the parse failed, so
		// no local row is written.
		if(person.getPerson_ID() > 0) {
			
			// sync to db
			personDAO.create(person);
			return true;
		}else return false;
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
			
			// notify caller
			if(mListener instanceof SaveProspectComplete) mListener.onSaveComplete(result);
			
			// notify listeners
			Intent returnIntent = new Intent(TASK_COMPLETE);
			returnIntent.putExtra("result", result);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(returnIntent);
		}
		
		mContext = null;
		mProgress = null;
	}
	
	/**
	 * Returns the new person's ID, or 0 when the call throws or the reply has no readable
	 * Person_ID.
	 */
	private int createProspect(List<NameValuePair> values) {
		
		// add params for calling remoting method
		values.add(new BasicNameValuePair("method", "createProspect"));

		// call remoting method
		String jsonString;
		try {

			jsonString = Remoting.callAPI("persons.cfm", mContext, values);
		}catch(Exception e) {

			e.printStackTrace();
			mFailureMessage = e.getMessage();
			return 0;
		}

		try {

			JSONObject jProspect = new JSONObject(jsonString);
			// For a reply such as {"Person_ID":42} this returns 42, and the task stores the person
			// under that ID.
			return jProspect.getInt("Person_ID");
		}catch(JSONException e) {

			// A parse failure records no message, so onPostExecute reports false through the
			// listener and broadcast instead of a toast.
			return 0;
		}
	}
	
	// save prospect interface...used to interact in-session with caller
	public interface SaveProspectComplete {
		
		void onSaveComplete(boolean success);
	}
}
