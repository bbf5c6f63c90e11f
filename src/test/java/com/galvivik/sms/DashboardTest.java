/*
 * Checks what follows a login: the school's lookup tables synced into the local database, a
 * failing endpoint reported, broadcast receivers released, the tiles, the four-hour sync wait with
 * its refresh, logging out and a refused key. count runs a single-value query on the local
 * database, so each test compares stored rows after a sync.
 */
package com.galvivik.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;

import com.galvivik.sms.activities.AppointmentFormActivity;
import com.galvivik.sms.activities.AssignRanksModuleActivity;
import com.galvivik.sms.activities.AttendanceModuleActivity;
import com.galvivik.sms.activities.CalendarModuleActivity;
import com.galvivik.sms.activities.DashboardActivity;
import com.galvivik.sms.activities.MainActivity;
import com.galvivik.sms.activities.PersonModuleActivity;
import com.galvivik.sms.activities.ProspectFormActivity;
import com.galvivik.sms.activities.SelectPersonActivity;
import com.galvivik.sms.database.DatabaseManager;
import com.galvivik.sms.database.XrefDAO;
import com.galvivik.sms.utils.Remoting;
import com.galvivik.sms.utils.Session;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DashboardTest extends AppTest {

	/**
	 * Reads the first column of the first row and closes the cursor; the query must return at
	 * least one row. It returns counts, and at the School_Class_ID check it returns a stored id
	 * instead.
	 */
	static int count(String sql) {
		Cursor c = DatabaseManager.getInstance().getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void openingSyncsTheSchoolsTables() throws Exception {
		logIn();
		assertEquals(3, count("select count(*) from Programs"));
		assertEquals(3, count("select count(*) from ReferalSources"));
		assertEquals(2, count("select count(*) from Classes"));
		assertEquals(2, count("select count(*) from Teams"));
		assertEquals(2, count("select count(*) from Styles"));
		assertEquals(4, count("select count(*) from Stu_Program_Xref"));
		assertEquals(2, count("select count(*) from Stu_Team_Xref"));
		assertEquals(1, count("select School_Class_ID from Stu_Class_Xref where Student_ID = 11"));
		// a payload without its rows leaves the stored ones
		new XrefDAO().insertTeamXrefs(new JSONObject("{\"COLUMNS\":[\"STUDENT_ID\",\"TEAM_ID\"]}"));
		// A team payload with COLUMNS but no DATA leaves the two stored team rows in place.
		assertEquals(2, count("select count(*) from Stu_Team_Xref"));
	}

	/**
	 * With only programs.cfm failing, a toast is shown and Programs stays empty, while the other
	 * tables still sync.
	 */
	@Test
	public void serverErrorPageIsReported() {
		sStandIn.failing = "programs.cfm";
		logIn();
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("select count(*) from Programs"));
		assertEquals(3, count("select count(*) from ReferalSources"));
	}

	/**
	 * Login and then each screen are opened and destroyed. Afterwards LocalBroadcastManager's
	 * private receiver map, read through reflection, must be empty. resetApp replaced that
	 * manager, so only this test's receivers could be left.
	 */
	@Test
	public void closedScreensStopListening() {
		ActivityController<MainActivity> login = Robolectric.buildActivity(MainActivity.class).setup();
		type(login.get(), R.id.txt_username, "amorgan");
		type(login.get(), R.id.txt_password, "black-belt");
		tap(login.get(), R.id.btn_Login);
		login.destroy();
		for (Class<? extends Activity> screen : List.of(CalendarModuleActivity.class, AttendanceModuleActivity.class, AssignRanksModuleActivity.class,
				PersonModuleActivity.class, SelectPersonActivity.class, AppointmentFormActivity.class, ProspectFormActivity.class)) {
			Robolectric.buildActivity(screen).setup().destroy();
			idle();
		}
		Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(login.get()), "mReceivers");
		assertEquals(Map.of(), receivers);
	}

	/**
	 * Tile positions 0 to 3 each start a different module, in this order.
	 */
	@Test
	public void tilesOpenTheModules() {
		DashboardActivity dashboard = logIn();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridView);
		Class<?>[] modules = { CalendarModuleActivity.class, AttendanceModuleActivity.class, AssignRanksModuleActivity.class, PersonModuleActivity.class };
		for (int i = 0; i < modules.length; i++) {
			tapItem(grid, i);
			assertEquals(modules[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * A second dashboard opened right after login does not fetch the added program, so the count
	 * stays 3. Refresh data starts a new dashboard that syncs, and the count becomes 4.
	 */
	@Test
	public void syncWaitsFourHoursUnlessDataIsRefreshed() {
		DashboardActivity dashboard = logIn();
		sStandIn.programs.add(new Object[] { 4, "Weapons", "Weapons Kata" });
		Robolectric.buildActivity(DashboardActivity.class).setup();
		idle();
		assertEquals(3, count("select count(*) from Programs"));

		menu(dashboard, R.id.action_refreshdata);
		next(dashboard, DashboardActivity.class);
		assertEquals(4, count("select count(*) from Programs"));
	}

	/**
	 * Logging out clears the session, opens a login screen that stays open and leaves API_KEY
	 * empty in the default preferences.
	 */
	@Test
	public void logOutClearsTheSessionAndCredentials() {
		DashboardActivity dashboard = logIn();
		menu(dashboard, R.id.action_logout);
		assertNull(Session.LOGIN_RESPONSE);
		MainActivity login = next(dashboard, MainActivity.class);
		assertFalse(login.isFinishing());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("API_KEY", ""));
	}

	/**
	 * Reseeding sStandIn after login makes the person module's request be refused. The app then
	 * shows Remoting.INVALID_CREDENTIALS and clears the session.
	 */
	@Test
	public void refusedCredentialsLogOut() {
		DashboardActivity dashboard = logIn();
		sStandIn.seed();
		Robolectric.buildActivity(PersonModuleActivity.class).setup();
		idle();
		assertEquals(Remoting.INVALID_CREDENTIALS, ShadowToast.getTextOfLatestToast());
		assertNull(Session.LOGIN_RESPONSE);
	}
}
