package com.galvivik.sms.activities;

import android.content.Intent;
import android.os.Bundle;

import com.galvivik.sms.R;
import com.galvivik.sms.fragments.CalendarFormFragment;
import com.galvivik.sms.fragments.CalendarListFragment;
import com.galvivik.sms.fragments.PersonFormFragment;
import com.galvivik.sms.fragments.PersonListFragment;

/**
 * Master/detail calendar screen. A selection fills the detail panes when the layout embeds them,
 * and otherwise opens a separate activity.
 */
public class CalendarModuleActivity extends AbstractFragmentActivity implements
		CalendarListFragment.OnCalendarItemSelectedListener,
		PersonListFragment.OnPersonSelectedListener {
	
	//variables used for holding onto state information
	private String mUID;
	private String mRecurrenceID;
	private int mPersonID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_module);	
		
		//read in any saved variables (if any)
		if (savedInstanceState!=null) {
			mUID = savedInstanceState.getString("uid");
			mRecurrenceID = savedInstanceState.getString("recurrenceID");
			mPersonID = savedInstanceState.getInt("personID",0);
			
			// Replays the saved selection so the panes are refilled after a restore. Only an empty
			// recurrence ID blocks this; a null one still passes. Without the panes the forms
			// the user left stay closed.
			if (mUID!=null && !mUID.isEmpty() && !"".equals(mRecurrenceID)
					&& getSupportFragmentManager().findFragmentById(R.id.calendarmodule_calendarDetailFragment) != null) {
				// selecting the item clears mPersonID, so the saved one is kept aside
				int personID = mPersonID;
				//we need to push the item and repopulate that fragment
				OnCalendarItemSelected(mUID, mRecurrenceID);
				//if a person is also selected, need to populate that fragment too
				if (personID!=0) {
					OnPersonSelected(personID);
				}
			}
		}
	}
	
	//override this and use it to grab our default state variables
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in onCreate.
		outState.putString("uid", mUID);
		outState.putString("recurrenceID", mRecurrenceID);
		outState.putInt("personID",mPersonID);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void OnCalendarItemSelected(String UID, String recurrence_id) {
		mUID = UID;
		mRecurrenceID = recurrence_id;
		// Choosing a new calendar item drops any person selection, matching the person pane being
		// cleared below.
		mPersonID = 0;
		//is it appropriate to push a fragment into the current ui?
		CalendarFormFragment cFragment =
					(CalendarFormFragment) getSupportFragmentManager()
							.findFragmentById(R.id.calendarmodule_calendarDetailFragment);
		// The detail fragment is only found in layouts that embed it. Without it, the item opens
		// in CalendarItemFormActivity.
		if (cFragment != null && cFragment.isInLayout()) {
			//looks like it is, instruct the fragment to display the associated item
			cFragment.setParams(UID, recurrence_id);
			//clear out our person fragment
			PersonFormFragment pFragment =
					(PersonFormFragment) getSupportFragmentManager()
                    		.findFragmentById(R.id.calendarmodule_personDetailFragment);
			if (pFragment != null && pFragment.isInLayout()) {
				pFragment.clearForm();
			}
		} else {
			//launch an activity
			Intent intent = new Intent(
					this, CalendarItemFormActivity.class);
			// CalendarItemFormActivity reads both of these extras, so neither can be dropped.
			intent.putExtra("UID", UID);
			intent.putExtra("Recurrence_ID", recurrence_id);
			startActivity(intent);
		}
	}

	@Override
	public void OnPersonSelected(int person_id) {
		//keep track of the person to select
		mPersonID = person_id;
		
		//we know we need to launch a PersonFormActivity here, check
		//and see if it's appropriate to get a handle to a PersonFormFragment
		PersonFormFragment fragment = (PersonFormFragment)
		getSupportFragmentManager().findFragmentById(R.id.calendarmodule_personDetailFragment);
		if (fragment != null && fragment.isInLayout()) {
			//we got a handle on a fragment, instruct it to display this id.
			fragment.setPersonID(person_id);
		} else {
			//the person form is not currently displayed here in the master list, launch a form for it
			Intent intent = new Intent(this, PersonFormActivity.class);
			intent.putExtra("Person_ID", person_id);
			startActivity(intent);
		}
	}
}
