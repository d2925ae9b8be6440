/*
 * Runs the sign-in flow for a separate form fragment, which forwards its button clicks to onClick;
 * for the login button, onClick reads username, password, remember flag and web address from the
 * given view and calls logIn. logIn posts them to login.xml; onData handles that reply under the
 * Login code and then requests get_user.xml under GetUserInfo, so both replies pass through the
 * same method in that order. A login reply containing "failed", or any parse error, ends in
 * logOut, while a user reply that parses reports success to the Listener with a UserInfo. The
 * remember flag decides whether username and web address are saved to preferences or cleared, and
 * clearing also removes all cookies.
 */
package com.ralvedor.worklifenab.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvedor.worklifenab.ObscuredSharedPreferences;
import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.data.UserInfo;
import com.ralvedor.worklifenab.data.XmlElement;
import com.ralvedor.worklifenab.network.WebService;

import org.apache.http.message.BasicNameValuePair;

public class LoginFragment extends Fragment implements WebService.Listener {
    public interface Listener {
        void onLoginStatusChanged(boolean isLoggedIn, UserInfo user);
        void onSMLoginClicked(int id);
    }

    public static final String TAG = "LoginFragment";

    private static final String PREF_SM_LOGIN = "sm_login";
    public static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    public static final String PREF_WEBADDRESS = "webaddress";

    /**
     * Set only by newInstance; checkLogin is the only method that tests it for null.
     */
    protected Listener mListener;

    private String mUsername;
    private String mPassword;
    private String mWebaddress;

    /**
     * Copied from the remember checkbox in onClick and read when the login reply arrives.
     */
    private boolean mAutoLogin;
    private boolean mRequestActivityResult;

    public static final String TITLE = "Please sign in";



    public static LoginFragment newInstance(Listener loginListener) {
        LoginFragment fragment = new LoginFragment();
        fragment.mListener = loginListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the logged-out state at creation, so the listener starts from it.
        checkLogin();
    }

    public void setWebaddress(String webaddress){
        mWebaddress = webaddress;
    }

    public void checkLogin(){
        if(mListener != null)
            mListener.onLoginStatusChanged(false, null);
    }

    public void logIn(String username, String password, String webaddress) {
        ((MainActivity)getActivity()).showLoading();

        // Kept in fields so onData can save the username and web address once the reply arrives.
        mUsername = username;
        mPassword = password;
        mWebaddress = webaddress;

        // Log in
        WebService webservice = new WebService(
                getContext(),
                "login.xml",
                this,
                WebService.HttpMethod.POST,
                WebService.RequestCode.Login);
        webservice.execute(
                new BasicNameValuePair("uname", mUsername),
                new BasicNameValuePair("pwd", mPassword),
                new BasicNameValuePair("sub", mWebaddress));
    }

    public void logOut(){
        // Only reports the logged-out state; stored credentials are not touched here.
        mListener.onLoginStatusChanged(false, null);
    }

    public void onClick(View button, View view){
        // The username is read for every button, the social sign-in ones included.
        mUsername = ((EditText)view.findViewById(R.id.edit_username)).getText().toString();

        switch(button.getId()){
            case R.id.button_login:
                // Hide keyboard
                InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null, so the window token is taken only from a focused
                // view.
                IBinder binder = ((Activity)getContext()).getCurrentFocus() == null ?
                        null :
                        ((Activity)getContext()).getCurrentFocus().getWindowToken();
                inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);

                mPassword = ((EditText) view.findViewById(R.id.edit_password)).getText().toString();
                mAutoLogin = ((CheckBox) view.findViewById(R.id.checkBox_remember)).isChecked();
                mWebaddress = ((EditText) view.findViewById(R.id.edit_webaddress)).getText().toString();

                logIn(mUsername, mPassword, mWebaddress);
                break;

            default:
                // Every other button id is passed on unchanged to onSMLoginClicked.
                mListener.onSMLoginClicked(button.getId());
                break;
        }
    }

    @Override
    public void onData(String data, WebService.RequestCode requestCode) {
        switch (requestCode) {
            case Login:
                try {
                    // A reply containing "failed" in any letter case jumps to the catch as a
                    // failed login; a null reply ends there too, through NullPointerException.
                    if(data.toLowerCase().contains("failed"))
                        throw new Exception();

                    // Credentials are saved or cleared only after the reply passed that check, so
                    // a failed attempt keeps whatever was stored.
                    if (mAutoLogin)
                        saveUserCredentials(mUsername, mWebaddress);
                    else
                        clearUserCredentials();

                    // For login result
                    XmlElement root = new XmlElement(data);
                    // The root element's text is used as the user id for the follow-up request.
                    String user_id = root.getText();

                    getUserInfo(user_id);
                }catch(Exception e){
                    // isAdded guards getContext and getString, which need an attached fragment.
                    if(isAdded()) {
                        Toast.makeText(getContext(), getString(R.string.error_login), Toast.LENGTH_LONG).show();
                    }
                    // Login failed
                    logOut();
                }
                break;

            case GetUserInfo:
                try {
                    // For get user info result
                    XmlElement root = new XmlElement(data);
                    // The user element sits under the root's first child.
                    XmlElement userdetails = root.getChild(0);
                    userdetails = userdetails.getChildByName("user");

                    // Login succeeded
                    UserInfo user = new UserInfo(userdetails);
                    // This is the only path that reports a successful login.
                    mListener.onLoginStatusChanged(true, user);
                }catch(Exception e){
                    if(isAdded()) {
                        Toast.makeText(getContext(), getString(R.string.error_login_sm), Toast.LENGTH_LONG).show();
                    }
                    // Login failed
                    logOut();
                }
                break;
        }
    }

    public String getWebAddress(){
        return mWebaddress;
    }

    private void saveUserCredentials(String username, String webaddress){
        ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(
                getContext(), this.getString(R.string.preference_user), Context.MODE_PRIVATE);
        // The password is never stored; only the username and the web address are.
        prefs.edit().putString(PREF_USERNAME, username).putString(PREF_WEBADDRESS, webaddress).commit();
    }

    private void clearUserCredentials(){
        Context context = getContext();
        ObscuredSharedPreferences prefs = new ObscuredSharedPreferences(
                context, context.getString(R.string.preference_user), Context.MODE_PRIVATE);
        prefs.edit().remove(PREF_USERNAME).remove(PREF_WEBADDRESS).commit();

        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, the sync manager instance is created and removeAllCookies is used;
        // older versions call removeAllCookie.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieSyncManager.createInstance(context);
            cookieManager.removeAllCookies(null);
        }
        else
            cookieManager.removeAllCookie();
    }



    public void getUserInfo(String user_id) {
        // Get user's information
        if (!user_id.isEmpty()) {
            WebService webservice = new WebService(
                    getContext(),
                    "get_user.xml",
                    this,
                    WebService.HttpMethod.GET,
                    WebService.RequestCode.GetUserInfo);
            webservice.execute(
                    new BasicNameValuePair("user_id", user_id));
        }
        else{
            Toast.makeText(getContext(), getString(R.string.error_login_sm), Toast.LENGTH_LONG).show();
            ((MainActivity)getActivity()).onLoginStatusChanged(false, null);
        }
    }
}
