/*
 * Shows the latest notifications for one device as a list. onCreate asks the web service for them
 * with the app id and the device token from the arguments; when the token is empty it skips the
 * request and calls onData with no result. onData parses the reply as XML and turns each child
 * element into a row through NotificationArrayAdapter. It also clears the busy flag that stops a
 * second request from starting while one is pending. onCreateView adds an empty-state view so an
 * empty list still shows text.
 */
package com.ralvedor.worklifenab.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.data.NotificationArrayAdapter;
import com.ralvedor.worklifenab.data.XmlElement;
import com.ralvedor.worklifenab.network.WebService;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class NotificationFragment extends ListFragment implements WebService.Listener {

    private static final String ARG_DEVICE_TOKEN = "deviceToken";

    public static final String TAG = "NotificationFragment";
    public static final String TITLE = "Notifications";

    /**
     * Set just before execute and cleared at the end of onData, whether parsing worked or threw.
     */
    private boolean mAsyncTaskActive;

    public static NotificationFragment newInstance(String regId) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_TOKEN, regId);
        fragment.setArguments(args);
        return fragment;
    }
    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebService webService = new WebService(getActivity(), "GetLatestNotificationsForDevice", this, WebService.HttpMethod.GET, WebService.RequestCode.Notifications);

        String token = getArguments().getString(ARG_DEVICE_TOKEN);

        // An empty token cannot identify the device, so the list is filled at once with no rows
        // instead of calling the service.
        if (token.isEmpty())
            onData(null, WebService.RequestCode.Notifications);
        else if(!mAsyncTaskActive){
            mAsyncTaskActive = true;
            webService.execute(new BasicNameValuePair("appId", getString(R.string.appswiz_appId)), new BasicNameValuePair("deviceToken", token));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        // The empty view is added to the list's own parent so that setEmptyView can show it in
        // place of the list when the adapter has no items.
        View emptyView = inflater.inflate(R.layout.empty_text, null);
        ((ViewGroup) list.getParent()).addView(emptyView);
        list.setEmptyView(emptyView);
        return view;
    }


    @Override
    public void onData(String result, WebService.RequestCode requestCode) {

        ArrayList<XmlElement> notifications = null;

        try {

        if(result != null && !result.isEmpty()) {
            XmlElement xml = new XmlElement(result);
            notifications = xml.getChildren();
        }

        // A null or empty reply, or XML whose children come back null, ends up as an empty list
        // rather than no adapter.
        if (notifications == null)
            notifications = new ArrayList<XmlElement>();

        setListAdapter(new NotificationArrayAdapter(getActivity(), notifications));
        }
        catch(Exception e){
            Log.w(TAG, e.toString());
        }
        mAsyncTaskActive = false;
    }

}
