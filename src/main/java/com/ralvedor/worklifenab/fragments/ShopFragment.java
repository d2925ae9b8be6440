/*
 * Opens the online shop in a WebView, signed in automatically for the current user. newInstance
 * stores the unique id, user name, client name and domain as arguments. onCreateView picks the
 * login name from them, builds the auto-login address with each value URL-encoded, and loads it.
 * Back key presses walk the WebView history, load errors appear as a toast, and the host's
 * progress bar tracks loading until the page completes or the fragment pauses.
 */
package com.ralvedor.worklifenab.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;

public class ShopFragment extends Fragment {
    private static final String ARG_CLIENTNAME = "clientname";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_UNIQUEID = "uniqueid";
    private static final String ARG_DOMAIN = "domainname";

    public static final String TAG = "ShopFragment";

    public static final String TITLE = "Online Shop";

    private ProgressBar mProgressBar;
    private WebView mWebView;

    /**
     * Holds the login name sent in the URL; it is set again on each onCreateView.
     */
    String name ;

    public static ShopFragment newInstance(String uniqueid, String username, String clientname, String domain_url) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_CLIENTNAME, clientname);
        args.putString(ARG_DOMAIN, domain_url);
        args.putString(ARG_UNIQUEID, uniqueid);
        fragment.setArguments(args);
        return fragment;
    }

    public ShopFragment() {
        // Required empty public constructor
    }


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);
        View rootView = inflater.inflate(R.layout.webview, container, false);
        // The progress bar belongs to the host layout and is found through the container's root
        // view, so the container must not be null here.
        mProgressBar = (ProgressBar) container.getRootView().findViewById(R.id.progressBar);
        mWebView = (WebView) rootView.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Returning false when there is no history lets the activity handle back, which
                // leaves the shop screen.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                    mWebView.goBack();
                    handled = true;
                }
                return handled;
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setVisibility(ProgressBar.VISIBLE);
                mProgressBar.setProgress(progress);
                if (progress == 100)
                    mProgressBar.setVisibility(View.GONE);
            }
        });

        // Fall back to the unique id when no user name is known
        if(getArguments().getString(ARG_USERNAME).isEmpty())
        {
            name = getArguments().getString(ARG_UNIQUEID);
        }
        else
        {
            name = getArguments().getString(ARG_USERNAME);
        }
        String url = "https://www.shop.example/users/auto_login?username=" + Uri.encode(name) + "&client_name=" + Uri.encode(getArguments().getString(ARG_CLIENTNAME)) + "&domain_url=https%3A%2F%2F" + Uri.encode(getArguments().getString(ARG_DOMAIN)) + "%2F";
        mWebView.loadUrl(url);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the load on pause also hides the shared progress bar, which would otherwise
        // stay in whatever state the last progress update left it.
        mWebView.stopLoading();
        mProgressBar.setVisibility(View.GONE);
    }

}
