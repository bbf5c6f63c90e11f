/*
 * Handles the shared options-menu items: opening the appointment or prospect form, forcing a data
 * refresh, and logging out. It returns false for any other item, so the caller can fall back to
 * default handling.
 */
package com.galvivik.sms.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.galvivik.sms.R;
import com.galvivik.sms.activities.AppointmentFormActivity;
import com.galvivik.sms.activities.DashboardActivity;
import com.galvivik.sms.activities.ProspectFormActivity;

public class MenuHelper {
	
	public static boolean onOptionSelected(MenuItem item, Context context)
	{
		boolean retVal = true;
		SharedPreferences prefs = null;
		SharedPreferences.Editor edit = null;
		
		switch (item.getItemId())
		{	
			case R.id.action_newappointment:
				Intent intent = new Intent(context, AppointmentFormActivity.class);
				context.startActivity(intent);
				break;
				
			case R.id.action_newprospect:
				Intent i = new Intent(context, ProspectFormActivity.class);			
				context.startActivity(i);
				break;
			
			case R.id.action_refreshdata:
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
				edit = prefs.edit();
				
				// Sets the four Last_Sync_ values to 0; commit writes them synchronously, before
				// the dashboard is started.
				edit.putLong("Last_Sync_Persons", 0);
				edit.putLong("Last_Sync_SemiStaticData", 0);
				edit.putLong("Last_Sync_Xrefs", 0);
				edit.putLong("Last_Sync_RankSummaries", 0);
				
				edit.commit();
				
				Intent intent2 = new Intent(context, DashboardActivity.class);
				// CLEAR_TOP finishes activities above an existing DashboardActivity; NEW_TASK lets
				// a non-activity Context start it.
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent2);
				
				break;
			
			case R.id.action_logout:
				Session.logOut(context);
				
				break;
				
			default:
				retVal = false;
		}
		
		return retVal;
	}
}
