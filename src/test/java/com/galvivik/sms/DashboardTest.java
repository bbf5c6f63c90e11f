package com.galvivik.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.galvivik.sms.activities.AssignRanksModuleActivity;
import com.galvivik.sms.activities.AttendanceModuleActivity;
import com.galvivik.sms.activities.CalendarModuleActivity;
import com.galvivik.sms.activities.DashboardActivity;
import com.galvivik.sms.activities.MainActivity;
import com.galvivik.sms.activities.PersonModuleActivity;
import com.galvivik.sms.database.DatabaseManager;
import com.galvivik.sms.utils.Remoting;
import com.galvivik.sms.utils.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTest {

	static int count(String sql) {
		Cursor c = DatabaseManager.getInstance().getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void openingSyncsTheSchoolsTables() {
		logIn();
		assertEquals(3, count("select count(*) from Programs"));
		assertEquals(3, count("select count(*) from ReferalSources"));
		assertEquals(2, count("select count(*) from Classes"));
		assertEquals(2, count("select count(*) from Teams"));
		assertEquals(2, count("select count(*) from Styles"));
		assertEquals(4, count("select count(*) from Stu_Program_Xref"));
		assertEquals(2, count("select count(*) from Stu_Team_Xref"));
		assertEquals(1, count("select School_Class_ID from Stu_Class_Xref where Student_ID = 11"));
	}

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

	@Test
	public void logOutClearsTheSessionAndCredentials() {
		DashboardActivity dashboard = logIn();
		menu(dashboard, R.id.action_logout);
		assertNull(Session.LOGIN_RESPONSE);
		MainActivity login = next(dashboard, MainActivity.class);
		assertFalse(login.isFinishing());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("API_KEY", ""));
	}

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
