/*
 * Serves as the home screen after login: a grid of images whose taps open the calendar,
 * attendance, rank assignment and person modules. On creation it starts two background sync tasks,
 * each given its own progress dialog, one for semi-static data and one for the mapping tables. The
 * dialogs are kept in fields so onDestroy can dismiss any still showing before the activity goes
 * away.
 */
package com.galvivik.sms.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galvivik.sms.R;
import com.galvivik.sms.adapters.DashboardImageAdapter;
import com.galvivik.sms.asynctasks.SyncSemiStaticDataTask;
import com.galvivik.sms.asynctasks.SyncXrefsTask;

public class DashboardActivity extends AbstractFragmentActivity {

	// progress dialog used to show when we launch async tasks to pull in
	// updated information from our service endpoint
	private ProgressDialog mProgressSemi;
	private ProgressDialog mProgressXref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		// Clears the inherited flag that MainActivity sets in onResume, marking this screen as not
		// the main activity.
		isMainActivity = false;

		GridView gridview = (GridView) findViewById(R.id.gridView);
		gridview.setAdapter(new DashboardImageAdapter(this));

		// kick off a task to grab the data for semi-static items
		mProgressSemi = new ProgressDialog(this);
		SyncSemiStaticDataTask syncTask = new SyncSemiStaticDataTask(getApplicationContext(), mProgressSemi);
		syncTask.execute();

		// kick off a task to grab the data for mapping tables (between tables)
		mProgressXref = new ProgressDialog(this);
		SyncXrefsTask syncXrefTask = new SyncXrefsTask(getApplicationContext(), mProgressXref);
		syncXrefTask.execute();

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
				// Any position outside 0 to 3 falls through the switch and does nothing.
				switch (position) {
				case 0: loadCalendar(); break;
				case 1: loadAttendance(); break;
				case 2: loadAssignRanks(); break;
				case 3: loadPersonList(); break;
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {

		// A dialog still showing when its activity is destroyed would leak its window, so any
		// visible one is dismissed first.
		if (mProgressSemi!=null && mProgressSemi.isShowing()) {
			mProgressSemi.dismiss();
		}
		mProgressSemi = null;

		if (mProgressXref!=null && mProgressXref.isShowing()) {
			mProgressXref.dismiss();
		}
		mProgressXref = null;
		
		super.onDestroy();
	}

	private void loadPersonList() {
		Intent intent = new Intent(this, PersonModuleActivity.class);
		startActivity(intent);
	}

	private void loadCalendar() {
		Intent intent = new Intent(this, CalendarModuleActivity.class);
		startActivity(intent);
	}

	private void loadAttendance() {
		Intent intent = new Intent(this, AttendanceModuleActivity.class);
		startActivity(intent);
	}
	
	private void loadAssignRanks() {
		Intent intent = new Intent(this, AssignRanksModuleActivity.class);
		startActivity(intent);
	}
}
