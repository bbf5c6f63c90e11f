package com.galvivik.sms.activities;

import android.content.Intent;
import android.os.Bundle;

import com.galvivik.sms.R;
import com.galvivik.sms.fragments.CalendarFormFragment;
import com.galvivik.sms.fragments.PersonFormFragment;
import com.galvivik.sms.fragments.PersonListFragment;

public class CalendarItemFormActivity extends AbstractFragmentActivity implements PersonListFragment.OnPersonSelectedListener {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendaritem_form_wrapper);
        // Runs only on first creation, so the parameters are not pushed again on a restore.
        if (savedInstanceState==null) {
        	//access the fragment, pass it the arguments, and have it display it's stuff
        	CalendarFormFragment frag = (CalendarFormFragment)getSupportFragmentManager().findFragmentById(R.id.calendarFormWrapper_formFragment);
        	Bundle ex = getIntent().getExtras();
        	// Expects the UID and Recurrence_ID extras put by CalendarModuleActivity. An intent
        	// with no extras throws here.
        	frag.setParams(ex.getString("UID"), ex.getString("Recurrence_ID"));
        }
    }
	
	@Override
	public void OnPersonSelected(int person_id) {
		//we know we need to launch a PersonFormActivity here, check
		//and see if it's appropriate to get a handle to a PersonFormFragment
		PersonFormFragment fragment = (PersonFormFragment)
		getSupportFragmentManager().findFragmentById(R.id.personmodule_detailFragment);
		// Looks up the person module's detail id. When this layout lacks that pane, a separate
		// PersonFormActivity opens instead.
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
