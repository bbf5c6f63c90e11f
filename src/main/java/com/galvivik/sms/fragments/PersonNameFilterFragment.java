package com.galvivik.sms.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galvivik.sms.R;
import com.galvivik.sms.utils.Interfaces;

/**
 * Name field shared by the person lists. The typed text is exposed in selectedName, and the
 * listener is told after each change.
 */
public class PersonNameFilterFragment extends Fragment
{
	private Interfaces.onFilterChangeListener mListener;
	/**
	 * Stays "" until the field reports a change.
	 */
	public String selectedName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.person_name_filter, container, false);
		((EditText) view.findViewById(R.id.personfilter_et_name)).addTextChangedListener(mTextWatcher);
		return view;
	}

	public void setFilterChangeListener(Interfaces.onFilterChangeListener listener)
	{
		mListener = listener;
	}

	TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			selectedName = s.toString();
			// The listener is optional; the person lists watch the field themselves.
			if (mListener != null)
				mListener.onFilterChange();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
}
