/*
 * Shows a fixed terms-and-conditions screen. On view creation it sets the host action bar title,
 * inflates the layout and renders an HTML string resource into a text view whose links respond to
 * taps.
 */
package com.ralvedor.worklifenab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;

public class AboutFragment extends Fragment {

	public static final String TAG = "AboutFragment";
	public static final String TITLE = "Terms & Conditions";

	public static AboutFragment newInstance(){
		return new AboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);

		View root = inflater.inflate(R.layout.fragment_about, container, false);

		// handle clickable link
		TextView text = (TextView) root.findViewById(R.id.textView_text);
		// Html.fromHtml turns the resource markup into spans, so anchor tags become link spans
		// instead of literal tag text.
		text.setText(Html.fromHtml(getString(R.string.termsNconditions)));
		// Without LinkMovementMethod the link spans are drawn but tapping them does nothing.
		text.setMovementMethod(LinkMovementMethod.getInstance());

		return root;
	}
}
