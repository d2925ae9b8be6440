/*
 * Shows one deal's details and lets the user act on them. onCreateView hides the content and shows
 * the host's loading indicator, then either reuses the product already held for the same id or
 * requests it from the web service by id. onData parses the reply into a Product, and setupOffer
 * fills the logo, texts and buttons, reveals the content and hides the loading indicator. Clicks
 * open a map, the dialler or a mail app for the product, and the coupon button hands the product
 * to the Listener.
 */
package com.ralvedor.worklifenab.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.data.Product;
import com.ralvedor.worklifenab.data.XmlElement;
import com.ralvedor.worklifenab.network.WebService;
import com.squareup.picasso.Picasso;

import org.apache.http.message.BasicNameValuePair;

public class OfferFragment extends Fragment implements View.OnClickListener, WebService.Listener {

    private static final String ARG_PRODUCT_ID = "id";

    public static final String TAG = "OfferFragment";

    public static final String TITLE = "Deal details";

    private Listener mListener;
    /**
     * Last product loaded. It is kept across view recreation, so returning to the same id skips
     * another request.
     */
    private Product mProduct;

    public static OfferFragment newInstance(String id, Listener listener) {
        OfferFragment fragment = new OfferFragment();
        fragment.mListener = listener;

        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public OfferFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment that the system recreates has lost its listener: the host activity is it.
        if (mListener == null)
            mListener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);
        ((MainActivity) getActivity()).showLoading();

        View rootView = inflater.inflate(R.layout.fragment_offer, container, false);
        // The content stays invisible until setupOffer has filled it, which is the only place that
        // makes it visible.
        rootView.findViewById(R.id.content).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.button_coupon).setOnClickListener(this);

        String product_id = getArguments().getString(ARG_PRODUCT_ID);

        // The id comparison ignores case, so "AB1" and "ab1" count as the same product.
        if (mProduct != null && mProduct.id.equalsIgnoreCase(product_id))
            setupOffer(mProduct, rootView);
        else {
            WebService webService = new WebService(getActivity(), "get_product.xml", this, WebService.HttpMethod.GET, WebService.RequestCode.GetProduct);
            webService.execute(new BasicNameValuePair("id", product_id));
        }

        return rootView;
    }

    /**
     * Phone and email buttons are hidden when their value is null or empty, and get click handling
     * only otherwise; the address button is always wired. Name, details and text are rendered from
     * HTML, and links in the details and text become clickable.
     */
    private void setupOffer(Product product, View rootView) {
        ImageView logo = (ImageView) rootView.findViewById(R.id.imageView_logo);
        Picasso.with(getActivity())
                .load(product.image_url)
                .placeholder(android.R.drawable.ic_menu_gallery)
                .error(R.drawable.broken_link)
                .into(logo);

        rootView.findViewById(R.id.button_address).setOnClickListener(this);
        if (product.phone != null && !product.phone.isEmpty())
            rootView.findViewById(R.id.button_phone).setOnClickListener(this);
        else rootView.findViewById(R.id.button_phone).setVisibility(View.GONE);

        if (product.email != null && !product.email.isEmpty())
            rootView.findViewById(R.id.button_email).setOnClickListener(this);
        else rootView.findViewById(R.id.button_email).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.textView_name)).setText(Html.fromHtml(product.name));
        ((TextView) rootView.findViewById(R.id.textView_offer)).setText(Html.fromHtml(product.details));
        ((TextView) rootView.findViewById(R.id.textView_offer)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) rootView.findViewById(R.id.textView_text)).setText(Html.fromHtml(product.text));
        ((TextView) rootView.findViewById(R.id.textView_text)).setMovementMethod(LinkMovementMethod.getInstance());

        rootView.findViewById(R.id.content).setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).hideLoading();
    }

    @Override
    public void onData(String result, WebService.RequestCode requestCode) {
        switch (requestCode) {
            case GetProduct:
                try {
                    // Any failure here, from parsing the reply to filling the views, shows a short
                    // error and leaves the screen through the back action.
                    mProduct = new Product(getActivity(), new XmlElement(result).getChildByName("product"));
                    setupOffer(mProduct, getView());
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.error_get_product), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }
                break;
        }
        ((MainActivity) getActivity()).hideLoading();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.button_address:
                // The map query puts the coordinates first and the encoded name and address in
                // brackets as a label. For latitude 1.5, longitude 2.5, name Cafe and address
                // Main, the URI is geo:0,0?z=18&q=1.5,2.5(Cafe, Main) at zoom 18.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:0,0?z=18&q=%s,%s(%s, %s)", mProduct.latitude, mProduct.longitude, Uri.encode(mProduct.name), Uri.encode(mProduct.address))));
                break;
            case R.id.button_phone:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mProduct.phone));
                break;
            case R.id.button_email:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mProduct.email));
                break;
            case R.id.button_coupon:
                // Coupon requests go to the listener instead of starting an activity, hence the
                // early return.
                mListener.onCouponRequested(mProduct);
                return;
        }

        if (intent != null)
            startActivity(intent);
    }

    /**
     * This only changes the stored id and does not refresh the view. The new product is fetched by
     * the next onCreateView, unless it matches the id of mProduct.
     */
    public void setProductId(String id) {
        getArguments().putString(ARG_PRODUCT_ID, id);
    }

    public interface Listener {
        public void onCouponRequested(Product product);
    }
}
