/*
 * Offers four spinners (program, team, class and style), each backed by a cursor from its own DAO.
 * The id of the selected row in each is kept in a public field that other code reads. One shared
 * listener works out which spinner fired from its view id, updates the matching field, then
 * notifies the optional onFilterChangeListener. Each field stays 0 until its spinner reports a
 * selection. Cursors are closed before being replaced when the view is recreated, and again in
 * onDestroy.
 */
package com.galvivik.sms.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.galvivik.sms.R;
import com.galvivik.sms.database.ClassDAO;
import com.galvivik.sms.database.ProgramDAO;
import com.galvivik.sms.database.StyleDAO;
import com.galvivik.sms.database.TeamDAO;
import com.galvivik.sms.utils.Interfaces;

public class StudentFilterFragment extends Fragment 
{
	/**
	 * Root of the inflated layout; setAdapter looks spinners up inside it, so it must be set
	 * before any setAdapter call.
	 */
	View mView;
	private Interfaces.onFilterChangeListener mListener;
	/**
	 * Public selection ids read by the filter's user; only mItemSelectedListener updates them.
	 */
	public int selectedProgram = 0;
	public int selectedClass = 0;
	public int selectedTeam = 0;
	public int selectedStyle = 0;
	
	private Cursor mProgramCursor;
	private Cursor mTeamCursor;
	private Cursor mStyleCursor;
	private Cursor mClassCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mView = inflater.inflate(R.layout.student_filter, container, false);
		
		// Program Spinner
		if (mProgramCursor != null)
			mProgramCursor.close();
		mProgramCursor = (new ProgramDAO()).getAll(1);
		setAdapter(R.id.studentfilter_spinner_program, mProgramCursor, "Full_Program_Name");
		
        // Team Spinner
 		if (mTeamCursor != null)
 			mTeamCursor.close();
 		mTeamCursor = (new TeamDAO()).getAll(1);
 		setAdapter(R.id.studentfilter_spinner_team, mTeamCursor, "Team_Name");
		
        // Class Spinner
 		if (mClassCursor != null)
 			mClassCursor.close();
 		mClassCursor = (new ClassDAO()).getAll(1);
 		setAdapter(R.id.studentfilter_spinner_class, mClassCursor, "Full_Class_Name");
 		
        // Style Spinner
 		if (mStyleCursor != null)
 			mStyleCursor.close();
 		mStyleCursor = (new StyleDAO()).getAll(1);
 		setAdapter(R.id.studentfilter_spinner_style, mStyleCursor, "Style_Name");
 		
		return mView;
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		if (mProgramCursor != null)
			mProgramCursor.close();
		if (mTeamCursor != null)
			mTeamCursor.close();
		if (mClassCursor != null)
			mClassCursor.close();
		if (mStyleCursor != null)
			mStyleCursor.close();
	}
	
	/**
	 * Optional; when no listener is set, selections are still recorded in the public fields.
	 */
	public void setFilterChangeListener(Interfaces.onFilterChangeListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Binds columnName from each cursor row to the spinner's item text and attaches the shared
	 * selection listener.
	 */
	private void setAdapter(int viewID, Cursor cursor, String columnName)
	{
		Spinner spinner = (Spinner) mView.findViewById(viewID);
		
		SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(getActivity(),
		        android.R.layout.simple_spinner_item, cursor, new String[] { columnName }, 
		        new int[] { android.R.id.text1 }, 0);
		    
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(mItemSelectedListener);
	}

	AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() 
	{
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	    {        
	        // The selected item is the spinner's cursor moved to the chosen row.
	        Cursor data = (Cursor)parent.getItemAtPosition(pos);
	        int ID = parent.getId();
	        // All four spinners share this listener, so the parent's view id decides which field
	        // to update and which id column to read.
	        switch (ID)
	        {
        		case R.id.studentfilter_spinner_program:
        			selectedProgram = data.getInt(data.getColumnIndex("Program_ID"));
	        		break;
	        			 
        		case R.id.studentfilter_spinner_team:
        			selectedTeam = data.getInt(data.getColumnIndex("Team_ID"));
        			break;
	        			
        		case R.id.studentfilter_spinner_class:
        			selectedClass = data.getInt(data.getColumnIndex("School_Class_ID"));
        			break;

        		case R.id.studentfilter_spinner_style:
        			selectedStyle = data.getInt(data.getColumnIndex("Style_ID"));
	        		break;
	        }
	        
	        // Fires after every selection, including each spinner's initial one, so the listener
	        // may be called several times during layout.
	        if (mListener != null)
	        	mListener.onFilterChange();
	    }

	    public void onNothingSelected(AdapterView<?> parent) 
	    {
	    	
	    }
	};
}
