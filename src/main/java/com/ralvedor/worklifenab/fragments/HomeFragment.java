/*
 * Shows the home menu: a banner image taken from the get_client_banner.xml reply, plus buttons
 * whose clicks are forwarded by view id to the Listener. newInstance stores the client id and the
 * gcm_support flag in arguments. onCreateView reads them to request the banner and to decide
 * whether the notification button is wired or hidden. The banner request goes out each time the
 * view is created, and onData loads the image into the banner ImageView with Picasso only while a
 * view exists.
 */
package com.ralvedor.worklifenab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.data.UserInfo;
import com.ralvedor.worklifenab.data.XmlElement;
import com.ralvedor.worklifenab.network.WebService;
import com.squareup.picasso.Picasso;

import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends Fragment implements View.OnClickListener, WebService.Listener {
    public interface Listener {
        void onHomeMenuClick(int id);
    }

    public static final String TAG = "HomeFragment";
    private static final String ARG_CLIENT_ID = "cid";
    private static final String ARG_GCM_SUPPORT = "gcm_support";

    public static final String TITLE = "Home";
    /**
     * Set only by newInstance and not kept in arguments, so onClick checks it for null.
     */
    private Listener mListener;

    public static HomeFragment newInstance(Listener listener, UserInfo userInfo, boolean gcm_support) {
        HomeFragment fragment = new HomeFragment();
        fragment.mListener = listener;

        //Supply inputs as an argument
        Bundle args = new Bundle();
        // Arguments survive fragment recreation, unlike mListener.
        args.putString(ARG_CLIENT_ID, userInfo.client_id);
        args.putBoolean(ARG_GCM_SUPPORT, gcm_support);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        String client_id = getArguments().getString(ARG_CLIENT_ID);
        WebService webService = new WebService(getActivity(),
                "get_client_banner.xml",
                this,
                WebService.HttpMethod.GET,
                WebService.RequestCode.None);
        webService.execute(
                new BasicNameValuePair("cid", client_id));

        //If the operating system is QNX, hide the around button
        if (System.getProperty("os.name").equals("qnx"))
            rootView.findViewById(R.id.button_around).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.button_around).setOnClickListener(this);

        rootView.findViewById(R.id.button_card).setOnClickListener(this);
        rootView.findViewById(R.id.button_shop).setOnClickListener(this);
        rootView.findViewById(R.id.button_finance).setOnClickListener(this);

        // If GCM is supported, display notifications button, otherwise hide it
        if (getArguments().getBoolean(ARG_GCM_SUPPORT))
            rootView.findViewById(R.id.button_notification).setOnClickListener(this);
        else
            rootView.findViewById(R.id.button_notification).setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onClick(View button) {
        if (mListener != null)
            mListener.onHomeMenuClick(button.getId());
    }

    @Override
    public void onData(String data, WebService.RequestCode requestCode) {
        try {
            // The reply can arrive after the view is gone, and then there is nowhere to show the
            // banner.
            if (getView() != null) {
                ImageView imgView = (ImageView) getView().findViewById(R.id.banner);

                XmlElement root = new XmlElement(data);
                // The banner address is the content attribute of the root element.
                String url = root.getAttribute("content");
                // Drops everything before the first 'h', so any text ahead of the address is cut
                // off; with no 'h', indexOf gives -1, substring throws, and the empty catch leaves
                // the banner as it was.
                url = url.substring(url.indexOf("h"));
                // Shows the gallery icon while loading and the bundled banner drawable if loading
                // fails.
                Picasso.with(getActivity())
                        .load(url)
                        .placeholder(android.R.drawable.ic_menu_gallery)
                        .error(R.drawable.banner)
                        .into(imgView);
            }
        } catch (Exception e) {
        }
    }
}
