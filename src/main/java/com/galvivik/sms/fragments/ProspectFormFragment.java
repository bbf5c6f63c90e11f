/*
 * Shows a form for entering a new prospect: name, three phone numbers and email in text fields,
 * plus program and referral-source spinners filled from DAO cursors. Pressing save copies the
 * fields into a PersonBean with an attached ProspectBean and hands it to SaveProspectTask along
 * with the fragment's progress dialog. Success can arrive two ways: through the task's
 * onSaveComplete(boolean) callback, or through a "SaveProspectTaskComplete" local broadcast
 * carrying a boolean "result" extra. Both forward to the host activity's FormListener. The host
 * must implement FormListener, which onAttach enforces. onDestroy releases the dialog, the
 * receiver and both spinner cursors.
 */
package com.galvivik.sms.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.galvivik.sms.R;
import com.galvivik.sms.asynctasks.SaveProspectTask;
import com.galvivik.sms.database.PersonBean;
import com.galvivik.sms.database.ProgramDAO;
import com.galvivik.sms.database.ProspectBean;
import com.galvivik.sms.database.ReferralSourceDAO;

public class ProspectFormFragment extends Fragment implements SaveProspectTask.SaveProspectComplete 
{
    /**
     * Callbacks the host activity must implement; onAttach rejects any activity that does not.
     */
    public interface FormListener
    {
        void onSaveComplete();
        void onCancel();        
    }
    
    /**
     * Created in onCreate and shared with SaveProspectTask; onDestroy dismisses it and sets it to
     * null.
     */
    private ProgressDialog mProgress;
    private FormListener mListener;
    private View mView;
	/**
	 * Holds the person built by the latest save click; each click replaces it.
	 */
	private PersonBean mPerson;
    // Kept so onDestroy can close the spinners' cursors.
    private Cursor mReferralCursor;
    private Cursor mProgramCursor;

