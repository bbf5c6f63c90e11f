/*
 * Shows one person's details from the local database and turns taps on the phone, address and
 * email rows into dial, map and send intents. A person ID comes from the "Person_ID" argument when
 * the view is created, or later from setPersonID. Either way getPersonData loads the person and
 * writes each field into mView, so the view has to exist first. clearForm resets the ID and the
 * person and blanks every field.
 */
package com.galvivik.sms.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.galvivik.sms.R;
import com.galvivik.sms.database.PersonBean;
import com.galvivik.sms.database.PersonDAO;

public class PersonFormFragment extends Fragment {
	private View mView;
	private PersonDAO mDAO = new PersonDAO();
	private PersonBean mPerson; 
	private int mPersonID; 
	
	View.OnClickListener mEmailClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// mPerson is null before any load and after clearForm; then the tap does nothing.
			if(mPerson!=null && mPerson.getEmail().length()>0) {
				sendEmail(mPerson.getEmail());
			}
		}
	};
	
	View.OnClickListener mAddressClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Addresses of four characters or fewer are ignored.
			if(mPerson!=null && mPerson.getFullAddress().length()>4) {
				loadMap(mPerson.getFullAddress());
			}
		}
	};
	
	 
	
	View.OnClickListener mPhoneClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The listener is set on the row itself, and the number is read from the child view
			// tagged "phonenumber".
			TableRow row = (TableRow) v;
			TextView tv= (TextView) row.findViewWithTag("phonenumber");
			
			if(tv!=null) {
				String number=tv.getText().toString().trim();
				if(number.length()>0)
					dialPhone(number);
			}
		}
	};
	 
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.person_form, container, false);
		// Fields are looked up under this inner layout, not the inflated root.
		mView=view.findViewById(R.id.personform_layout);
		if(getArguments()!=null) {
			// A missing argument gives 0, which getPersonData treats as no person.
			this.setPersonID(getArguments().getInt("Person_ID", 0));
		}
		// set up the click listeners 
		// phone numbers 
		mView.findViewById(R.id.personform_row_phonehome).setOnClickListener(mPhoneClickListener);
		mView.findViewById(R.id.personform_row_phonework).setOnClickListener(mPhoneClickListener);
		mView.findViewById(R.id.personform_row_phonemobile).setOnClickListener(mPhoneClickListener);
		// address 
		mView.findViewById(R.id.personform_row_address).setOnClickListener(mAddressClickListener);
		// mail
		mView.findViewById(R.id.personform_row_email).setOnClickListener(mEmailClickListener);
		return view;
	}

	
	/**
	 * Loads and shows the person at once, so it needs onCreateView to have run.
	 */
	public void setPersonID(int personID) {
		mPersonID=personID; 
	    getPersonData();		
	}
	
	public void clearForm() {
		mPersonID=0;
		mPerson=null;
		this.setTextView(R.id.personform_edittext_fullname,"");
		this.setTextView(R.id.personform_edittext_email,"");
		this.setTextView(R.id.personform_edittext_address,"");
		this.setTextView(R.id.personform_edittext_phonehome,"");
		this.setTextView(R.id.personform_edittext_phonework,"");
		this.setTextView(R.id.personform_edittext_phonemobile,"");
	}
	
	/**
	 * ID 0 loads nothing and leaves the fields as they are.
	 */
	private void getPersonData() {
		if(mPersonID!=0) {
			mPerson=mDAO.getPerson(mPersonID);
			this.setTextView(R.id.personform_edittext_fullname,mPerson.getFirst_Name()+" "+mPerson.getLast_Name());
			this.setTextView(R.id.personform_edittext_email,mPerson.getEmail());
			this.setTextView(R.id.personform_edittext_address,mPerson.getAddress());
			this.setTextView(R.id.personform_edittext_phonehome,mPerson.getPhone_Home());
			this.setTextView(R.id.personform_edittext_phonework,mPerson.getPhone_Work());
			this.setTextView(R.id.personform_edittext_phonemobile,mPerson.getPhone_Mobile());
		}
		
	}
	
	private void setTextView(int viewID,String value) {
		TextView tv=(TextView) mView.findViewById(viewID);
		tv.setText(value);
	}
	
	private void loadMap(String address) {
		String uri = "geo:0,0?q="+address; 
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(intent);
	}
	
	
	private void dialPhone(String number) {
		String uri = "tel:"+number; 
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
		startActivity(intent);
	}
	
	private void sendEmail(String email) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
        emailIntent.setType("plain/text");  
        // EXTRA_EMAIL takes an array of recipient addresses, here just one.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });  
        startActivity(emailIntent);  
       
	}
	
	
}
