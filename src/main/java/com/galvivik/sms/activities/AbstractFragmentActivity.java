package com.galvivik.sms.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.galvivik.sms.R;
import com.galvivik.sms.database.DatabaseManager;
import com.galvivik.sms.utils.MenuHelper;
import com.galvivik.sms.utils.Remoting;

/**
 * Base of every screen after the login screen. It opens the database that every DAO relies on
 * and restores the saved credentials, which are lost when the process restarts.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {

	/**
	 * True only on the login screen, which offers no options menu.
	 */
	protected boolean isMainActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatabaseManager.getInstance(this);
		Remoting.restoreCredentials(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isMainActivity) return false;
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuHelper.onOptionSelected(item, this) || super.onOptionsItemSelected(item);
	}
}
