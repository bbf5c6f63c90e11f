package com.galvivik.sms.utils;

import android.content.Context;
import android.content.Intent;

import com.galvivik.sms.activities.MainActivity;
import com.galvivik.sms.beans.LoginResponse;

public class Session {
	
	public static LoginResponse LOGIN_RESPONSE = null;
	
	/**
	 * Clears login state and the credentials, saved ones included, before starting MainActivity,
	 * so that no later start restores them; CLEAR_TOP finishes
	 * activities above it and NEW_TASK allows a non-activity Context.
	 */
	public static void logOut(Context context)
	{
		LOGIN_RESPONSE = null;
		Remoting.setCredentials("", "", context);
		
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
