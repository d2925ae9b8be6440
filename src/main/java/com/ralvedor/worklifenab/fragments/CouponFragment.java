/*
 * Shows a redeemable coupon for one product together with the member's details, and reports
 * redemptions to the server. newInstance stores the user details in the arguments, and setProduct
 * stores the product there too. onCreateView reads the product back, fills the views and hides the
 * loading indicator it showed. The redeem button shows loading again and posts user, client,
 * product id and product coordinates; onData toasts the outcome and hides loading. The terms
 * button shows the product's HTML terms in a dialog.
 */
package com.ralvedor.worklifenab.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.data.Product;
import com.ralvedor.worklifenab.data.UserInfo;
import com.ralvedor.worklifenab.network.WebService;
import com.squareup.picasso.Picasso;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CouponFragment extends Fragment implements View.OnClickListener, WebService.Listener {

	public static final String TAG = "CouponFragment";
	public static final String TITLE = "Coupon";

	private Product mProduct;

	private static final String ARG_CUSTOMER_NAME = "customer_name";
	private static final String ARG_MEMBERSHIP_ID = "membership_id";
	private static final String ARG_CLIENT_NAME = "client_name";
	private static final String ARG_CLIENT_ID = "client_id";
	private static final String ARG_PRODUCT = "product";

	/**
	 * User details and the product go in the arguments, so a fragment that the system recreates
	 * keeps them. setProduct must run before onCreateView, because setupCoupon dereferences it.
	 */
	public static CouponFragment newInstance(UserInfo userInfo, Product product){
		CouponFragment fragment = new CouponFragment();
		Bundle args = new Bundle();
		// Joins first and last name with one space, e.g. "Ann" and "Lee" give "Ann Lee"; a null
		// part prints as "null".
		args.putString(ARG_CUSTOMER_NAME, String.format("%s %s", userInfo.first_name, userInfo.last_name));
		// The username is both shown as the membership id and sent as user_id on redemption.
		args.putString(ARG_MEMBERSHIP_ID, userInfo.username);
		args.putString(ARG_CLIENT_NAME, userInfo.client_name);
		args.putString(ARG_CLIENT_ID, userInfo.client_id);
		// The arguments must be attached before setProduct, because setProduct writes into
		// getArguments().
		fragment.setArguments(args);

		fragment.setProduct(product);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).getSupportActionBar().setTitle(TITLE);
		((MainActivity) getActivity()).showLoading();

		View root = inflater.inflate(R.layout.fragment_coupon, container, false);

		// hide views until the coupon is set up
		root.findViewById(R.id.content).setVisibility(View.INVISIBLE);

		root.findViewById(R.id.button_redeem).setOnClickListener(this);
		root.findViewById(R.id.button_tnc).setOnClickListener(this);

		// Replaces the field with the copy from the arguments; after recreation the field starts
		// null and only this line restores it.
		mProduct = (Product) getArguments().getSerializable(ARG_PRODUCT);
		setupCoupon(mProduct, root);

		return root;
	}

	private void setupCoupon(Product product, View root){
		ImageView logo = (ImageView) root.findViewById(R.id.imageView_product);
		// Picasso loads the image asynchronously, showing the gallery placeholder meanwhile and
		// broken_link if loading fails.
		Picasso.with(getActivity()).load(product.image_url).placeholder(android.R.drawable.ic_menu_gallery).error(R.drawable.broken_link).into(logo);

		((TextView) root.findViewById(R.id.textView_vendor_name)).setText(product.name);
		((TextView) root.findViewById(R.id.textView_highlight)).setText(product.highlight);
		((TextView) root.findViewById(R.id.textView_customer_name)).setText(getArguments().getString(ARG_CUSTOMER_NAME));
		((TextView) root.findViewById(R.id.textView_membership_id)).setText(getArguments().getString(ARG_MEMBERSHIP_ID));
		((TextView) root.findViewById(R.id.textView_client_name)).setText(getArguments().getString(ARG_CLIENT_NAME));

		// Revealed only after every field is filled, undoing the INVISIBLE set in onCreateView.
		root.findViewById(R.id.content).setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).hideLoading();
	}

	@Override
	public void onData(String result, WebService.RequestCode requestCode) {
		switch( requestCode ) {
			case Redeem:
				// The reply body is compared to "success" ignoring case; any other text is
				// reported as a failure.
				if( result.equalsIgnoreCase("success") ){
					Toast.makeText(getActivity(), "Thank you for redeeming this offer!", Toast.LENGTH_LONG).show();
				} else{
					Toast.makeText(getActivity(), "Unable to redeem this offer at the moment. Please try again later.", Toast.LENGTH_LONG).show();
				}
				break;
		}

		((MainActivity) getActivity()).hideLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_redeem:
				((MainActivity) getActivity()).showLoading();

				// RequestCode.Redeem is what lets onData pick this reply out.
				WebService webservice = new WebService(getActivity(), "redeemed.xml", this, WebService.HttpMethod.POST, WebService.RequestCode.Redeem);
				// The coordinates sent are the product's, not the device's.
				webservice.execute(new BasicNameValuePair("user_id", getArguments().getString(ARG_MEMBERSHIP_ID)), new BasicNameValuePair("cid", getArguments().getString(ARG_CLIENT_ID)), new BasicNameValuePair("pid", mProduct.id), new BasicNameValuePair("lat", mProduct.latitude), new BasicNameValuePair("lon", mProduct.longitude));
				break;

			case R.id.button_tnc:
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setIcon(R.drawable.icon_menu_tnc);
				alertDialog.setTitle("Terms & Conditions");
				alertDialog.setMessage(Html.fromHtml(mProduct.t_n_c));
				// The listener is empty; tapping OK just lets the dialog dismiss itself.
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
				break;
		}
	}

	public void setProduct(Product product) {
		this.mProduct = product;
		// Requires arguments to be set already; storing the product serialized lets onCreateView
		// and recreated instances read it back.
		getArguments().putSerializable(ARG_PRODUCT, product);
	}
}
