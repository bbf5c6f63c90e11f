package com.galvivik.sms.activities;

import android.content.Intent;
import android.os.Bundle;

import com.galvivik.sms.R;
import com.galvivik.sms.fragments.PersonFormFragment;
import com.galvivik.sms.fragments.PersonListFragment;

/**
 * Person master list. Details show in an embedded pane when the layout has one, and otherwise in
 * PersonFormActivity.
 */
public class PersonModuleActivity extends AbstractFragmentActivity implements
		PersonListFragment.OnPersonSelectedListener {
	
	private int mPersonID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_module);
		
		//read in the saved personID
		mPersonID = 0;	//default to this

		if (savedInstanceState!=null) {
			//read in the personID.  Will default to 0 if necessary.
			mPersonID = savedInstanceState.getInt("personID",mPersonID);
			// 0 means no person was selected. Only the detail pane is refilled; without it the form
			// the user left stays closed.
			if (mPersonID!=0 && getSupportFragmentManager().findFragmentById(R.id.personmodule_detailFragment) != null) {
				//if a person is specified, load it up
				OnPersonSelected(mPersonID);
			}
		}
	}
	
	//override this and use it to grab our default state variables
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the last selection so onCreate can replay it.
		outState.putInt("personID", mPersonID);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void OnPersonSelected(int person_id) {
		
		//save for state
		mPersonID = person_id;
		
		//we know we need to launch a PersonFormActivity here, check
		//and see if it's appropriate to get a handle to a PersonFormFragment
		PersonFormFragment fragment = (PersonFormFragment)
		getSupportFragmentManager().findFragmentById(R.id.personmodule_detailFragment);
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
