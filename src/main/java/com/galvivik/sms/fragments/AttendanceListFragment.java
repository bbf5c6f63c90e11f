/*
 * Shows a multi-select list of students, filtered by a class, program, style and team filter
 * fragment and a name filter fragment, and records attendance for the checked rows. Filter
 * changes, filter toggles and task completion broadcasts all go through loadPersons, which closes
 * the old cursor and gives a new one to the single adapter. The add button collects the Student_ID
 * of each checked row and hands the list to SetAttendanceTask. That task's completion broadcast,
 * like those of the two syncs started on view creation, reloads the list and clears all checks.
 */
package com.galvivik.sms.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvivik.sms.R;
import com.galvivik.sms.asynctasks.SetAttendanceTask;
import com.galvivik.sms.asynctasks.SyncPersonsTask;
import com.galvivik.sms.asynctasks.SyncRankSummariesTask;
import com.galvivik.sms.database.PersonDAO;
import com.galvivik.sms.utils.Interfaces;

import java.util.ArrayList;

public class AttendanceListFragment extends Fragment implements Interfaces.onFilterChangeListener {
	private ListView mListView;
	private SimpleCursorAdapter dataAdapter;
	private ProgressDialog mProgress;
	private StudentFilterFragment mStudentFilterFragment;
	private PersonNameFilterFragment mNameFilterFragment;
	private boolean mFilterIsShowing = false;
	private PersonDAO mDAO;
	private Cursor mPersonsCursor;
	/**
	 * Column index of Student_ID in the current cursor, refreshed on every load; getColumnIndex
	 * gives -1 if the column is absent.
	 */
	int indexOfStudentID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One dialog shared by all three tasks; onDestroy dismisses it and drops the reference.
		mProgress = new ProgressDialog(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.attendance_list, container, false);

		mListView = (ListView) view.findViewById(R.id.attendancelist_listview);
		mDAO = new PersonDAO();
		// Multiple choice lets getCheckedItemPositions track any number of checked rows for the
		// add button.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setItemsCanFocus(false);

		view.findViewById(R.id.attendancelist_btn_add).setOnClickListener(
				mButtonsClickListener);
		view.findViewById(R.id.attendancelist_btn_filter).setOnClickListener(
				mButtonsClickListener);
		view.findViewById(R.id.attendancelist_btn_clear).setOnClickListener(
				mButtonsClickListener);
		view.findViewById(R.id.attendancelist_btn_selectall).setOnClickListener(
				mButtonsClickListener);

		// Both filter fragments are looked up before loadPersons runs, because loadPersons reads
		// their selected fields and would fail on null.
		mStudentFilterFragment = (StudentFilterFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.attendancelist_filterFragment);
		mStudentFilterFragment.setFilterChangeListener(this);
		mNameFilterFragment = (PersonNameFilterFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.attendancelist_nameFilterFragment);
		mNameFilterFragment.setFilterChangeListener(this);

		loadPersons();

		// One receiver serves all three task completions. Each broadcast reloads the list and clears
		// all checks.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, new IntentFilter("SyncPersonsTaskComplete"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, new IntentFilter("SetAttendanceTaskComplete"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, new IntentFilter("SyncRankSummariesTaskComplete"));

		// The receiver is registered before these tasks start, so their completion broadcasts are
		// not missed.
		new SyncPersonsTask(getActivity().getApplicationContext(), mProgress)
				.execute(false);
		// The style filter reads the local rank summaries, which this sync fills.
		new SyncRankSummariesTask(getActivity().getApplicationContext(), mProgress)
				.execute((Void) null);

		// Starts with the student filter hidden; this also calls loadPersons a second time.
		toggleFilterFramgent(false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mListView.requestFocus();
	}

	@Override
	public void onDestroy() {
		// getActivity is null once detached, and then unregistering is skipped.
		if (getActivity() != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		if (mPersonsCursor != null)
			mPersonsCursor.close();
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		mProgress = null;
		super.onDestroy();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadPersons();
			setCheckboxes(false);
		}
	};

	View.OnClickListener mButtonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.attendancelist_btn_add:
				ArrayList<Integer> studentIDs = new ArrayList<Integer>();
				// The array can keep positions that were later unchecked with a false value, so
				// each value is tested, not just each key.
				SparseBooleanArray checked = mListView
						.getCheckedItemPositions();
				for (int i = 0; i < checked.size(); i++) {
					// Item position in adapter
					if (checked.valueAt(i)) {
						// The adapter moves its cursor to this row and returns it, so getInt reads
						// that row's Student_ID.
						SQLiteCursor cur = (SQLiteCursor) mListView.getItemAtPosition(checked.keyAt(i));
						studentIDs.add(cur.getInt(indexOfStudentID));
					}
				}
				// Runs even when nothing is checked, passing an empty list.
				new SetAttendanceTask(getActivity().getApplicationContext(),
						mProgress, studentIDs).execute((Void) null);
				break;
			case R.id.attendancelist_btn_filter:
				toggleFilterFramgent();
				break;
			case R.id.attendancelist_btn_clear:
				setCheckboxes(false);
				break;
			case R.id.attendancelist_btn_selectall:
				setCheckboxes(true);
				break;
			}
		}
	};

	@Override
	public void onFilterChange() {
		loadPersons();
	}

	/**
	 * Only the student filter fragment is shown or hidden here. mFilterIsShowing keeps the state
	 * so the no-argument overload can flip it.
	 */
	private void toggleFilterFramgent(boolean showFragment) {
		FragmentTransaction tr = getActivity().getSupportFragmentManager()
				.beginTransaction();
		if (showFragment) {
			tr.show(mStudentFilterFragment);
		} else {
			tr.hide(mStudentFilterFragment);
		}
		mFilterIsShowing = showFragment;
		tr.commit();
		loadPersons();
	}

	private void toggleFilterFramgent() {
		toggleFilterFramgent(!mFilterIsShowing);
	}

	private void loadPersons() {
		// Closing first keeps at most one open person cursor owned by this fragment.
		if (mPersonsCursor != null)
			mPersonsCursor.close();
		mPersonsCursor = mDAO.getStudentsForAttendanceList(
				mStudentFilterFragment.selectedClass,
				mStudentFilterFragment.selectedProgram,
				mStudentFilterFragment.selectedStyle,
				mStudentFilterFragment.selectedTeam, mNameFilterFragment.selectedName);
		indexOfStudentID = mPersonsCursor.getColumnIndex("Student_ID");
		String[] columns = new String[] { "Name" };
		int[] to = new int[] { R.id.attendance_renderer_name };
		// The adapter is built once; later loads swap in the new cursor. When the fragment has no
		// activity, getActivity is null, the instanceof test fails and no adapter is made.
		if (dataAdapter != null)
			dataAdapter.swapCursor(mPersonsCursor);
		else if (getActivity() instanceof Context) {
			dataAdapter = new SimpleCursorAdapter(getActivity(),
					R.layout.attendance_renderer, mPersonsCursor, columns, to, 0);
			mListView.setAdapter(dataAdapter);
		}
	}

	/**
	 * Sets every row from 0 to count minus 1, e.g. positions 0 to 4 for five rows.
	 */
	private void setCheckboxes(boolean value) {
		try {
			int itemCount = mListView.getCount();
			for (int i = 0; i < itemCount; i++) {
				mListView.setItemChecked(i, value);
			}
		} catch (StaleDataException e) {
			// The cursor changed while iterating; the list gets reloaded anyway
		}
	}
}
