/*
 * Shows the calendar items of one staff organizer for a day, week or month window, which the user
 * steps back or forward with the buttons or with a horizontal fling. The mode, the start and end
 * dates and the selected organizer are shared fields. Each step moves mStartDate, recomputes
 * mEndDate in setEndDate, then calls loadCalendarItems. loadCalendarItems reads local rows through
 * the DAO, unless the window falls outside the range held in SyncCalendarTask's static fields or
 * the organizer differs; then it starts a sync and the sync's completion broadcast calls it again.
 * The host activity must implement OnCalendarItemSelectedListener, which gets the UID and
 * recurrence ID of a tapped row.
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
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvivik.sms.R;
import com.galvivik.sms.asynctasks.SyncCalendarTask;
import com.galvivik.sms.asynctasks.SyncPersonsTask;
import com.galvivik.sms.database.CalendarItemDAO;
import com.galvivik.sms.database.PersonDAO;
import com.galvivik.sms.utils.DateUtils;
import com.galvivik.sms.utils.Session;

import java.util.Calendar;
import java.util.Date;

public class CalendarListFragment extends Fragment {
	private SimpleCursorAdapter mDataAdapter;
	private OnCalendarItemSelectedListener mListener;
	private ListView mListView;
	private CalendarItemDAO mDAO = new CalendarItemDAO();
	private View mView;
	private GestureDetector mDetector;
	private ProgressDialog mProgressAppt;
	private ProgressDialog mProgressPerson; 
	/**
	 * Multipliers for one period of the current mode: -1 steps the window back, 1 steps it
	 * forward.
	 */
	private static final int BACKWARD=-1;
	private static final int FORWARD=1;
	/**
	 * Window modes; each one sets the length of the step and of the window in
	 * loadCalendarItems(int) and setEndDate.
	 */
	private static final int DAY=0;
	private static final int WEEK=1;
	private static final int MONTH=2;
	/**
	 * WEEK unless a saved instance state restores another mode in onActivityCreated.
	 */
	private int mCurrentMode=WEEK;
	/**
	 * Starts at the moment the fragment is created, time of day included, and is moved only in
	 * whole days or months.
	 */
	private Date mStartDate=new Date(); 
	private Date mEndDate=new Date();
	/**
	 * Holds 0 until setupStaffSpinner sets it to the logged-in staff ID; any change makes the next
	 * loadCalendarItems sync again.
	 */
	private int mSelectedOrganizer=0; 
	
	/**
	 * Starts a sync for the window from two months before to two months after mStartDate, for the
	 * current organizer.
	 */
	BroadcastReceiver mAppointmenSavedReciever = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			SyncCalendarTask sat= new SyncCalendarTask(getActivity().getApplicationContext(),
					mProgressAppt,
					true,
					DateUtils.DateAdd(Calendar.MONTH,-2,mStartDate),
					DateUtils.DateAdd(Calendar.MONTH,2,mStartDate),
					mSelectedOrganizer);
			sat.execute();
		}
	};
	
	// The staff spinner is filled from the local persons, which the persons sync may only now have
	// stored, so it is filled again when that sync completes.
	BroadcastReceiver mPersonsSyncedReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// once only, so that a later sync elsewhere leaves the user's pick alone
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			setupStaffSpinner();
		}
	};
	
	// Read in the results
	BroadcastReceiver mReciever = 		new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadCalendarItems();
		}
	};
	
	// attach a listner to the buttons
	View.OnClickListener mCalendarNavClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the prev and next buttons step the window; other IDs do nothing.
			switch (v.getId()) {
			case R.id.calendarlist_button_prev:
				loadCalendarItems(BACKWARD);
				break;
			case R.id.calendarlist_button_next:
				loadCalendarItems(FORWARD);
				break;
			}
			
		}
	};
	AdapterView.OnItemClickListener mCalendarItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// Get the cursor, positioned to the corresponding row in the result set
			SQLiteCursor cursor = (SQLiteCursor) mListView.getItemAtPosition(position);
			// pass up the UID 
			String UID=cursor.getString(cursor.getColumnIndex("UID"));
			// Passed along with the UID, so the listener receives both values of the tapped row.
			String recurenceID=cursor.getString(cursor.getColumnIndex("Recurrence_ID"));
			viewCalendarItem(UID,recurenceID);
		}
	};
	
	AdapterView.OnItemSelectedListener staffSelectedListener=new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Cursor data = (Cursor) parent.getItemAtPosition(pos);
			// save the ID
			mSelectedOrganizer= data.getInt(data.getColumnIndex("Staff_ID"));
			loadCalendarItems(); 
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// nothing 
		}
	};

	
	View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch goes to the detector so that it can recognise flings.
			mDetector.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the list still scrolls and takes
			// item clicks.
			return false;
		}
	};
	
	GestureDetector.OnGestureListener mGestureListener=new GestureDetector.OnGestureListener() {
		// GestureDetector gives distances in pixels and velocities in pixels per second.
		private static final int SWIPE_MIN_DISTANCE = 120;
	    private static final int SWIPE_MAX_OFF_PATH = 250;
	    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	    
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,	float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
			boolean result = true;
			try {
			      // Vertical travel of the fling; more than 250 rejects it as not horizontal.
			      float diffAbs = Math.abs(e1.getY() - e2.getY());
			      // Positive when the finger moved left. For example, x going from 400 to 200
			      // gives 200, which is over 120, and at a velocity of -900 (over 200 in size) the
			      // window steps forward.
			      float diff = e1.getX() - e2.getX();
	
			      if (diffAbs > SWIPE_MAX_OFF_PATH)
			    	  // too elipitcal.. ignore
			            result = false;
			      else if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			    	  // right to left swipe
			    	  // go forward 
			    	  loadCalendarItems(FORWARD);
			      } else if (-diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			    	  // left to right swipe
			    	  // go back 
			    	  loadCalendarItems(BACKWARD);
			      }
			  } catch (Exception e) {
			 }
			// Stays true for a mostly horizontal fling even when it is too short or too slow to
			// step.
			return result;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		mView =  inflater.inflate(R.layout.calendaritem_list, container, false);
		mListView = (ListView) mView.findViewById(R.id.calendar_listview) ;
		mDetector = new GestureDetector(getActivity(),mGestureListener) ;
		// assign the click handlers for the list view 
		mListView.setOnItemClickListener(mCalendarItemClickListener);
		// assign the listeners for gestrures 
		mView.setOnTouchListener(mOnTouchListener);
		// Set on the list too, so flings over the list rows also reach the detector.
		mListView.setOnTouchListener(mOnTouchListener);
		
		// set the click listeners 
		mView.findViewById(R.id.calendarlist_button_prev).setOnClickListener(mCalendarNavClickListener);
		mView.findViewById(R.id.calendarlist_button_next).setOnClickListener(mCalendarNavClickListener);
		
		// Needs mView, so it has to run after the inflate above.
		setupStaffSpinner();
		
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReciever,	new IntentFilter("SyncCalendarTaskComplete"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReciever,	new IntentFilter("SaveAppointmentTaskComplete"));
		// The persons sync started in onActivityCreated answers on this action, and the receiver
		// refills the spinner.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPersonsSyncedReciever,	new IntentFilter("SyncPersonsTaskComplete"));
		return mView;
	}
	
	/**
	 * Fills the staff spinner from the local persons and selects the logged-in staff member.
	 */
	private void setupStaffSpinner() {
		// Fills the spinner and then picks the row whose Staff_ID matches the logged-in staff ID.
		Spinner spinner=(Spinner) mView.findViewById(R.id.calendarlist_spinner_staff);
		
		// person type 4 is staff
		Cursor staffCursor=new PersonDAO().getAllPersons(4, null,1);
		SimpleCursorAdapter adapter; 
		adapter=new SimpleCursorAdapter(getActivity(),
										android.R.layout.simple_spinner_item,
										staffCursor,
										new String[]{"Full_Name"},
										new int[]{android.R.id.text1},0);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) ;
		spinner.setAdapter(adapter);
		// set and select the current staff person
		mSelectedOrganizer=Session.LOGIN_RESPONSE.getStaff_id();
		int staff_id_Col=staffCursor.getColumnIndex("Staff_ID");
		Cursor c ;
		// Linear scan over the rows. If no row matches, the spinner stays on its first row while
		// mSelectedOrganizer keeps the login ID.
		for(int i=0;i<adapter.getCount();i++) {
			c=(Cursor) adapter.getItem(i);
			if(c.getInt(staff_id_Col)==mSelectedOrganizer) {
				spinner.setSelection(i);
				break;
			}
		}
		// Attached after setSelection, so the selection set above does not go through this
		// listener.
		spinner.setOnItemSelectedListener(staffSelectedListener);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created here because they need the activity as their context.
		mProgressAppt = new ProgressDialog(getActivity());
		mProgressPerson = new ProgressDialog(getActivity());
		
		if (activity instanceof OnCalendarItemSelectedListener) {
			mListener = (OnCalendarItemSelectedListener) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implemenet PersonListFragment.OnPersonSelectedListener");
		}
		
	}

	/**
	 * Only the mode and the start date (as milliseconds) are saved; onResume derives the end date
	 * from them again.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		 bundle.putInt("mode", mCurrentMode);
		 bundle.putLong("startDate",mStartDate.getTime()); 
		 super.onSaveInstanceState(bundle);
		 
	}
	public void onActivityCreated(Bundle savedInstanceState) {
 		super.onActivityCreated(savedInstanceState);
 		if(savedInstanceState!=null) {
 			mCurrentMode=savedInstanceState.getInt("mode");
 			mStartDate=new Date(savedInstanceState.getLong("startDate")); 
 		}
 		// Its completion broadcast reaches mPersonsSyncedReciever, which rebuilds the staff
 		// spinner from the stored persons.
 		SyncPersonsTask spt=new SyncPersonsTask(getActivity().getApplicationContext(),mProgressPerson);
 		spt.execute(false);
	}
	
	
	/**
	 * Recomputes the end date before loading, since the start date or mode may have been restored.
	 */
	public void onResume() {
		super.onResume();
		setEndDate();
		loadCalendarItems();
    }
 
	/**
	 * Unregisters the receivers and dismisses any dialog still showing before the fragment goes
	 * away.
	 */
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReciever);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPersonsSyncedReciever);
		if (mProgressPerson!=null&&mProgressPerson.isShowing()) {
			mProgressPerson.dismiss();
		}
		mProgressPerson= null;
		if (mProgressAppt!=null&&mProgressAppt.isShowing()) {
			mProgressAppt.dismiss();
		}
		mProgressAppt=null;
		super.onDestroy();
	}
	
	/**
	 * Moves the start date by one period and reloads. Calendar.add keeps the day of month in
	 * range, so in MONTH mode a start on day 31 moved forward lands on the last day of a shorter
	 * month.
	 */
	private void loadCalendarItems(int direction) {
		Calendar cal=Calendar.getInstance();
		cal.setTime(mStartDate);
		// move the start date by one period of the current mode
		switch (mCurrentMode) {
		case DAY:
			cal.add(Calendar.DAY_OF_MONTH, direction);
			break;
		case WEEK:
			cal.add(Calendar.DAY_OF_MONTH, direction*7);
			break;
		case MONTH:
			cal.add(Calendar.MONTH, direction);
			break;
		}
		
		mStartDate=cal.getTime(); 
				
		setEndDate();
		loadCalendarItems();
	}
	
	/**
	 * In WEEK mode a start on day 3 gives an end on day 10; DAY adds one day and MONTH adds one
	 * month.
	 */
	private void setEndDate() {
		Calendar cal=Calendar.getInstance();
		cal.setTime(mStartDate);
		// end date is one period of the current mode after the start date
		switch (mCurrentMode) {
		case DAY:
			cal.add(Calendar.DAY_OF_MONTH, 1);
			break;
		case WEEK:
			cal.add(Calendar.DAY_OF_MONTH, 7);
			break;
		case MONTH:
			cal.add(Calendar.MONTH, 1);
			break;
		}
		mEndDate=cal.getTime();
	}
	
	private void loadCalendarItems() {
		// Broadcasts can arrive after the fragment is detached; without an activity nothing is
		// drawn or synced.
		if (getActivity() != null) {
			// show the date span for the current mode
			String DateLabel=DateUtils.formatDate(mStartDate,"MM/dd/yyyy"); 
			// DAY mode shows a single date; the other modes show start-end.
			if(mCurrentMode!=DAY){
				DateLabel+="-"+DateUtils.formatDate(mEndDate,"MM/dd/yyyy");
			}
			TextView tv=(TextView) mView.findViewById(R.id.calendarlist_textview_datespan);
			tv.setText(DateLabel);
			
			// Date.compareTo gives -1 or 1 here, so this syncs when nothing was synced yet, the
			// window starts before the synced range or ends after it, or another organizer is
			// chosen. With a range of two months either side of the start, stepping a week at a
			// time stays local until the end passes the later bound.
			if((SyncCalendarTask.LAST_START_DATE==null)||
					(SyncCalendarTask.LAST_END_DATE==null)||
					mStartDate.compareTo(SyncCalendarTask.LAST_START_DATE)==-1||
					mEndDate.compareTo(SyncCalendarTask.LAST_END_DATE)==1||
					(SyncCalendarTask.ORGANIZER_ID!=mSelectedOrganizer)) {
				
				// out of range, must sync again 
				mProgressAppt=new ProgressDialog(getActivity());
				SyncCalendarTask sat= new SyncCalendarTask(getActivity().getApplicationContext(),
															mProgressAppt,
															true,
															DateUtils.DateAdd(Calendar.MONTH,-2,mStartDate),
															DateUtils.DateAdd(Calendar.MONTH,2,mStartDate),
															mSelectedOrganizer);
				sat.execute();
				// The list is not filled here; the sync's completion broadcast calls this method
				// again, and that call then reads the local rows.
				return;
			}
			
			Cursor cursor; 
			cursor = mDAO.getAll(mStartDate, mEndDate);
			setAdapter(cursor);
		}
	}
	
	/**
	 * The first call builds the adapter and binds it to the list; later calls swap in the new
	 * cursor and close the one it replaces.
	 */
	private void setAdapter(Cursor c) {
		// Matched by position: each column fills the view at the same index in to.
		String[] columns = new String[] {"Date_Start","Title","Organizer","Attendees"};
		int[] to = new int[] {R.id.calendarRenderer_tv_startDate,
        				      R.id.calendarRenderer_tv_title,
        				      R.id.calendarRenderer_tv_organizer,
        				      R.id.calendarRenderer_tv_attendees};
		if (mDataAdapter != null) {
			// swapCursor hands back the previous cursor without closing it
			Cursor old = mDataAdapter.swapCursor(c);
			if (old != null) old.close();
		}else{
			mDataAdapter = new SimpleCursorAdapter(getActivity(),R.layout.calendaritem_renderer,c, columns, to,0);
			mListView.setAdapter(mDataAdapter);
		}
	}
	
	private void viewCalendarItem(String uid,String recurrenceID) {
    	mListener.OnCalendarItemSelected(uid,recurrenceID);
    }
	
	/**
	 * The host activity implements this; onAttach throws a ClassCastException if it does not.
	 */
	public interface OnCalendarItemSelectedListener {
		public void OnCalendarItemSelected(String UID,String RecurrenceID);
	}
	
	
}
