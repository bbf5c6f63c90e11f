package com.galvivik.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galvivik.sms.activities.DashboardActivity;
import com.galvivik.sms.activities.MainActivity;
import com.galvivik.sms.utils.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void logInOpensTheDashboardAndIsRemembered() {
		DashboardActivity dashboard = logIn();
		assertEquals("Alice Morgan", Session.LOGIN_RESPONSE.getStaff_name());
		assertEquals(1, Session.LOGIN_RESPONSE.getStaff_id());
		assertTrue(dashboard != null);
		// the login screen goes straight on once logged in
		MainActivity again = launch();
		assertTrue(again.isFinishing());
		assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPairShowsInvalidAndLeavesNoSession() {
		MainActivity login = launch();
		type(login, R.id.txt_username, "amorgan");
		type(login, R.id.txt_password, "white-belt");
		tap(login, R.id.btn_Login);
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		assertNull(Session.LOGIN_RESPONSE);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void serverErrorPageFailsTheLogin() {
		sStandIn.failing = "validate.cfm";
		MainActivity login = launch();
		type(login, R.id.txt_username, "amorgan");
		type(login, R.id.txt_password, "black-belt");
		tap(login, R.id.btn_Login);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertNull(Session.LOGIN_RESPONSE);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldAsksForBoth() {
		MainActivity login = launch();
		type(login, R.id.txt_username, "amorgan");
		tap(login, R.id.btn_Login);
		assertEquals("Please enter a username and password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
