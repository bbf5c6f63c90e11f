package com.galvivik.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivik.sms.activities.DashboardActivity;
import com.galvivik.sms.activities.PersonFormActivity;
import com.galvivik.sms.activities.PersonModuleActivity;
import com.galvivik.sms.activities.ProspectFormActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import salesportal.SalesPortalStandIn;

public class PeopleTest extends AppTest {

	static List<String> names(ListView list, String column) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.database.Cursor c = (android.database.Cursor) list.getAdapter().getItem(i);
			names.add(c.getString(c.getColumnIndex(column)));
		}
		return names;
	}

	static PersonModuleActivity openPeople(DashboardActivity dashboard) {
		tapItem((android.widget.GridView) dashboard.findViewById(R.id.gridView), 3);
		return next(dashboard, PersonModuleActivity.class);
	}

	@Test
	public void peopleAreListedFilteredAndOpened() {
		PersonModuleActivity people = openPeople(logIn());
		ListView list = (ListView) people.findViewById(R.id.list_view);
		assertEquals(8, list.getAdapter().getCount());

		select(people, R.id.personlist_spinner_persontype, 5); // sorted by name: All, Buyer, Contact, Prospect, Staff, Student
		assertEquals(List.of("Diaz, Chloe", "Evans, Daniel", "Fischer, Emma", "Garcia, Felix"), names(list, "Full_Name"));
		Cursor shown = (Cursor) list.getAdapter().getItem(0);
		type(people, R.id.personfilter_et_name, "is");
		assertEquals(List.of("Fischer, Emma"), names(list, "Full_Name"));
		assertTrue(shown.isClosed());

		tapItem(list, 0);
		PersonFormActivity form = next(people, PersonFormActivity.class);
		assertEquals("Emma Fischer", ((TextView) form.findViewById(R.id.personform_edittext_fullname)).getText().toString());
		assertEquals("555-0113", ((TextView) form.findViewById(R.id.personform_edittext_phonehome)).getText().toString());
		assertEquals("5 Elm Street", ((TextView) form.findViewById(R.id.personform_edittext_address)).getText().toString());

		tap(form, R.id.personform_row_phonehome);
		Intent dial = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0113", dial.getDataString());
		tap(form, R.id.personform_row_address);
		assertEquals("geo:0,0?q=5 Elm Street Springfield, IL 62701", shadowOf(form).getNextStartedActivity().getData().toString());
		tap(form, R.id.personform_row_email);
		Intent mail = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "emma@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void newProspectIsSavedOnTheServerAndLocally() {
		DashboardActivity dashboard = logIn();
		menu(dashboard, R.id.action_newprospect);
		ProspectFormActivity form = next(dashboard, ProspectFormActivity.class);
		type(form, R.id.prospectform_edittext_firstname, "Ivy");
		type(form, R.id.prospectform_edittext_lastname, "Jones");
		type(form, R.id.prospectform_edittext_phonemobile, "555-0199");
		type(form, R.id.prospectform_edittext_email, "ivy@mail.example");
		select(form, R.id.prospectform_spin_program, 1);
		select(form, R.id.prospectform_spin_referal, 2);
		tap(form, R.id.prospectform_btn_save);
		assertTrue(form.isFinishing());

		SalesPortalStandIn.Person ivy = sStandIn.persons.get(sStandIn.persons.size() - 1);
		assertEquals("Jones", ivy.last);
		assertEquals(32, ivy.type);
		assertEquals("555-0199", ivy.phoneMobile);
		assertEquals("Adults", ivy.programInterested); // programs are sorted by name
		assertEquals("2", ivy.referralSource); // "Friend"; referrals are sorted by label
		PersonModuleActivity people = openPeople(dashboard);
		type(people, R.id.personfilter_et_name, "Ivy");
		ListView list = (ListView) people.findViewById(R.id.list_view);
		assertEquals(List.of(String.valueOf(ivy.id)), names(list, "Person_ID"));
	}

	@Test
	public void cancelClosesTheProspectForm() {
		DashboardActivity dashboard = logIn();
		menu(dashboard, R.id.action_newprospect);
		ProspectFormActivity form = next(dashboard, ProspectFormActivity.class);
		int before = sStandIn.persons.size();
		tap(form, R.id.prospectform_btn_cancel);
		assertTrue(form.isFinishing());
		assertEquals(before, sStandIn.persons.size());
	}
}
