/*
 * Runs a web login page in a WebView and reports the user id it yields. The page is loaded from
 * the URL given through setUrl, with JavaScript on and this fragment exposed to page scripts as
 * HTMLOUT. When a page under the app's base URL finishes, the WebView is taken off screen and a
 * script passes the page body back to onWebViewResponse. That method extracts the user id, or
 * reports null, to the Listener.
 */
package com.ralvedor.worklifenab.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;

public class SMLoginFragment extends Fragment {

    public static final String TAG = "SMLoginFragment";
    public static final String TITLE = "Log in";

    private Listener mListener;
    private ProgressBar mProgressBar;
    private WebView mWebView;

    private String mUrl;

    public static SMLoginFragment newInstance(Listener listener) {
        SMLoginFragment fragment = new SMLoginFragment();
        fragment.mListener = listener;
        return fragment;
    }

    public SMLoginFragment() {
        // Required empty public constructor
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);
        View rootView = inflater.inflate(R.layout.webview, container, false);
        // The progress bar lives in the host layout and is reached through the container's root
        // view. It is shown while pages load and hidden at full progress or on pause.
        mProgressBar = (ProgressBar) container.getRootView().findViewById(R.id.progressBar);
        mWebView = (WebView) rootView.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "HTMLOUT");
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Back steps through the page history first. Returning false when there is no
                // history lets the activity handle the key.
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

            public void onPageFinished(WebView view, String url) {
                // Only pages under the base URL string resource are treated as the login result;
                // any other page loads and stays on screen as normal.
                if (url.startsWith(getString(R.string.url))) {
                    ((ViewGroup) view.getParent()).removeView(view);
                    view.loadUrl("javascript:window.HTMLOUT.onWebViewResponse(document.getElementsByTagName('body')[0].innerHTML);");
                }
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
        // mUrl is read only here, so setUrl must be called before the view is created.
        mWebView.loadUrl(mUrl);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.stopLoading();
        mProgressBar.setVisibility(View.GONE);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @JavascriptInterface
    public void onWebViewResponse(String html) {
        // The id is taken from between the last "&lt;" and the first "&gt;", because angle
        // brackets in text appear escaped in innerHTML. For a body of "success &lt;42&gt;", start
        // is 8 + 4 = 12, end is 14, and the id is "42". WebView calls this method on its own
        // background thread, not the UI thread.
        if (html.contains("success")) {
            int start = html.lastIndexOf("&lt;") + 4;
            int end = html.indexOf("&gt;");
            String userId = html.substring(start, end);
            mListener.onSMLoginResponse(userId);
        } else  mListener.onSMLoginResponse(null);
    }

    public interface Listener {
        public void onSMLoginResponse(String userId);
    }

}
