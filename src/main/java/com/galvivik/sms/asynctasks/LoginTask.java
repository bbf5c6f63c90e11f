/*
 * Checks login parameters against the validate endpoint and parses the reply with Gson into the
 * shared Session.LOGIN_RESPONSE. When the reply is usable, it registers the API key and merchant
 * ID with Remoting for later calls. The caller passes one parameter list to execute, and a
 * progress dialog is shown meanwhile. A recorded failure ends in a toast; otherwise TASK_COMPLETE
 * is broadcast with a loginResult extra.
 */
package com.galvivik.sms.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.galvivik.sms.beans.LoginResponse;
import com.galvivik.sms.utils.Remoting;
import com.galvivik.sms.utils.Session;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

import org.apache.http.NameValuePair;

public class LoginTask extends AsyncTask<List<NameValuePair>, Void, Boolean>
{
	/**
	 * Broadcast action; the Intent carries a boolean extra named loginResult.
	 */
	public static final String TASK_COMPLETE = "LoginTaskComplete";
	private String mFailureMessage;
	private ProgressDialog mProgress;
	private Context mContext;
	
	public LoginTask(Context context, ProgressDialog progress) {
		
		mContext = context;
		mProgress = progress;
	}
	
	@Override
	public void onPreExecute()
	{
		mProgress.setMessage("Validating...");
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	@Override
	protected Boolean doInBackground(List<NameValuePair>... p)
	{
		String jsonString = null;
		
		try {
			
			// Only the first parameter list is used, so execute must be given at least one.
			jsonString = Remoting.callAPI("validate.cfm", mContext, p[0]);
		}catch(Exception e) {
			
			e.printStackTrace();
			mFailureMessage = e.getMessage();
			return false;
		}
		
		// serialize and validate loginResponse object
		try {
			
			Session.LOGIN_RESPONSE = new Gson().fromJson(jsonString, LoginResponse.class);
		}catch(JsonParseException e) {
			
			mFailureMessage = e.getMessage();
			return false;
		}
		// An empty body, API key or merchant ID counts as a failed login, and the session response
		// is cleared so no half-valid login remains.
		if(Session.LOGIN_RESPONSE == null || "".equals(Session.LOGIN_RESPONSE.getApi_key()) || "".equals(Session.LOGIN_RESPONSE.getMerchant_id())) {
			
			Session.LOGIN_RESPONSE = null;
			mFailureMessage = "Invalid username or password";
			return false;
		}else {
			
			// set api stuff for future calls to service
			Remoting.setCredentials(Session.LOGIN_RESPONSE.getApi_key(), Session.LOGIN_RESPONSE.getMerchant_id(), mContext);
		}
		
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		try {
			
			if(mProgress.isShowing()) mProgress.dismiss();
		}catch(Exception e) {
			
		}
		
		// The broadcast branch runs whenever no failure message was recorded, and the loginResult
		// extra lets receivers still check the outcome.
		if(mFailureMessage != null) {
			
			// show error
			Toast.makeText(mContext, mFailureMessage, Toast.LENGTH_LONG).show();
		}else {
			
			// notify listeners
			Intent returnIntent = new Intent(TASK_COMPLETE);
			returnIntent.putExtra("loginResult", result);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(returnIntent);
		}
		
		mContext = null;
		mProgress = null;
	}
}
