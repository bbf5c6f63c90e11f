/*
 * Runs the login screen. A button tap reads both fields and, if neither is empty, starts a
 * background login task with a progress dialog; otherwise a toast asks for both. The result
 * arrives as a local LoginTaskComplete broadcast, and on success the receiver opens the dashboard
 * and finishes this activity. onResume skips the form when the session already holds a login
 * response.
 */
package com.galvivik.sms.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galvivik.sms.R;
import com.galvivik.sms.asynctasks.LoginTask;
import com.galvivik.sms.utils.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends AbstractActivity {
	
	private Button _loginButton;
	
	private ProgressDialog mProgress;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears results while this
	 * activity exists; a missing loginResult extra counts as failure.
	 */
	BroadcastReceiver mReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			boolean loginResult = intent.getBooleanExtra("loginResult", false);
			
			if (loginResult==true) {
				loadDashboard();
				//remove this activity, don't want the back button to work on it
				finish();
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        LocalBroadcastManager.getInstance(this).registerReceiver(mReciever,
        		new IntentFilter("LoginTaskComplete"));
        
        _loginButton = (Button) findViewById(R.id.btn_Login);

        _loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					doLogin();
			}
		});
    }
    
    @Override
    protected void onResume() {

    	//set the global flag to indicate that we're the main activity
    	isMainActivity=true;

    	super.onResume();

        // check to see if we have a session logged in
  		if (Session.LOGIN_RESPONSE!=null) {
        	// already logged in, so autojump forward
        	loadDashboard();
        	//remove this activity, don't want the back button to work on it
        	finish();
        }
    }	
    
	@Override
	public void onDestroy() {

		if (mProgress!=null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		mProgress = null;
		// Unregistering here pairs with the registration in onCreate so the receiver holds no
		// reference past destruction.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReciever);
		
		super.onDestroy();
	}
    
    private void doLogin() {

		// Capacity 2 matches the two parameters added below; the list is only filled when both
		// fields have text.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		EditText username = (EditText) findViewById(R.id.txt_username);
		EditText password = (EditText) findViewById(R.id.txt_password);
		
		Log.d("amsonline", username.getText().toString());

		// The text is not trimmed, so a field holding only spaces still counts as filled.
		if (!username.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
			// Set up parameters for login
			nameValuePair.add(new BasicNameValuePair("userName", username.getText().toString()));
			nameValuePair.add(new BasicNameValuePair("password", password.getText().toString()));

			//launch the login
			mProgress = new ProgressDialog(this);
			// The task gets the application context and this dialog; its outcome comes later
			// through the LoginTaskComplete broadcast, not as a return value here, and the dialog
			// field lets onDestroy dismiss it.
			new LoginTask(getApplicationContext(),mProgress).execute(nameValuePair);
		
		} else {
			Toast.makeText(this, "Please enter a username and password", Toast.LENGTH_LONG).show();
		}
    }

	public void loadDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
    }
}
