package com.galvivik.sms.activities;

import android.os.Bundle;

import com.galvivik.sms.R;

/**
 * Hosts the person picker; SelectPersonFragment finishes it with the chosen person as the result.
 */
public class SelectPersonActivity extends AbstractFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_person);
	}

}