    /**
     * Reacts to the "SaveProspectTaskComplete" local broadcast registered in onCreateView. A
     * missing "result" extra reads as false, so only an explicit true reaches the listener.
     */
    BroadcastReceiver mReciever = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	boolean result = intent.getBooleanExtra("result", false);
        	if (result)
        	{
        		mListener.onSaveComplete();
        	}
        }
    };
    
    /**
     * Both buttons share this listener, which dispatches on the clicked view's id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	switch (v.getId())
        	{
				case R.id.prospectform_btn_cancel:
					mListener.onCancel();
					break;
					
				case R.id.prospectform_btn_save:
					createProspect();
					break;
        	}
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Built before onCreateView so it already exists when a save starts.
        mProgress = new ProgressDialog(getActivity());
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
        View view = inflater.inflate(R.layout.prospect_form, container, false);
        // Buttons and EditTexts are looked up inside this inner layout, while the spinners are
        // found on the inflated root view.
        mView = view.findViewById(R.id.prospectform_layout);
        
        // Wire up button listeners
        View button = mView.findViewById(R.id.prospectform_btn_save);
        button.setOnClickListener(mClickListener);
        button = mView.findViewById(R.id.prospectform_btn_cancel);
        button.setOnClickListener(mClickListener);
        
        // Referral spinner
        Spinner spinner = (Spinner) view.findViewById(R.id.prospectform_spin_referal);
        ReferralSourceDAO dao = new ReferralSourceDAO();
        // The cursor from getAll(2) is stored in mReferralCursor as it is passed in, so onDestroy
        // can close it. The spinner shows each row's "Label" column.
        SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(getActivity(), 
        		android.R.layout.simple_spinner_item, 
        		mReferralCursor = dao.getAll(2), 
        		new String[] { "Label" }, 
        		new int[] { android.R.id.text1 }, 
        		0);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
        
		// Program of interest spinner
        spinner = (Spinner) view.findViewById(R.id.prospectform_spin_program);
        ProgramDAO program_dao = new ProgramDAO();
        // Same pattern as the referral spinner: mProgramCursor keeps the cursor for onDestroy, and
        // rows display "Full_Program_Name".
        dataAdapter = new SimpleCursorAdapter(getActivity(), 
        		android.R.layout.simple_spinner_item, 
        		mProgramCursor = program_dao.getAll(2), 
        		new String[] { "Full_Program_Name" }, 
        		new int[] { android.R.id.text1 }, 
        		0);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		
        // Register Broadcast reciever
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
    	// Paired with the unregisterReceiver call in onDestroy.
    	lbm.registerReceiver(mReciever, new IntentFilter("SaveProspectTaskComplete"));
    	
		return view;
	}

    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        
        // Fails at attach time when the host lacks FormListener, because the buttons and both
        // completion paths call mListener without checking it.
        if (activity instanceof FormListener) 
        {
        	mListener = (FormListener) activity;
        } 
        else 
        {
        	throw new ClassCastException(activity.toString() + " must implemenet ProspectFormFragment.FormListener");
        }  
    }
    
    @Override
    public void onDestroy() 
    {
        // Dismisses a dialog that is still showing before the reference is dropped, so no window
        // is left open once the fragment is gone.
        if (mProgress != null && mProgress.isShowing())
        	mProgress.dismiss();
        mProgress = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReciever);
        if (mReferralCursor != null)
        	mReferralCursor.close();
        if (mProgramCursor != null)
        	mProgramCursor.close();
        super.onDestroy();                 
    }
    
	@Override
	public void onSaveComplete(boolean result) 
	{
		if (result)
			mListener.onSaveComplete();
	}
	
	/**
	 * Build a prospect object from the form data in the layout and save it.
	 */
	private void createProspect()
	{
		// A new bean on each click means a repeated save always uses the current field values.
		mPerson = new PersonBean();
		
		mPerson.setFirst_Name(getStringValue(R.id.prospectform_edittext_firstname));
		mPerson.setLast_Name(getStringValue(R.id.prospectform_edittext_lastname));
		mPerson.setPhone_Home(getStringValue(R.id.prospectform_edittext_phonehome));
		mPerson.setPhone_Mobile(getStringValue(R.id.prospectform_edittext_phonemobile));
		mPerson.setPhone_Work(getStringValue(R.id.prospectform_edittext_phonework));
		mPerson.setEmail(getStringValue(R.id.prospectform_edittext_email));
		ProspectBean prospect = new ProspectBean();
		
		// Get Program Interested
        Spinner spinner = (Spinner) mView.findViewById(R.id.prospectform_spin_program);
        // The selected item is the adapter's cursor moved to the selected row, so column reads
        // return that row's values.
        Cursor cur = (Cursor) spinner.getSelectedItem();
        // Reads the "Program_Name" column, not the "Full_Program_Name" column the spinner
        // displays.
        int index = cur.getColumnIndex("Program_Name");
        String value = cur.getString(index);
        prospect.setProgram_Interested(value);
		
		// Get Referral Source
        spinner = (Spinner) mView.findViewById(R.id.prospectform_spin_referal);
        cur = (Cursor) spinner.getSelectedItem();
        // The integer referral key is stored on the prospect as a decimal string; for example, key
        // 7 becomes "7".
        index = cur.getColumnIndex("Refer_Key");
        int value_int = cur.getInt(index);
        prospect.setReferral_Source(String.valueOf(value_int));
        
        mPerson.setProspect(prospect);
        
		// Start save task
		SaveProspectTask task = new SaveProspectTask(getActivity().getApplicationContext(), mProgress, this);
		task.execute(new PersonBean[]{mPerson});
	}
	
	/**
	 * @param ID id of an EditText in the form
	 * @return string value of the view
	 */
	private String getStringValue(int ID)
	{
		// ID must name an EditText inside mView. The text is returned as typed, so an empty field
		// gives an empty string.
		EditText et = (EditText) mView.findViewById(ID);
		return et.getText().toString();
	}
}
