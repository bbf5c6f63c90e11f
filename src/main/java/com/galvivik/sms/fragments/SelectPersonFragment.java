/*
 * Lets the user pick a person from a list that can be filtered by a person-type spinner and a name
 * text field, then returns the chosen Person_ID to the calling activity. loadPersons is the single
 * place that queries PersonDAO with a type and text filter and puts the resulting cursor into the
 * list adapter. It runs when the view is first created, on each spinner selection, on each text
 * change, and when a "SyncPersonsTaskComplete" local broadcast arrives. SyncPersonsTask is started
 * in onCreateView. mCurrentPersonType and mCurrentTextFilter carry the latest filter between these
 * triggers, so each reload keeps the other filter's value. Picking a row sets RESULT_OK with the
 * id under PERSON_SELECTED and finishes the activity.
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

public class SelectPersonFragment extends Fragment 
{	
	/**
	 * Intent extra key under which selectPerson returns the chosen Person_ID.
	 */
	public static final String PERSON_SELECTED = "selectPersonFragment_PersonSelected";
	
	private PersonDAO 	mDAO;
	private ListView 	mListView;
	/**
	 * List adapter. The first loadPersons call creates it, and later calls only swap its cursor.
	 */
	private SimpleCursorAdapter 	dataAdapter;
	private ProgressDialog mProgress;
	private Cursor 		mPersonTypeCursor;
	private Cursor 		mPersonCursor;
	/**
	 * Initial filter values used for the first query, before the user picks a type or types text.
	 */
	private int 		mCurrentPersonType = 0;
	private String 		mCurrentTextFilter = "";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        mProgress = new ProgressDialog(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		final View view = inflater.inflate(R.layout.person_list, container, false);
        mListView = (ListView) view.findViewById(R.id.list_view);
        
        mDAO = new PersonDAO();
        
        // Wire up item click listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                // Get the cursor, positioned to the corresponding row in the result set
                SQLiteCursor cursor = (SQLiteCursor) mListView.getItemAtPosition(position);

                // Get the person id from this row and return it
                int person_id = cursor.getInt(cursor.getColumnIndex("Person_ID"));
                selectPerson(person_id);
            }
        });
        
        // Wire up person_type spinner
        Spinner spinner = (Spinner) view.findViewById(R.id.personlist_spinner_persontype);
        PersonTypeDAO dao = new PersonTypeDAO();
        mPersonTypeCursor = dao.getAllPersonTypes();
        // A local adapter for the spinner; it shadows the dataAdapter field, which belongs to the
        // list.
        SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(getActivity(), 
        		android.R.layout.simple_spinner_item, mPersonTypeCursor, new String[] { "Person_Type_String" }, 
                new int[] { android.R.id.text1 }, 0);        
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // A Spinner reports its initial selection once laid out, which reloads the list using the
        // first type's id.
        spinner.setOnItemSelectedListener(personTypeSelectedListener);
        
        // Wire up text watcher
        EditText et = (EditText) view.findViewById(R.id.personfilter_et_name);
        et.addTextChangedListener(mTextWatcher);
        
        // Fill the list
        loadPersons(mCurrentPersonType, mCurrentTextFilter);
                
        // Start background task to sync the list.
    	SyncPersonsTask task = new SyncPersonsTask(getActivity().getApplicationContext(), mProgress);
    	// Runs with the shared progress dialog. The list refreshes when the completion broadcast
    	// reaches mReciever.
    	task.execute(new Boolean[]{false});

        // Register Broadcast reciever
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
    	// Paired with the unregisterReceiver call in onDestroy.
    	lbm.registerReceiver(mReciever, new IntentFilter("SyncPersonsTaskComplete"));

		return view;
	}
	
	@Override
	public void onDestroy() 
	{
		// Both cursors are closed here. Cursors replaced earlier were already closed by
		// loadPersons when they were swapped out.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReciever);
		if (mPersonTypeCursor != null)
			mPersonTypeCursor.close();
		
		if (mPersonCursor != null)
			mPersonCursor.close();
			
        // Kill the progress dialog
        if (mProgress != null && mProgress.isShowing())
        	mProgress.dismiss();
        mProgress = null;
		
        super.onDestroy();
	}
	
    
    ////////////////////////////////////////////////////////////
    // Local methods	
	private void selectPerson(int personID)
	{
        // Hands the id back to the activity that started this one for a result, then finishes it,
        // so a selection always ends the screen.
        Intent intent = new Intent();
        intent.putExtra(PERSON_SELECTED, personID);

        // Set result, and exit
        getActivity().setResult(Activity.RESULT_OK, intent);

        // Exit activity
        getActivity().finish();
	}
	
	private void loadPersons(Integer person_type_id, String textFilter)
	{
        // Stores the type so later text changes and sync reloads reuse it. The text filter is
        // stored by the watcher, not here.
        mCurrentPersonType = person_type_id;
        
        // Each call replaces mPersonCursor; the one it replaces is closed once swapped out, and
        // the latest one in onDestroy.
        mPersonCursor = mDAO.getAllPersons(mCurrentPersonType, textFilter);

        String[] columns = new String[] { "Full_Name" };
        int[] to = new int[] { R.id.personrenderer_tv_name };
        
        if(dataAdapter != null) {
            // swapCursor returns the previous cursor, which is closed here. For example, the first
            // call shows cursor A; typing "a" queries cursor B, the swap returns A, A is closed,
            // and mPersonCursor now holds B.
            Cursor old = dataAdapter.swapCursor(mPersonCursor);
            if (old != null) old.close();
        } else if (getActivity() instanceof Context) { 
        // Reached only on the first call; getActivity() must be non-null here, since instanceof is
        // false for null.
        dataAdapter = new SimpleCursorAdapter(getActivity(), R.layout.person_renderer, mPersonCursor, columns, to, 0);
        mListView.setAdapter(dataAdapter);
        }
	}
	
    ////////////////////////////////////////////////////////////
	// Interface implementations
	AdapterView.OnItemSelectedListener personTypeSelectedListener = new AdapterView.OnItemSelectedListener() 
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			 Cursor data = (Cursor)parent.getItemAtPosition(pos);
			 // Reads the type id by position 0 rather than by column name, so it depends on the
			 // query's column order.
			 int person_type_id = data.getInt(0); // Person_Type_ID is column 0
			 
			 loadPersons(person_type_id, mCurrentTextFilter);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
   };
	
	TextWatcher mTextWatcher = new TextWatcher() 
	{	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// Runs on every keystroke, and each one re-queries. The filter is stored first so
			// spinner changes and sync reloads keep it.
			mCurrentTextFilter = s.toString();
			loadPersons(mCurrentPersonType, mCurrentTextFilter);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
			// No op
		}
		
		@Override
		public void afterTextChanged(Editable s) 
		{
			// No op
		}
	};
	
	BroadcastReceiver mReciever = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
    	   // Re-runs the query with the current type and text filters so rows added by the sync
    	   // appear in the list.
    	   loadPersons(mCurrentPersonType, mCurrentTextFilter);
	    }
	};
}
