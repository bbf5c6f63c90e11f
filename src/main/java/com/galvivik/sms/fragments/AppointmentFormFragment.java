/*
 * Form for creating an appointment. It fills an organizer spinner with local staff, starts a
 * persons sync, and refills the spinner once when the sync's completion broadcast arrives.
 * Attendees are chosen one at a time through SelectPersonActivity. Their IDs are kept in
 * mSelectedPersons, shown in a list, and removed with a long click. On save, the input is checked
 * and packed into name/value pairs for SaveAppointmentTask, which reports back through
 * onSaveComplete.
 */
package com.galvivik.sms.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.galvivik.sms.R;
import com.galvivik.sms.activities.SelectPersonActivity;
import com.galvivik.sms.asynctasks.SaveAppointmentTask;
import com.galvivik.sms.asynctasks.SyncPersonsTask;
import com.galvivik.sms.database.PersonDAO;
import com.galvivik.sms.utils.DatePickerPopup;
import com.galvivik.sms.utils.Session;
import com.galvivik.sms.utils.TimePickerPopup;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppointmentFormFragment extends Fragment implements
		SaveAppointmentTask.SaveAppointmentComplete {
	/**
	 * Inflated root view; every field lookup goes through it.
	 */
	private View mView;
	/**
	 * Shared with the sync and save tasks so that they can show progress on this screen.
	 */
	private ProgressDialog mProgress;
	private ListView mAttendeeList;
	/**
	 * Backs the organizer spinner; saving reads the organizer ID from it by spinner position.
	 */
	private Cursor mStaffCursor;
	/**
	 * Unique person IDs, kept in the order they were added; the attendee list and the attendeeList
	 * parameter are both built from it.
	 */
	private ArrayList<Integer> mSelectedPersons = new ArrayList<Integer>();
	private static final int REQUEST_SELECT_PERSON = 1;
	static final int DATE_DIALOG_ID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here, before onCreateView, because the sync started there already needs it.
		mProgress = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.appointment_form, container, false);

		// Fills the spinner from whatever persons are stored now, before the sync has finished.
		setupOrganizerSpinner();
		new SyncPersonsTask(getActivity().getApplicationContext(), mProgress)
				.execute(false);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mPersonsSyncedReciever, new IntentFilter("SyncPersonsTaskComplete"));

		new DatePickerPopup(
				(EditText) mView
						.findViewById(R.id.appointmentForm_et_startdate),
				getActivity());
		new TimePickerPopup(
				(EditText) mView
						.findViewById(R.id.appointmentForm_et_starttime),
				getActivity());
		new TimePickerPopup(
				(EditText) mView.findViewById(R.id.appointmentForm_et_endtime),
				getActivity());

		mView.findViewById(R.id.appointmentForm_btn_addAttendee)
				.setOnClickListener(onBtnClick);
		mView.findViewById(R.id.appointmentForm_btn_cancel).setOnClickListener(
				onBtnClick);
		mView.findViewById(R.id.appointmentForm_btn_save).setOnClickListener(
				onBtnClick);
		mAttendeeList = (ListView) mView
				.findViewById(R.id.appointmentForm_list_attendees);
		mAttendeeList.setOnItemLongClickListener(onPersonLongClick);
		return mView;
	}

	/**
	 * Fills the organizer spinner with the local staff members and selects the logged-in one.
	 */
	private void setupOrganizerSpinner() {
		Spinner spinner = (Spinner) mView
				.findViewById(R.id.appointmentForm_spn_organizer);
		// 4 selects staff members only
		mStaffCursor = new PersonDAO().getAllPersons(4);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_spinner_item, mStaffCursor,
				new String[] { "Full_Name" },
				new int[] { android.R.id.text1 }, 0);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		int staffIdCol = mStaffCursor.getColumnIndex("Staff_ID");
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor row = (Cursor) adapter.getItem(i);
			// getItem moves mStaffCursor to row i, so staffIdCol reads that row. If no Staff_ID
			// matches the session's staff ID, the spinner keeps its default first item.
			if (row.getInt(staffIdCol) == Session.LOGIN_RESPONSE.getStaff_id()) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	// The staff come from the local persons, which the persons sync may only now have stored, so
	// the spinner is filled again when that sync completes.
	BroadcastReceiver mPersonsSyncedReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// once only, so that a later sync elsewhere leaves the user's pick alone
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			setupOrganizerSpinner();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_SELECT_PERSON:
			// NOTE: Intent data can be null :(
			if (resultCode == Activity.RESULT_OK) {
				int personID = data.getIntExtra(
						"selectPersonFragment_PersonSelected", 0);
				// indexOf compares boxed values, so picking the same person twice adds them only
				// once. A result without the extra adds ID 0.
				if (mSelectedPersons.indexOf(personID) < 0)
					mSelectedPersons.add(personID);

				// The list is rebuilt from the database with every selected ID, not appended to.
				setAttendeeAdapter(new PersonDAO()
						.getAllPersons(mSelectedPersons));
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		mProgress = null;
		// A second unregister after the one in the receiver does no harm, because
		// LocalBroadcastManager ignores a receiver it no longer holds.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPersonsSyncedReciever);

		super.onDestroy();
	}

	// region Event Listeners

	@Override
	public void onSaveComplete(boolean result) {
		// On false the form stays open with its input, so the user can try again.
		if (result)
			getActivity().finish();
	}

	AdapterView.OnItemLongClickListener onPersonLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The item is the list's cursor moved to the pressed row.
			SQLiteCursor o = (SQLiteCursor) mAttendeeList
					.getItemAtPosition(position);
			int person_id = o.getInt(o.getColumnIndex("Person_ID"));

			// The position from indexOf is passed to remove(int); passing the raw ID would be
			// taken as an index.
			if (mSelectedPersons.indexOf(person_id) >= 0)
				mSelectedPersons
						.remove(mSelectedPersons.indexOf(Integer
								.valueOf(person_id)));

			// Requerying drops the removed person because the list is built only from
			// mSelectedPersons.
			setAttendeeAdapter();

			return true;
		}
	};

	View.OnClickListener onBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.appointmentForm_btn_addAttendee:
				Intent i = new Intent(getActivity(),
						SelectPersonActivity.class);
				// The picked person comes back in onActivityResult under REQUEST_SELECT_PERSON.
				startActivityForResult(i, REQUEST_SELECT_PERSON);
				break;
			case R.id.appointmentForm_btn_cancel:
				getActivity().finish();
				break;
			case R.id.appointmentForm_btn_save:
				saveAppoinment();
				break;
			default:
				break;
			}
		}
	};

	// endregion

	// region helper methods

	private void setAttendeeAdapter() {
		setAttendeeAdapter(new PersonDAO().getAllPersons(mSelectedPersons));
	}

	private void setAttendeeAdapter(Cursor c) {
		String[] columns = new String[] { "Full_Name" };
		int[] to = new int[] { R.id.personrenderer_tv_name };

		// the list's previous cursor is replaced, so it is closed
		if (mAttendeeList.getAdapter() != null)
			((SimpleCursorAdapter) mAttendeeList.getAdapter()).getCursor().close();
		SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(
				getActivity(), R.layout.person_renderer, c, columns, to, 0);
		mAttendeeList.setAdapter(dataAdapter);
	}

	private void saveAppoinment() {
		// Checks run in order and stop at the first failure, so only one message is shown. Both
		// times must pass, but their order is not compared.
		if (!checkDate(getStringValue(R.id.appointmentForm_et_startdate)))
			Toast.makeText(getActivity(),
					"Please enter a valid Start Date",
					Toast.LENGTH_LONG).show();
		else if (!checkTime(getStringValue(R.id.appointmentForm_et_starttime)) ||
			!checkTime(getStringValue(R.id.appointmentForm_et_endtime)))
			Toast.makeText(getActivity(),
					"Please enter a valid Time range",
					Toast.LENGTH_LONG).show();
		else {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			// getStringValue casts to EditText, so these title and description views must be
			// EditTexts too.
			list.add(new BasicNameValuePair("title",
					getStringValue(R.id.appointmentForm_tv_title)));
			list.add(new BasicNameValuePair("description",
					getStringValue(R.id.appointmentForm_tv_description)));

			String dt = getStringValue(R.id.appointmentForm_et_startdate);

			// Date and time are joined with one space, giving "MM/DD/YYYY h:mm AM" as typed.
			list.add(new BasicNameValuePair("date_start", dt + " "
					+ getStringValue(R.id.appointmentForm_et_starttime)));
			list.add(new BasicNameValuePair("date_end", dt + " "
					+ getStringValue(R.id.appointmentForm_et_endtime)));
			String attendeeList = "";
			for (int personID : mSelectedPersons) {
				// Every ID is followed by a comma, so [4, 9] gives "4,9," and no attendees gives
				// "".
				attendeeList += String.valueOf(personID) + ",";
			}
			list.add(new BasicNameValuePair("attendeeList", attendeeList));

			Spinner spinner = (Spinner) mView
					.findViewById(R.id.appointmentForm_spn_organizer);
			int i = spinner.getSelectedItemPosition();
			// Spinner positions match cursor rows one to one, so this moves to the organizer's
			// row.
			mStaffCursor.moveToPosition(i);
			int organizer = mStaffCursor.getInt(mStaffCursor
					.getColumnIndex("Staff_ID"));
			list.add(new BasicNameValuePair("organizer", String
					.valueOf(organizer)));

			list.add(new BasicNameValuePair("is_trial", String
					.valueOf(getCheckedValue(R.id.appointmentForm_cb_trial))));
			list.add(new BasicNameValuePair("confirmed",
					String.valueOf(getCheckedValue(R.id.appointmentForm_cb_confirmed))));
			list.add(new BasicNameValuePair("showed",
					String.valueOf(getCheckedValue(R.id.appointmentForm_cb_showed))));

			SaveAppointmentTask task = new SaveAppointmentTask(
					getActivity().getApplicationContext(), mProgress, this,
					list);
			task.execute();
		}
	}

	private String getStringValue(int viewID) {
		EditText et = (EditText) mView.findViewById(viewID);
		return et.getText().toString();
	}

	private int getCheckedValue(int viewID) {
		CheckBox cb = (CheckBox) mView.findViewById(viewID);
		// Booleans are sent as 1 or 0.
		return cb.isChecked() ? 1 : 0;
	}

	public boolean checkDate(String date) {
		// Accepts MMDDYYYY with each slash optional, and needs two-digit month and day. Days go up
		// to 31 for months 01, 03, 05, 07, 08, 10 and 12, and up to 30 for 04, 06, 09 and 11.
		// February allows 01 to 29 in any year, and a form like 1/5 is rejected.
		Pattern pattern = Pattern
				.compile("^((((0[13578])|(1[02]))[\\/]?((0[1-9])|([12][0-9])|(3[01])))|(((0[469])|(11))[\\/]?((0[1-9])|([12][0-9])|(30)))|(02[\\/]?((0[1-9])|([12][0-9]))))[\\/]?\\d{4}$");
		Matcher matcher = pattern.matcher(date);
		return matcher.matches();
	}

	public boolean checkTime(String time) {
		// Accepts 12-hour h:mm or hh:mm, an optional whitespace character, then AM or PM in any
		// case. So "9:30 am" and "09:30PM" pass, while "13:00 PM" and "0:30 AM" fail.
		Pattern pattern = Pattern.compile(
				"^(1[012]|0?[1-9]):[0-5][0-9](\\s)?(AM|PM)$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(time);
		return matcher.matches();
	}

	// endregion

}
