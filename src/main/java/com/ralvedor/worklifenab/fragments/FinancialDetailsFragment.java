/*
 * Shows the details of one offer, identified by a product id kept in the arguments. onCreateView
 * hides the content and shows loading. It then either reuses the held product when its id matches
 * or requests it from get_product.xml. onData builds the product from the reply's product element
 * and fills the views, or shows an error toast and goes back on any exception. setProductId
 * changes the id used the next time the view is created.
 */
package com.ralvedor.worklifenab.fragments;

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
import com.ralvedor.worklifenab.data.SafeUrlSpan;
import com.ralvedor.worklifenab.data.XmlElement;
import com.ralvedor.worklifenab.network.WebService;
import com.squareup.picasso.Picasso;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FinancialDetailsFragment extends Fragment implements WebService.Listener{

	public static final String TAG = "FinancialDetailsFragment";
	public static final String TITLE = "Offer details";

	private static final String ARG_PRODUCT_ID = "id";

	private Product mProduct;

	public static FinancialDetailsFragment newInstance(String productId){
		FinancialDetailsFragment fragment = new FinancialDetailsFragment();

		Bundle args = new Bundle();
		args.putString(ARG_PRODUCT_ID, productId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);
		((MainActivity) getActivity()).showLoading();
		View root = inflater.inflate(R.layout.fragment_financial_details, container, false);

		// hide views until the offer is set up
		root.findViewById(R.id.content).setVisibility(View.INVISIBLE);

		String product_id = getArguments().getString(ARG_PRODUCT_ID);
		// Reuses the held product only when its id matches the argument ignoring case, e.g. held
		// "A1" with argument "a1". mProduct outlives the view, so returning to this fragment skips
		// the request.
		if( mProduct != null && mProduct.id.equalsIgnoreCase(product_id) ){
			setupOffer(mProduct, root);
		} else {
			WebService webService = new WebService(getActivity(), "get_product.xml", this, WebService.HttpMethod.GET, WebService.RequestCode.GetProduct);
			webService.execute(new BasicNameValuePair("id", product_id));
		}

		return root;
	}

	/**
	 * The name goes through plain Html.fromHtml, while details and text go through
	 * SafeUrlSpan.parseSafeHtml and get LinkMovementMethod so their links respond to taps.
	 */
	private void setupOffer(Product product, View root){
		ImageView logo = (ImageView) root.findViewById(R.id.imageView_logo);
		Picasso.with(getActivity()).load(product.image_url).placeholder(android.R.drawable.ic_menu_gallery).error(R.drawable.broken_link).into(logo);

		((TextView) root.findViewById(R.id.textView_name)).setText(Html.fromHtml(product.name));

		((TextView) root.findViewById(R.id.textView_offer)).setText(SafeUrlSpan.parseSafeHtml(product.details));
		((TextView) root.findViewById(R.id.textView_offer)).setMovementMethod(LinkMovementMethod.getInstance());

		((TextView) root.findViewById(R.id.textView_text)).setText(SafeUrlSpan.parseSafeHtml(product.text));
		((TextView) root.findViewById(R.id.textView_text)).setMovementMethod(LinkMovementMethod.getInstance());

		// Revealed only after all fields are set, undoing the INVISIBLE set in onCreateView.
		root.findViewById(R.id.content).setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).hideLoading();
	}

	@Override
	public void onData(String result, WebService.RequestCode requestCode) {
		switch( requestCode ) {
			case GetProduct:
				try {
					// Any exception thrown while building the product or filling the views is
					// caught below.
					mProduct = new Product(getActivity(), new XmlElement(result).getChildByName("product"));
					// getView() is the root returned by onCreateView, so the reply is applied to
					// the current view.
					setupOffer(mProduct, getView());
				} catch( Exception e ){
					Toast.makeText(getActivity(), getString(R.string.error_get_product), Toast.LENGTH_SHORT).show();
					// On failure the user is sent back out of this screen, since no offer can be
					// shown.
					getActivity().onBackPressed();
				}
				break;
		}

		((MainActivity) getActivity()).hideLoading();
	}

	/**
	 * Changes only the argument; the next onCreateView compares it with mProduct and fetches again
	 * when they differ.
	 */
	public void setProductId( String id ){
		getArguments().putString(ARG_PRODUCT_ID, id);
	}
}
