/*
 * Draws the sign-in form and hands every button click to a LoginFragment, which reads the fields
 * and does the work. The form is filled from the same preferences that LoginFragment writes. With
 * a saved username it fills username and web address, ticks remember and focuses the password
 * field; otherwise it clears all fields. While shown, it takes the logout item out of the overflow
 * menu.
 */
package com.ralvedor.worklifenab.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvedor.worklifenab.ObscuredSharedPreferences;
import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;

import java.security.InvalidParameterException;

public class LoginUIFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = "LoginUIFragment";

    public static final String TITLE = "Please sign in";

    /**
     * Supplied by newInstance; after recreation onClick finds it again by tag.
     */
    private LoginFragment mLoginFragment;



    /**
     * Rejected at creation, because onClick needs mLoginFragment.
     */
    public static LoginUIFragment newInstance(LoginFragment loginFragment) {
        if(loginFragment == null)
            throw new InvalidParameterException();

        LoginUIFragment fragment = new LoginUIFragment();
        fragment.mLoginFragment = loginFragment;
        // Needed for onCreateOptionsMenu to be called, so the menu can be edited.
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Assumes the menu already has an action_overflow item with a submenu; logout is removed
        // only if present, so running this twice doesn't fail.
        Menu actionMenu = menu.findItem(R.id.action_overflow).getSubMenu();
        if(actionMenu.findItem(R.id.action_logout) != null)
            actionMenu.removeItem(R.id.action_logout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(TITLE);

        // Login
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // All three buttons share this fragment as listener, and only LoginFragment tells them
        // apart.
        rootView.findViewById(R.id.button_login).setOnClickListener(this);
        rootView.findViewById(R.id.button_sm_gplus).setOnClickListener(this);
        rootView.findViewById(R.id.button_sm_fb).setOnClickListener(this);


        ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(
                getContext(), this.getString(R.string.preference_user), Context.MODE_PRIVATE );
        // An empty default makes a missing entry count as no saved user.
        String  username = prefs.getString(LoginFragment.PREF_USERNAME, "");
        String  webaddress = prefs.getString(LoginFragment.PREF_WEBADDRESS, "");

        // Only the username decides; a saved web address is shown only together with it.
        if(!username.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.edit_webaddress)).setText(webaddress);
            ((TextView) rootView.findViewById(R.id.edit_username)).setText(username);
            rootView.findViewById(R.id.edit_password).requestFocus();
            ((CheckBox) rootView.findViewById(R.id.checkBox_remember)).setChecked(true);
        }
        else {
            ((TextView) rootView.findViewById(R.id.edit_webaddress)).setText("");
            ((TextView) rootView.findViewById(R.id.edit_username)).setText("");
            ((TextView) rootView.findViewById(R.id.edit_password)).setText("");
            ((CheckBox) rootView.findViewById(R.id.checkBox_remember)).setChecked(false);
        }

        return rootView;
    }

    @Override
    public void onClick(View button) {
        // A form that the system recreates has lost its LoginFragment: the activity's current one
        // takes over.
        if (mLoginFragment == null)
            mLoginFragment = (LoginFragment) getFragmentManager().findFragmentByTag(LoginFragment.TAG);
        // getView supplies the form so that LoginFragment can read the fields from it.
        mLoginFragment.onClick(button, getView());
    }
}
