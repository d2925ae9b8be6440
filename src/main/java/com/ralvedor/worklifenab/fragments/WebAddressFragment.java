/*
 * Asks the user for a web address and hands it on. The screen has a text field and a next button;
 * pressing the button passes the field's text, exactly as typed, to the Listener given to
 * newInstance.
 */
package com.ralvedor.worklifenab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;

public class WebAddressFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "WebAddressFragment";
    private static final String TITLE = "Enter web address";

    private static final String SETTINGS_NAME = "webaddress";
    private Listener mListener;

    public static WebAddressFragment newInstance(Listener listener) {
        WebAddressFragment fragment = new WebAddressFragment();
        fragment.mListener = listener;
        return fragment;
    }

    public WebAddressFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);
        View rootView = inflater.inflate(R.layout.fragment_webaddress, container, false);
        rootView.findViewById(R.id.button_next).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The text is read from the view at click time with no trimming or checking, so an empty
        // field yields an empty string.
        mListener.onWebAddressConfirmed(((EditText) getView().findViewById(R.id.edit_webaddress)).getText().toString());
    }

    /**
     * Implemented by the caller of newInstance, which decides what to do with the address.
     */
    public interface Listener {
        public void onWebAddressConfirmed(String webAddress);
    }

}
