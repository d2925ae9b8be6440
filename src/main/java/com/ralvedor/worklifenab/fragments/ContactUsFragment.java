/*
 * Shows a contact screen whose phone number, taken from a string resource, is underlined and opens
 * the dialer with that number filled in when tapped. The fragment serves as its own click
 * listener.
 */
package com.ralvedor.worklifenab.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;

public class ContactUsFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "ContactUsFragment";
	public static final String TITLE = "Contact us";

	public static ContactUsFragment newInstance(){
		return new ContactUsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);

		View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);

		// underline the phone number
		TextView phone = (TextView) rootView.findViewById(R.id.textView_phone);
		SpannableString number = new SpannableString(getString(R.string.phone));
		// The span runs from 0 to the full length, so the whole number is underlined.
		number.setSpan(new UnderlineSpan(), 0, number.length(), 0);
		phone.setText(number);
		phone.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Only the phone view registers this listener, so this is the only case handled.
			case R.id.textView_phone:
				// ACTION_DIAL only prefills the dialer, and the user still places the call, so no
				// call permission is needed.
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.phone)));
				startActivity(callIntent);
				break;
		}
	}
}
