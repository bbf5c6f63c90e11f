/*
 * Lists one row per student and style with the current rank, filtered by a student filter fragment
 * and a name filter fragment. Rows can be checked in bulk or one at a time. Promote sends the
 * checked rows' student and style IDs to AssignRanksTask as two parallel lists. A rank-summary
 * sync starts whenever the view is created. The broadcasts from that sync and from AssignRanksTask
 * both reload the list and clear the checks, because the old positions no longer match the new
 * rows.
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
import com.galvivik.sms.asynctasks.AssignRanksTask;
import com.galvivik.sms.asynctasks.SyncRankSummariesTask;
import com.galvivik.sms.database.RankSummaryDAO;
import com.galvivik.sms.utils.Interfaces;

import java.util.ArrayList;

public class AssignRanksListFragment extends Fragment implements Interfaces.onFilterChangeListener {

	private ListView mListView;
	private RankSummaryDAO mDAO;
	private Cursor mRanksCursor;
	private ProgressDialog mProgress;
	/**
	 * Supplies selectedName for every query.
	 */
	private PersonNameFilterFragment mNameFilterFragment;
	/**
	 * Supplies the class, program, style and team selections for every query. Its selections are
	 * read whether or not it is shown.
	 */
	private StudentFilterFragment mStudentFilterFragment;
	/**
	 * Created on the first load that has an activity; later loads swap its cursor.
	 */
	private SimpleCursorAdapter dataAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgress = new ProgressDialog(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.assignranks_list, container, false);
		mListView = (ListView) view.findViewById(R.id.assignranklist_listview);
		mDAO = new RankSummaryDAO();
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setItemsCanFocus(false);

		view.findViewById(R.id.assignranklist_btn_promote).setOnClickListener(mButtonsClickListener);
		view.findViewById(R.id.assignranklist_btn_clear).setOnClickListener(mButtonsClickListener);
		view.findViewById(R.id.assignranklist_btn_filter).setOnClickListener(mButtonsClickListener);
		view.findViewById(R.id.assignranklist_btn_selectall).setOnClickListener(mButtonsClickListener);
		
		// Both filter fragments must be found before loadSummaries, which reads their fields.
		mStudentFilterFragment = (StudentFilterFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.assignranklist_filterFragment);
		mStudentFilterFragment.setFilterChangeListener(this);
		
		mNameFilterFragment = (PersonNameFilterFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.assignranklist_nameFilterFragment);
		mNameFilterFragment.setFilterChangeListener(this);
		

		// Shows the locally stored summaries at once; the sync below refreshes them when it
		// completes.
		loadSummaries();
		
		// always sync...
		(new SyncRankSummariesTask(getActivity().getApplicationContext(), mProgress)).execute((Void) null);
		
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, 
				new IntentFilter("AssignRanksTaskComplete"));
		// One receiver handles both actions, because each one calls for the same reload and
		// uncheck.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, 
				new IntentFilter("SyncRankSummariesTaskComplete"));

		// Starts with the filter hidden, which also runs a second load.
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
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		if (mRanksCursor != null)
			mRanksCursor.close();

		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		mProgress = null;

		super.onDestroy();
	}

	/**
	 * Tracks the visibility set by the last toggle, so the no-argument toggle can flip it.
	 */
	private boolean mFilterIsShowing = false;
	
	
	private View.OnClickListener mButtonsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.assignranklist_btn_promote:
				ArrayList<Integer> studentIDs = new ArrayList<Integer>();
				ArrayList<Integer> styleIDs = new ArrayList<Integer>();
				SQLiteCursor cur;
				SparseBooleanArray checked = mListView.getCheckedItemPositions();
				// The sparse array can hold entries for rows that were checked and then unchecked,
				// so each entry's value is tested. With rows 0 and 2 checked, both lists get two
				// entries in row order.
				for (int i = 0; i < checked.size(); i++){
					if (checked.valueAt(i)) {
						cur = (SQLiteCursor) mListView.getItemAtPosition(checked.keyAt(i));
						// The column positions come from the last load, so they match the cursor
						// behind the list.
						studentIDs.add(cur.getInt(indexOfStudentID));
						styleIDs.add(cur.getInt(indexOfStyleID));
					}
				}
				
				(new AssignRanksTask(getActivity().getApplicationContext(), mProgress, studentIDs, styleIDs)).execute((Void) null);
				break;

			case R.id.assignranklist_btn_selectall:
				setCheckboxes(true);
				break;
				
			case R.id.assignranklist_btn_clear:
				setCheckboxes(false);
				break;

			case R.id.assignranklist_btn_filter:
				toggleFilterFramgent();
				break;
			}
		}
	};
	
	private void toggleFilterFramgent(boolean showFragment) {
		FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
		if (showFragment)
			tr.show(mStudentFilterFragment);
		else
			tr.hide(mStudentFilterFragment);
		// The flag is set before commit, and the list is reloaded after it.
		mFilterIsShowing = showFragment;
		tr.commit();
		
		loadSummaries();
	}
	
	private void toggleFilterFramgent() {
		toggleFilterFramgent(!mFilterIsShowing);
	}
	
	@Override
	public void onFilterChange() {
		loadSummaries();
	}
	
	private void loadSummaries() {
		// The old cursor is closed before a new query replaces it.
		if (mRanksCursor != null)
			mRanksCursor.close();
		
		
		mRanksCursor = mDAO.getAllSummariesForList(
				mStudentFilterFragment.selectedClass,
				mStudentFilterFragment.selectedProgram,
				mStudentFilterFragment.selectedStyle,
				mStudentFilterFragment.selectedTeam,
				mNameFilterFragment.selectedName
				);
		// Recomputed on each load and read later by the promote handler.
		indexOfStudentID = mRanksCursor.getColumnIndex("Student_ID");
		indexOfStyleID = mRanksCursor.getColumnIndex("Style_ID");

		String[] columns = new String[] { "Name", "Rank" };
		int[] to = new int[] { R.id.ranksummary_renderer_name, R.id.ranksummary_renderer_rank };
		if (dataAdapter != null)
			dataAdapter.swapCursor(mRanksCursor);
		else
			if (getActivity() instanceof Context) {
				dataAdapter = new SimpleCursorAdapter(getActivity(), 
						R.layout.ranksummary_renderer, mRanksCursor, columns, to, 0);
	
				mListView.setAdapter(dataAdapter);
			}
	}

	private void setCheckboxes(boolean value) {
		// A StaleDataException from a closed cursor ends the loop, and the rows after it keep
		// their check state.
		try {
		int itemCount = mListView.getCount();
		
		for (int i = 0; i < itemCount; i++) {
			mListView.setItemChecked(i,	value);
		}
		} catch (StaleDataException ex) {
			
		}

	}

	int indexOfStudentID;
	int indexOfStyleID;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadSummaries();
			// Cleared after the reload, because the positions now refer to new rows.
			setCheckboxes(false);
			
		}
	};

}
