/*
 * Binds notification XML elements to list rows, showing each element's message text and its sentOn
 * timestamp converted from the input pattern string resource to the output pattern. A row view
 * passed back by the list is reused instead of inflated again, and a timestamp that cannot be read
 * shows as empty text.
 */
package com.ralvedor.worklifenab.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvedor.worklifenab.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NotificationArrayAdapter extends ArrayAdapter<XmlElement> {
	private static final String TAG = "NotificationAdapter";
	
	public NotificationArrayAdapter(Context context, ArrayList<XmlElement> notifications) {
		super(context, R.layout.adapter_notification_item, notifications);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.adapter_notification_item, null);
		}
		((TextView) view.findViewById(R.id.textView_message)).setText(getItem(position).getTextFromChild("message"));
		
		SimpleDateFormat sdf_input = new SimpleDateFormat(getContext().getString(R.string.datetime_format_input), Locale.getDefault());
		SimpleDateFormat sdf_output = new SimpleDateFormat(getContext().getString(R.string.datetime_format_output), Locale.getDefault());
		// Stays empty when sentOn is absent or does not match the input pattern; the exception is
		// logged as a warning and the row shows no time.
		String formatted_date = "";
		try {
			Date date = sdf_input.parse(getItem(position).getTextFromChild("sentOn"));
			formatted_date = sdf_output.format(date); 
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
		
		((TextView) view.findViewById(R.id.textView_time)).setText(formatted_date);
		
		return view;
	}
}
