/*
 * Binds offer XML elements to list rows, filling a name and a highlight text view and reusing any
 * row view the list passes back.
 */
package com.ralvedor.worklifenab.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvedor.worklifenab.R;

import java.util.ArrayList;

public class OffersArrayAdapter extends ArrayAdapter<XmlElement> {
	private static final String TAG = "OffersArrayAdapter";

	public OffersArrayAdapter(Context context, ArrayList<XmlElement> offers) {
		super(context, R.layout.adapter_offers_item, offers);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.adapter_offers_item, null);
		}
		
		// A NullPointerException thrown while filling the row is ignored and the view is still
		// returned, so a reused view may keep the text of the row it showed before.
		try {
			((TextView) view.findViewById(R.id.textView_name)).setText(getItem(position).getTextFromChild("name"));
			((TextView) view.findViewById(R.id.textView_highlight)).setText(getItem(position).getTextFromChild("highlight"));
		} catch (NullPointerException e) {}
		
		return view;
	}
}
