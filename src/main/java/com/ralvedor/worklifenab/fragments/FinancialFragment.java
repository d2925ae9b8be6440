/*
 * Lists financial offers for one fixed category, fetched once from search.xml when the fragment is
 * created. The reply comes back to onData, which parses it into XmlElement offers, sorts them with
 * OfferComparator, moves up to three offers with fixed ids to the head of the list and hands the
 * result to an OffersArrayAdapter. Tapping a row reads that offer's id child and passes it to the
 * Listener, which comes from newInstance or, failing that, from the host context in onAttach.
 * onCreateView attaches an empty-text view that the list shows while it has no offers.
 */
package com.ralvedor.worklifenab.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.data.OfferComparator;
import com.ralvedor.worklifenab.data.OffersArrayAdapter;
import com.ralvedor.worklifenab.data.XmlElement;
import com.ralvedor.worklifenab.network.WebService;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;

public class FinancialFragment extends ListFragment implements WebService.Listener {
    public interface Listener {
        void onFinancialOfferSelected(String offer_id);
    }

    public static final String TAG = "FinancialFragment";

    /**
     * Fixed request parameters, sent as cid and cat_id in onCreate.
     */
    private static final String CID = "1639";
    private static final String CATEGORY_ID = "444";

    public static final String TITLE = "Financial offers";

    /**
     * Receives offer selections; onListItemClick relies on it having been set by newInstance or
     * onAttach.
     */
    private Listener mListener;


    /**
     * The listener is kept only in a field, never in arguments; a fragment that the system
     * recreates takes the host activity as its listener in onAttach.
     */
    public static FinancialFragment newInstance(Listener listener) {
        FinancialFragment fragment = new FinancialFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to the context only when newInstance supplied no listener; a context that
        // doesn't implement Listener makes this cast throw ClassCastException.
        if (mListener == null)
            mListener = (Listener) context;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's items are the XmlElement offers set in onData, so the row position maps
        // straight to an offer.
        final XmlElement offer = (XmlElement) getListAdapter().getItem(position);
        XmlElement child = offer.getChildByName("id");
        String offer_id = child.getText();
        mListener.onFinancialOfferSelected(offer_id);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get list of generic offers for the category
        WebService webservice = new WebService(
                getActivity(),
                "search.xml",
                this,
                WebService.HttpMethod.GET,
                WebService.RequestCode.None);
        // The fragment passed itself as the WebService listener, so the reply reaches onData; the
        // country value is fixed as well.
        webservice.execute(
                new BasicNameValuePair("cid", CID),
                new BasicNameValuePair("cat_id", CATEGORY_ID),
                new BasicNameValuePair("country", "Australia"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);

        // The ListFragment's default view holds a ListView with android.R.id.list, and its parent
        // must be a ViewGroup so the empty view can be added beside it.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        // Inflated with a null root, so no layout params from the container apply to it.
        View empty = inflater.inflate(R.layout.empty_text, null);
        // must add the view
        ((ViewGroup) listView.getParent()).addView(empty);
        // The list shows this view whenever its adapter is missing or has no items.
        listView.setEmptyView(empty);
        return rootView;
    }

    @Override
    public void onData(String data, WebService.RequestCode requestCode) {
        try {
            ArrayList<XmlElement> offers = new ArrayList<>();
            // With null or empty data, offers stays empty and the "empty" text shows.
            if (data != null && !data.isEmpty()) {
                XmlElement root = new XmlElement(data);
                // Each direct child of the root element is taken as one offer.
                offers = root.getChildren();
            }

            // With a null result from getChildren, the adapter below is built with null.
            if (offers != null) {
                // Sorted first, so the offers that aren't featured keep OfferComparator's order
                // after the move below.
                Collections.sort(offers, new OfferComparator());

                // Fixed slots give the featured offers a set order, slot 0 first, wherever sorting
                // put them; a later offer with the same id overwrites the earlier one in its slot.
                XmlElement[] musketeers = new XmlElement[3];
                for (int i = 0; i < offers.size(); i++) {
                    XmlElement offer = offers.get(i);
                    // A switch on a null String throws NullPointerException, which lands in the
                    // catch below.
                    String id = offer.getChildByName("id").getText();
                    switch (id) {
                        case "1032796":
                            musketeers[0] = offer;
                            break;

                        case "1032801":
                            musketeers[1] = offer;
                            break;

                        case "1033150":
                            musketeers[2] = offer;
                            break;
                    }
                }

                // Move the featured offers that were found to the top of the list
                ArrayList<XmlElement> featured = new ArrayList<>();
                for (XmlElement musketeer : musketeers) {
                    if (musketeer != null) {
                        featured.add(musketeer);
                    }
                }
                // removeAll then addAll at index 0 moves the featured offers: sorted [A, X, B, Y]
                // with Y in slot 0 and X in slot 1 becomes [Y, X, A, B].
                offers.removeAll(featured);
                offers.addAll(0, featured);
            }

            OffersArrayAdapter adapter = new OffersArrayAdapter(getActivity(), offers);
            setListAdapter(adapter);
        } catch (Exception e) {
            // A reply that can't be read, such as an offer without an id, shows the "empty" text.
            Log.w(TAG, e.toString());
            // isAdded guards getActivity, which returns null once the fragment is detached.
            if (isAdded())
                setListAdapter(new OffersArrayAdapter(getActivity(), new ArrayList<XmlElement>()));
        }
    }
}
