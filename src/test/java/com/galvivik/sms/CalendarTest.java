/*
 * Exercises the calendar list, the appointment detail screen and the new-appointment form from a
 * logged-in dashboard, and tests CalendarItemDAO and AppointmentFormFragment's checks directly.
 * Appointments come from three sources: the data seeded into sStandIn, entries that addAppointment
 * appends to sStandIn.appointments after login, and JSON built by calendarJson and handed to the
 * DAO. Spinners and lists hold Cursors, so the helpers read values by column name, such as
 * "Full_Name" and "Title".
 */
package com.galvivik.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvivik.sms.activities.AppointmentFormActivity;
import com.galvivik.sms.activities.CalendarItemFormActivity;
import com.galvivik.sms.activities.CalendarModuleActivity;
import com.galvivik.sms.activities.DashboardActivity;
import com.galvivik.sms.activities.SelectPersonActivity;
import com.galvivik.sms.database.CalendarItemDAO;
import com.galvivik.sms.fragments.AppointmentFormFragment;
import com.galvivik.sms.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import salesportal.SalesPortalStandIn;

public class CalendarTest extends AppTest {

	/**
	 * Position 0 of the dashboard grid opens the calendar module.
	 */
	static CalendarModuleActivity openCalendar(DashboardActivity dashboard) {
		tapItem((GridView) dashboard.findViewById(R.id.gridView), 0);
		return next(dashboard, CalendarModuleActivity.class);
	}

