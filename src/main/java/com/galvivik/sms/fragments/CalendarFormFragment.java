/*
 * Shows one calendar appointment, loaded by UID and recurrence ID from the fragment arguments or a
 * later setParams call. It fills in the dates, organizer, title, description, three flag
 * checkboxes and the attendee list. Tapping an attendee passes its Person_ID to the host activity,
 * which onAttach requires to implement the person-selected listener. Clicking any checkbox sends
 * the current state of all three flags to UpdateAppointmentTask. The attendee cursor belongs to
 * the loaded item and is closed when another item replaces it or the fragment is destroyed.
 */
package com.galvivik.sms.fragments;

import android.app.Activity;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivik.sms.R;
import com.galvivik.sms.asynctasks.UpdateAppointmentTask;
import com.galvivik.sms.database.CalendarItemBean;
import com.galvivik.sms.database.CalendarItemDAO;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CalendarFormFragment extends Fragment {

	/**
	 * Null until a record loads; updateAppointment does nothing while it is null.
	 */
	private CalendarItemBean mCalendarItem;
	private View mView;
	private CalendarItemDAO mDAO = new CalendarItemDAO();
	private ListView mAttendeeList;
	private PersonListFragment.OnPersonSelectedListener personListener;
	static final int DATE_DIALOG_ID = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.calendaritem_form, container, false);

		// setParams writes into mView, so it must run after the inflate above.
		if (getArguments() != null) {
			setParams(getArguments().getString("UID"), getArguments()
					.getString("Recurrence_ID"));
		}

		// Looked up here as well, so the click listener is attached even when no arguments were
		// given.
		mAttendeeList = (ListView) mView
				.findViewById(R.id.calendarForm_list_attendees);
		mAttendeeList.setOnItemClickListener(mAttendeeClickListener);
		mView.findViewById(R.id.calendarForm_cb_confirmed)
				.setOnClickListener(mCheckboxClickListener);
		mView.findViewById(R.id.calendarForm_cb_showed).setOnClickListener(
				mCheckboxClickListener);
		mView.findViewById(R.id.calendarForm_cb_trial).setOnClickListener(
				mCheckboxClickListener);

		return mView;
	}

	AdapterView.OnItemClickListener mAttendeeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Get the cursor, positioned to the corresponding row in the result
			// set
			SQLiteCursor cursor = (SQLiteCursor) mAttendeeList
					.getItemAtPosition(position);

			// Get the value of the Person_ID column and
			// pass it on to the listener
			int person_id = cursor.getInt(cursor
					.getColumnIndex("Person_ID"));

			// personListener is set in onAttach, which runs before any view exists, so it is set
			// by the time a row can be tapped.
			personListener.OnPersonSelected(person_id);
		}
	};

	View.OnClickListener mCheckboxClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every checkbox click sends all three flags, not only the one that changed.
			updateAppointment();
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A failed cast is rethrown with a message naming the interface the activity lacks.
			this.personListener = (PersonListFragment.OnPersonSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet PersonListFragment.OnPersonSelectedListener");
		}
	}

	public void setParams(String UID, String recurrence_ID) {
		// the attendees of an item shown before are replaced, so their cursor is closed
		if (mCalendarItem != null)
			mCalendarItem.cAttendees.close();
		// When no record matches, mCalendarItem becomes null and the views keep what they showed
		// before.
		mCalendarItem = mDAO.getRecord(UID, recurrence_ID);
		if (mCalendarItem != null) {
			setTextView(R.id.calendarForm_tv_startdate,
					mCalendarItem.getDate_Start());
			setTextView(R.id.calendarForm_tv_enddate,
					mCalendarItem.getDate_End());
			setTextView(R.id.calendarForm_tv_organizer,
					mCalendarItem.getOrganizer());
			setTextView(R.id.calendarForm_tv_title, mCalendarItem.getTitle());
			setTextView(R.id.calendarForm_tv_description,
					mCalendarItem.getDescription());
			// Flags are stored as numbers; any positive value counts as checked.
			setCheckbox(R.id.calendarForm_cb_confirmed, mCalendarItem.getConfirmed() > 0);
			setCheckbox(R.id.calendarForm_cb_showed, mCalendarItem.getShowed() > 0);
			setCheckbox(R.id.calendarForm_cb_trial, mCalendarItem.getIs_Trial() > 0);

			String[] columns = new String[] { "Full_Name" };
			int[] to = new int[] { R.id.personrenderer_tv_name };
			// A new adapter for each item, bound to that item's attendee cursor and showing
			// Full_Name.
			SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(
					getActivity(), R.layout.person_renderer,
					mCalendarItem.cAttendees, columns, to, 0);
			mAttendeeList = (ListView) mView
					.findViewById(R.id.calendarForm_list_attendees);
			mAttendeeList.setAdapter(dataAdapter);
		}
	}

	private void setTextView(int viewID, String value) {
		TextView tv = (TextView) mView.findViewById(viewID);
		tv.setText(value);
	}
	private void setCheckbox(int viewID, boolean checked) {
		Checkable cb = (Checkable) mView.findViewById(viewID);
		cb.setChecked(checked);
	}

	@Override
	public void onDestroy() {
		if (mCalendarItem != null)
			mCalendarItem.cAttendees.close();
		super.onDestroy();
	}

	/**
	 * Turns a checkbox state into "1" or "0" for the request parameters.
	 */
	private String getCheckedValue(int viewID) {
		Checkable cb = (Checkable) mView.findViewById(viewID);
		return (cb.isChecked()?"1":"0");
	}

	private void updateAppointment() {
		if (mCalendarItem != null){
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			// Instance_ID joins UID and recurrence ID with a colon, e.g. UID "abc" and recurrence
			// "5" give "abc:5".
			list.add(new BasicNameValuePair("Instance_ID", mCalendarItem.getUID()+":"+mCalendarItem.getRecurrence_ID()));
			list.add(new BasicNameValuePair("Showed", getCheckedValue(R.id.calendarForm_cb_showed)));
			list.add(new BasicNameValuePair("Confirmed", getCheckedValue(R.id.calendarForm_cb_confirmed)));
			list.add(new BasicNameValuePair("isTrial", getCheckedValue(R.id.calendarForm_cb_trial)));
			// The task also gets UID and recurrence ID as separate values, apart from the joined
			// Instance_ID.
			new UpdateAppointmentTask(getActivity().getApplicationContext(), list, mCalendarItem.getUID(), mCalendarItem.getRecurrence_ID()).execute();
		}

	}
}
