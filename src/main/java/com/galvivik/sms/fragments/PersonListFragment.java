/*
 * Lists persons filtered by a person-type spinner and a name text box, and passes a tapped
 * person's ID to the host activity, which must implement OnPersonSelectedListener. The current
 * type and text filter are kept in fields. Spinner selections, text edits and the persons-sync
 * completion broadcast all call loadPersons, which queries the DAO and swaps the result into the
 * one shared adapter. Each view creation shows local rows at once and then starts a persons sync,
 * whose completion reloads with the same filters. onDestroy closes both cursors and unregisters
 * the receiver.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galvivik.sms.R;
import com.galvivik.sms.asynctasks.SyncPersonsTask;
import com.galvivik.sms.database.PersonDAO;
import com.galvivik.sms.database.PersonTypeDAO;

public class PersonListFragment extends Fragment {
	private OnPersonSelectedListener listener;
	/**
	 * The cursor the list currently shows; loadPersons replaces it and closes the one before.
	 */
	private Cursor mPersonCursor; 
	private Cursor mPersonTypeCursor;
	/**
	 * Kept across view re-creation and set on each new ListView in onCreateView.
	 */
	private SimpleCursorAdapter dataAdapter;
	private ListView mListView;
	private PersonDAO mDAO = new PersonDAO();
	private ProgressDialog mProgress;
	private View mView;
	/**
	 * Type filter used for the first load and for reloads from text edits and broadcasts.
	 */
	private int mCurrentPersonType=0;
	private String mCurrentTextFilter="";

	AdapterView.OnItemSelectedListener itemSelectedListener=new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Cursor data = (Cursor) parent.getItemAtPosition(pos);
			// Column 0 of the type row is taken as the type ID; the current text filter is kept.
			loadPersons(data.getInt(0),mCurrentTextFilter);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Get the cursor, positioned to the corresponding row in the result set
			SQLiteCursor cursor = (SQLiteCursor) mListView.getItemAtPosition(position);
			// pass up the PersonID
			int person_id=cursor.getInt(cursor.getColumnIndex("Person_ID"));
			viewPerson(person_id);
		}
	};
	TextWatcher mTextWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Stored so that a later type change or sync reload keeps the same text.
			mCurrentTextFilter=s.toString();
			loadPersons(mCurrentPersonType,mCurrentTextFilter);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	// Read in the results
	BroadcastReceiver mReciever = 		new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadPersons(mCurrentPersonType,mCurrentTextFilter);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made in onCreate, so it lasts through view re-creation and is handed to each sync.
		mProgress=new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView =  inflater.inflate(R.layout.person_list, container, false);
		mListView = (ListView) mView.findViewById(R.id.list_view);
		// a view made anew for this fragment takes the adapter that it already has
		mListView.setAdapter(dataAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		// set the text changed listener 
		EditText et= (EditText) mView.findViewById(R.id.personfilter_et_name);
		et.addTextChangedListener(mTextWatcher);
		
		setupPersonTypeSpinner(); 
		// Shows the local rows straight away; the sync below refreshes them when it completes.
		loadPersons(mCurrentPersonType,mCurrentTextFilter);
		SyncPersonsTask spt=new SyncPersonsTask(getActivity().getApplicationContext(),mProgress);
		spt.execute(false);
		
		// The completion of the sync started just above reloads the list through mReciever.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReciever,	new IntentFilter("SyncPersonsTaskComplete"));
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof OnPersonSelectedListener) {
			listener = (OnPersonSelectedListener) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implemenet PersonListFragment.OnPersonSelectedListener");
		}
	}
		
	@Override
	public void onResume() {
		super.onResume();
		mListView.requestFocus();
    }
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReciever);
		// Both cursors are owned here, so they are closed with the fragment.
		if(mPersonTypeCursor!=null) {
			mPersonTypeCursor.close();
		}
		if(mPersonCursor!=null) {
			mPersonCursor.close();
		}
		if (mProgress!=null&&mProgress.isShowing()) {
			mProgress.dismiss();
		}
		mProgress=null; 
		super.onDestroy();
	}
		
	private void setupPersonTypeSpinner() {
		Spinner spinner=(Spinner) mView.findViewById(R.id.personlist_spinner_persontype);
		// get the person types (client,staff,etc)
		mPersonTypeCursor = new PersonTypeDAO().getAllPersonTypes();	
		// create an adapter bound to the person types
		SimpleCursorAdapter adapter; 
		adapter=new SimpleCursorAdapter(getActivity(),
										android.R.layout.simple_spinner_item,
										mPersonTypeCursor,
										new String[]{"Person_Type_String"},
										new int[]{android.R.id.text1},0);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) ;
		spinner.setAdapter(adapter);
		
		spinner.setOnItemSelectedListener(itemSelectedListener);
	}
	
	private void viewPerson(int personID) {
    	listener.OnPersonSelected(personID);
    }
 	
	/**
	 * Records the type as the current one, then queries with it and the given text.
	 */
	private void loadPersons(Integer person_type_id,String textFilter) {
		mCurrentPersonType=person_type_id; 
	    mPersonCursor = mDAO.getAllPersons(mCurrentPersonType,textFilter);
		String[] columns = new String[] {"Full_Name"};
		int[] to = new int[] {R.id.personrenderer_tv_name};
		if (dataAdapter != null) {
			// swapCursor hands back the previous cursor without closing it
			Cursor old = dataAdapter.swapCursor(mPersonCursor);
			if (old != null) old.close();
		}else{
			// getActivity() is null while detached, which fails instanceof, so no adapter is built
			// then.
			if (getActivity() instanceof Context){
				dataAdapter = new SimpleCursorAdapter(getActivity(),R.layout.person_renderer,mPersonCursor, columns, to,0);
				mListView.setAdapter(dataAdapter);
			}
		}
	}
		
	/**
	 * The host activity implements this; onAttach throws a ClassCastException if it does not.
	 */
	public interface OnPersonSelectedListener {
		public void OnPersonSelected(int PersonID);
	}
	
}
