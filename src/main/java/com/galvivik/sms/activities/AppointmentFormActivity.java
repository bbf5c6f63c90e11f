/*
 * Shows the appointment form screen by inflating its wrapper layout once the base activity's own
 * creation has run.
 */
package com.galvivik.sms.activities;

import android.os.Bundle;

import com.galvivik.sms.R;

public class AppointmentFormActivity extends AbstractFragmentActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_form_wrapper);
    }
	
}
