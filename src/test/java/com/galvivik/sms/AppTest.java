package com.galvivik.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.galvivik.sms.activities.DashboardActivity;
import com.galvivik.sms.activities.MainActivity;
import com.galvivik.sms.asynctasks.SyncCalendarTask;
import com.galvivik.sms.database.DatabaseManager;
import com.galvivik.sms.utils.Remoting;
import com.galvivik.sms.utils.Session;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import salesportal.SalesPortalStandIn;

/**
 * Runs the app as its host does, against the SalesPortal stand-in started in this process. The
 * app's background tasks run in place, so that each step has finished once the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final SalesPortalStandIn sStandIn = new SalesPortalStandIn();

	static {
		try {
			sStandIn.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("salesportal.url", sStandIn.url());
	}

	@Before
	public void resetApp() {
		sStandIn.seed();
		// the app's statics outlive a test; a new process starts without them
		Session.LOGIN_RESPONSE = null;
		Remoting.voidCredentials();
		ReflectionHelpers.setStaticField(DatabaseManager.class, "mInstance", null);
		// its receivers would be the last test's screens
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		SyncCalendarTask.LAST_START_DATE = null;
		SyncCalendarTask.LAST_END_DATE = null;
		SyncCalendarTask.ORGANIZER_ID = 0;
		SyncCalendarTask.LAST_SYNC = 0;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs what the main looper holds, the next frames' layout included. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Opens the activity that the last one started, after checking that it is the expected one. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return a;
	}

	static MainActivity launch() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return a;
	}

	/** Logs in from the launcher, as amorgan, and opens the dashboard that follows. */
	static DashboardActivity logIn() {
		MainActivity login = launch();
		type(login, R.id.txt_username, "amorgan");
		type(login, R.id.txt_password, "black-belt");
		tap(login, R.id.btn_Login);
		return next(login, DashboardActivity.class);
	}

	static void select(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	/** Opens an item of the options menu, as a tap on it does. */
	static void menu(Activity a, int id) {
		assertTrue(shadowOf(a).getOptionsMenu().performIdentifierAction(id, 0));
		idle();
	}

	/** Taps the item at a position of a list or grid. */
	static void tapItem(android.widget.AbsListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 1000, 4000);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle();
	}
}
