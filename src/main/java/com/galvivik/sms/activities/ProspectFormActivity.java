/*
 * Hosts the prospect form fragment from its wrapper layout and acts as its listener: a completed
 * save and a cancel both simply finish the activity, so the user goes back to the previous screen
 * either way.
 */
package com.galvivik.sms.activities;

import android.os.Bundle;

import com.galvivik.sms.R;
import com.galvivik.sms.fragments.ProspectFormFragment;

public class ProspectFormActivity extends AbstractFragmentActivity implements ProspectFormFragment.FormListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.prospect_form_wrapper);

	}

	// *******************************************************************
	// FormListener
	// *******************************************************************
	@Override
	public void onSaveComplete() {
		finish();
	}

	// *******************************************************************
	// FormListener
	// *******************************************************************
	@Override
	public void onCancel() {
		finish();
	}
	
}
