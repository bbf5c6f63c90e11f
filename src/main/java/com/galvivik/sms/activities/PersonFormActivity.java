/*
 * Hosts a standalone person form: on first creation it passes the Person_ID extra, or 0 when
 * absent, to the form fragment in its layout.
 */
package com.galvivik.sms.activities;

import android.os.Bundle;

import com.galvivik.sms.R;
import com.galvivik.sms.fragments.PersonFormFragment;

public class PersonFormActivity extends AbstractFragmentActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_form_wrapper);
        // Only on first creation; after a restore the ID is not passed again.
        if (savedInstanceState==null) {
        	//access the fragment, pass it the arguments, and have it display it's stuff
        	PersonFormFragment frag = (PersonFormFragment)getSupportFragmentManager().findFragmentById(R.id.personformwrapper_formFragment);
        	frag.setPersonID(getIntent().getExtras().getInt("Person_ID", 0));
        }
    }
	
}