	static List<String> titles(CalendarModuleActivity calendar) {
		return PeopleTest.names((ListView) calendar.findViewById(R.id.calendar_listview), "Title");
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The spinner's selected item is a Cursor already moved to the chosen row, so the name is read
	 * from its Full_Name column.
	 */
	static String selectedName(android.app.Activity a, int spinnerId) {
		Cursor selected = (Cursor) ((Spinner) a.findViewById(spinnerId)).getSelectedItem();
		return selected.getString(selected.getColumnIndex("Full_Name"));
	}

	/**
	 * Sends down, move and up events 10 ms apart along y = 100, all sharing one down time, then
	 * idles so the week change is shown. A drag with fromX below toX runs left to right and goes
	 * back one week; the reverse goes forward.
	 */
	static void swipe(ListView list, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
		idle();
	}

	/**
	 * The span runs from today to seven days later, written as "MM/dd/yyyy-MM/dd/yyyy", and the
	 * staff spinner starts on the logged-in member. Position 0 lists every staff member's items,
	 * and position 1 lists a single member's.
	 */
	@Test
	public void weekOfTheLoggedInStaffMember() {
		CalendarModuleActivity calendar = openCalendar(logIn());
		Date now = new Date();
		assertEquals(DateUtils.formatDate(now, "MM/dd/yyyy") + "-" + DateUtils.formatDate(DateUtils.DateAdd(Calendar.DAY_OF_MONTH, 7, now), "MM/dd/yyyy"),
				text(calendar, R.id.calendarlist_textview_datespan));
		assertEquals("Morgan, Alice", selectedName(calendar, R.id.calendarlist_spinner_staff));
		assertEquals(List.of("Intro lesson", "Belt test"), titles(calendar));

		// The first cursor is held from before the staff change. After the query runs again it
		// must be closed, which shows that the adapter closes the cursor it replaces.
		Cursor shown = (Cursor) ((ListView) calendar.findViewById(R.id.calendar_listview)).getAdapter().getItem(0);
		select(calendar, R.id.calendarlist_spinner_staff, 0); // --All Staff--
		assertEquals(List.of("Intro lesson", "Belt test", "Parent meeting", "Trial class"), titles(calendar));
		assertTrue(shown.isClosed());
		select(calendar, R.id.calendarlist_spinner_staff, 1); // Carter, Ben
		assertEquals(List.of("Parent meeting", "Trial class"), titles(calendar));
	}

	@Test
	public void weeksMoveAndSyncAgainOutsideTheSyncedRange() {
		// Weeks start today plus 7 × n days. The next week shows only the seeded item, because the
		// day-10 addition falls in the range already synced and no sync runs. Ten forward swipes
		// reach days 70 to 77, which take in day 72 and lie outside that range, so a new sync
		// brings "Far away" in.
		CalendarModuleActivity calendar = openCalendar(logIn());
		// both come after the calendar synced two months either side of today
		addAppointment("Late add", 10);
		addAppointment("Far away", 72);

		tap(calendar, R.id.calendarlist_button_next);
		assertEquals(List.of("Team practice"), titles(calendar));
		swipe((ListView) calendar.findViewById(R.id.calendar_listview), 100, 500); // left to right: back
		assertEquals(List.of("Intro lesson", "Belt test"), titles(calendar));
		for (int week = 0; week < 10; week++)
			swipe((ListView) calendar.findViewById(R.id.calendar_listview), 500, 100);
		assertEquals(List.of("Far away"), titles(calendar));
	}

	@Test
	public void detailsSendTheFlagsAndOpenAttendees() {
		CalendarModuleActivity calendar = openCalendar(logIn());
		// Row 1 is the second item of the current week, and its detail screen shows the stored
		// title, organizer and description.
		tapItem((ListView) calendar.findViewById(R.id.calendar_listview), 1);
		CalendarItemFormActivity details = next(calendar, CalendarItemFormActivity.class);
		assertEquals("Belt test", text(details, R.id.calendarForm_tv_title));
		assertEquals("Alice Morgan", text(details, R.id.calendarForm_tv_organizer));
		assertEquals("Yellow belt test", text(details, R.id.calendarForm_tv_description));
		assertFalse(((CheckBox) details.findViewById(R.id.calendarForm_cb_confirmed)).isChecked());

		// A tap on the checkbox posts at once: the server copy gets confirmed = 1 with showed left
		// at 0, and the local record, keyed by UID and recurrence id "1", is updated too.
		tap(details, R.id.calendarForm_cb_confirmed);
		assertEquals(1, sStandIn.appointments.get(1).confirmed);
		assertEquals(0, sStandIn.appointments.get(1).showed);
		assertEquals(1, new CalendarItemDAO().getRecord("APT-2", "1").getConfirmed());

		ListView attendees = (ListView) details.findViewById(R.id.calendarForm_list_attendees);
		assertEquals(List.of("Diaz, Chloe", "Evans, Daniel"), PeopleTest.names(attendees, "Full_Name"));
		// A tap on the second attendee starts an activity whose Person_ID extra is that attendee's
		// id, 4.
		tapItem(attendees, 1);
		assertEquals(4, shadowOf(details).getNextStartedActivity().getIntExtra("Person_ID", 0));
	}

	/** Picks a person in SelectPersonActivity, as the form's "Add attendee" opens it, and hands the pick back. */
	static void addAttendee(AppointmentFormActivity form, String name) {
		// The activity is built from the same intent the form started for a result, so
		// receiveResult matches that request. Position 5 of the type spinner shows students.
		// Typing the name runs the query again, and the closed check shows that the old cursor was
		// released. A tap on the only remaining row, row 0, finishes with the pick as the result.
		tap(form, R.id.appointmentForm_btn_addAttendee);
		android.content.Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		SelectPersonActivity select = org.robolectric.Robolectric.buildActivity(SelectPersonActivity.class, request).setup().get();
		idle();
		select(select, R.id.personlist_spinner_persontype, 5); // Student
		Cursor shown = (Cursor) ((ListView) select.findViewById(R.id.list_view)).getAdapter().getItem(0);
		type(select, R.id.personfilter_et_name, name);
		assertTrue(shown.isClosed());
		tapItem((ListView) select.findViewById(R.id.list_view), 0);
		assertTrue(select.isFinishing());
		shadowOf(form).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		idle();
	}

	/**
	 * Save checks the fields in order: the start date first, then the time range, each refusal
	 * shown as a toast. The date is set five days ahead through the picker's positive button, and
	 * times read back in 12-hour form with a leading zero.
	 */
	@Test
	public void newAppointmentIsCheckedSavedAndShown() {
		DashboardActivity dashboard = logIn();
		CalendarModuleActivity calendar = openCalendar(dashboard);
		menu(calendar, R.id.action_newappointment);
		AppointmentFormActivity form = next(calendar, AppointmentFormActivity.class);
		assertEquals("Morgan, Alice", selectedName(form, R.id.appointmentForm_spn_organizer));

		tap(form, R.id.appointmentForm_btn_save);
		assertEquals("Please enter a valid Start Date", ShadowToast.getTextOfLatestToast());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 5);
		tap(form, R.id.appointmentForm_et_startdate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(DateUtils.formatDate(day.getTime(), "MM/dd/yyyy"), text(form, R.id.appointmentForm_et_startdate));
		tap(form, R.id.appointmentForm_btn_save);
		assertEquals("Please enter a valid Time range", ShadowToast.getTextOfLatestToast());
		// Each entry holds a field id, an hour and a minute, and is entered through that field's
		// time picker.
		int[][] times = { { R.id.appointmentForm_et_starttime, 9, 30 }, { R.id.appointmentForm_et_endtime, 10, 15 } };
		for (int[] t : times) {
			tap(form, t[0]);
			TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
			time.updateTime(t[1], t[2]);
			time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals("09:30 AM", text(form, R.id.appointmentForm_et_starttime));
		type(form, R.id.appointmentForm_tv_title, "Sparring");
		select(form, R.id.appointmentForm_spn_organizer, 0); // Carter, Ben; the pick outlives the persons syncs below

		// Each name prefix leaves a single student as row 0. The attendee list shows the later
		// pick first, so its order is not the order of adding. A long press on row 0 removes that
		// attendee.
		addAttendee(form, "Fel");
		addAttendee(form, "Chl");
		ListView attendees = (ListView) form.findViewById(R.id.appointmentForm_list_attendees);
		assertEquals(List.of("Diaz, Chloe", "Garcia, Felix"), PeopleTest.names(attendees, "Full_Name"));
		attendees.getOnItemLongClickListener().onItemLongClick(attendees, null, 0, 0);
		assertEquals(List.of("Garcia, Felix"), PeopleTest.names(attendees, "Full_Name"));

		// Saving finishes the form. The newest server appointment holds the typed title, organizer
		// id 2 for the staff member at form position 0, and the remaining attendee's id, 6. On the
		// still open calendar that same member sits at position 1, after the all-staff entry.
		tap(form, R.id.appointmentForm_btn_save);
		assertTrue(form.isFinishing());
		SalesPortalStandIn.Appointment saved = sStandIn.appointments.get(sStandIn.appointments.size() - 1);
		assertEquals("Sparring", saved.title);
		assertEquals(2, saved.organizer);
		assertEquals(List.of(6), saved.attendees);
		select(calendar, R.id.calendarlist_spinner_staff, 1); // Carter, Ben
		assertTrue(titles(calendar).contains("Sparring"));
	}

	/**
	 * The form opened from the dashboard's menu also starts with the logged-in member as
	 * organizer.
	 */
	@Test
	public void organizerStartsOnTheLoggedInStaffMemberFromTheDashboardToo() {
		DashboardActivity dashboard = logIn();
		menu(dashboard, R.id.action_newappointment);
		AppointmentFormActivity form = next(dashboard, AppointmentFormActivity.class);
		assertEquals("Morgan, Alice", selectedName(form, R.id.appointmentForm_spn_organizer));
	}

	/**
	 * The fragment is created without being attached, since the checks use only their argument.
	 * Dates must be MM/dd/yyyy, with or without slashes, and a real day: 02/29/2024 passes and
	 * 04/31 fails. Single-digit parts, two-digit years and the empty string fail. Times need an
	 * hour from 1 to 12, two-digit minutes and AM or PM in either case, with the space optional.
	 */
	@Test
	public void dateAndTimeChecks() {
		AppointmentFormFragment form = new AppointmentFormFragment();
		for (String good : new String[] { "12/31/2024", "12312024", "02/29/2024", "04/30/2025" })
			assertTrue(good, form.checkDate(good));
		for (String bad : new String[] { "13/01/2024", "04/31/2024", "02/30/2024", "1/5/2024", "12/31/24", "" })
			assertFalse(bad, form.checkDate(bad));
		for (String good : new String[] { "9:05 pm", "09:05PM", "12:00 AM" })
			assertTrue(good, form.checkTime(good));
		for (String bad : new String[] { "13:00 PM", "9:5 AM", "09:05", "00:30 AM" })
			assertFalse(bad, form.checkTime(bad));
	}

	/**
	 * Builds a payload in which Appointments and Attendees are COLUMNS/DATA tables. It has one
	 * appointment with recurrence id "1", equal start and end, and title "T " plus the uid, and
	 * one attendee row per id. For example, ("A", s, 0, 1) gives the attendee row ["A","1",1]. The
	 * confirmed value is inserted as raw JSON, so "\"\"" yields an empty string.
	 */
	static String calendarJson(String uid, String start, Object confirmed, int... attendees) {
		StringBuilder people = new StringBuilder();
		for (int a : attendees) people.append(people.length() > 0 ? "," : "").append("[\"" + uid + "\",\"1\"," + a + "]");
		return "{\"Appointments\":{\"COLUMNS\":[\"UID\",\"RECURRENCE_ID\",\"DATE_START\",\"DATE_END\",\"TITLE\",\"CONFIRMED\"],"
				+ "\"DATA\":[[\"" + uid + "\",\"1\",\"" + start + "\",\"" + start + "\",\"T " + uid + "\"," + confirmed + "]]},"
				+ "\"Attendees\":{\"COLUMNS\":[\"UID\",\"RECURRENCE_ID\",\"PERSON_ID\"],\"DATA\":[" + people + "]}}";
	}

	/**
	 * insert returns false for a payload that has no appointment rows. getAll keeps items whose
	 * start lies within the given range, both ends included: at 09:01 the start excludes A, which
	 * begins at 09:00.
	 */
	@Test
	public void storedItemsByRangeAndUpdate() throws Exception {
		com.galvivik.sms.database.DatabaseManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		CalendarItemDAO dao = new CalendarItemDAO();
		assertTrue(dao.insert(calendarJson("A", "March, 10 2025 09:00", 0, 1), true));
		assertTrue(dao.insert(calendarJson("B", "March, 17 2025 09:00", 0), false));
		assertFalse(dao.insert("{\"Appointments\":{}}", true));
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm");
		// both ends are in the range
		assertEquals(List.of("T A", "T B"), PersonDaoTest.column(dao.getAll(f.parse("03/10/2025 09:00"), f.parse("03/17/2025 09:00")), "Title"));
		assertEquals(List.of("T B"), PersonDaoTest.column(dao.getAll(f.parse("03/10/2025 09:01"), f.parse("03/20/2025 00:00")), "Title"));

		// update replaces the A record: confirmed becomes 1 and its attendee rows become 1 and 2.
		// B has no attendees, so the table holds two rows, and B keeps confirmed = 0.
		assertTrue(dao.update(calendarJson("A", "March, 10 2025 09:00", 1, 1, 2), "A", "1"));
		assertEquals(1, dao.getRecord("A", "1").getConfirmed());
		assertEquals(2, new com.galvivik.sms.database.AttendeeDAO().getAll().getCount());
		assertEquals(0, dao.getRecord("B", "1").getConfirmed());
		assertEquals(2, dao.getAll().getCount());
		// an attendee that the server no longer lists is gone
		assertTrue(dao.update(calendarJson("A", "March, 10 2025 09:00", 1, 2), "A", "1"));
		// A now lists attendee 2 only, and the stored row for attendee 1 is removed.
		assertEquals(1, new com.galvivik.sms.database.AttendeeDAO().getAll().getCount());

		// the server's English month names, on a device in another language; a flag without a number
		Locale device = Locale.getDefault();
		// The default locale is switched to German so the English month name must still parse. The
		// finally block restores the default so later tests format dates as before.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertTrue(dao.insert(calendarJson("C", "January, 02 2026 09:00", "\"\""), false));
		} finally {
			Locale.setDefault(device);
		}
		assertTrue(dao.insert(calendarJson("D", "December, 30 2025 09:00", 0), false));
		// by date, not by the text shown
		assertEquals(List.of("T D", "T C"), PersonDaoTest.column(dao.getAll(f.parse("12/01/2025 00:00"), f.parse("01/31/2026 00:00")), "Title"));

		// a date that does not parse fails the import, and leaves no transaction open
		assertThrows(NullPointerException.class, () -> dao.insert(calendarJson("E", "", 0), false));
		assertFalse(com.galvivik.sms.database.DatabaseManager.getInstance().getWritableDatabase().inTransaction());
	}

	/**
	 * The uid "X-" plus the day offset keeps each added item distinct. Organizer 1 lets the item
	 * appear under the calendar's starting staff filter, as the week test shows, and start and end
	 * are the same moment.
	 */
	static void addAppointment(String title, int inDays) {
		SalesPortalStandIn.Appointment a = new SalesPortalStandIn.Appointment();
		a.uid = "X-" + inDays;
		a.title = title;
		a.description = "";
		a.organizer = 1;
		a.start = DateUtils.DateAdd(Calendar.DAY_OF_MONTH, inDays, new Date());
		a.end = a.start;
		sStandIn.appointments.add(a);
	}
}
