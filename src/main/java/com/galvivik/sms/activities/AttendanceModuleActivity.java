/*
 * Opens the attendance module by inflating its layout after the base activity's own creation runs.
 */
package com.galvivik.sms.activities;

import android.os.Bundle;

import com.galvivik.sms.R;

public class AttendanceModuleActivity extends AbstractFragmentActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_module);
    }
	
}
