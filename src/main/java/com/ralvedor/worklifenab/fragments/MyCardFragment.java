/*
 * Builds the card screen from arguments set in newInstance, so its data outlives fragment
 * recreation. onCreateView loads the card image with Picasso from files_url,
 * mobile_membership_card/, the client id and the card extension, then fills in name and membership
 * id and installs a swipe listener. flipCard, shared by swipes and the flip menu item, works out
 * the showing face from card_back's visibility and runs a FlipAnimation on card_holder. The terms
 * button swaps the container's fragment through a back-stack transaction.
 */
package com.ralvedor.worklifenab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvedor.worklifenab.FlipAnimation;
import com.ralvedor.worklifenab.OnSwipeListener;
import com.ralvedor.worklifenab.R;
import com.ralvedor.worklifenab.activities.MainActivity;
import com.ralvedor.worklifenab.data.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * Shows the membership card image, name and id. The card flips by menu or swipe, and the button
 * opens the terms screen, AboutFragment.
 */
public class MyCardFragment extends Fragment implements View.OnClickListener{
    public static final String TAG = "MyCardFragment";
    private static final String ARG_CLIENT_ID = "client_id";
    private static final String ARG_CARD_EXT = "card_ext";
    private static final String ARG_WEBADDRESS = "webaddress";
    private static final String ARG_NAME = "name";
    private static final String ARG_MEMBERSHIP_ID = "membership_id";

    public static final String TITLE = "My card";
    /**
     * Holds the last AboutFragment opened; only onClick writes it.
     */
    private AboutFragment mTNPFragment;

    public MyCardFragment(){
        // Set in the constructor, so instances the system recreates through this no-argument
        // constructor also get the menu.
        setHasOptionsMenu(true);
    }

    public static MyCardFragment newInstance(UserInfo user, String webaddress) {
        MyCardFragment fragment = new MyCardFragment();

        //Supply inputs as an arguments
        Bundle args = new Bundle();
        args.putString(ARG_CLIENT_ID, user.client_id);
        args.putString(ARG_CARD_EXT, user.card_ext);
        args.putString(ARG_WEBADDRESS, webaddress);
        // Stored already joined: first name A and last name B give "A B"; a null part prints as
        // "null".
        args.putString(ARG_NAME, String.format("%s %s", user.first_name, user.last_name));
        // The username is what the card shows as the membership id.
        args.putString(ARG_MEMBERSHIP_ID, user.username);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mycard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.action_flip_card:
                View card_back = getView().findViewById(R.id.card_back);
                // card_back being GONE means the front is showing; the menu item flips forward
                // from the front and in reverse from the back.
                if(card_back.getVisibility() == View.GONE)
                    flipCard(false);
                else
                    flipCard(true);
                break;

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(TITLE);

        View rootView = inflater.inflate(R.layout.fragment_my_card, container, false);

        // A left swipe flips forward, a right swipe in reverse.
        rootView.setOnTouchListener(new OnSwipeListener(getActivity()){
            public void onSwipeLeft(){
                flipCard(false);
            }
            public void onSwipeRight(){
                flipCard(true);
            }
        });

        String client_id = getArguments().getString(ARG_CLIENT_ID);
        String card_ext = getArguments().getString(ARG_CARD_EXT);
        // For example, client id 12 and extension .png give files_url +
        // "mobile_membership_card/12.png"; card_ext is appended as is, so it has to carry its own
        // dot.
        String url = getString(R.string.files_url) + "mobile_membership_card/" + client_id + card_ext;
        ImageView imgView = (ImageView)rootView.findViewById(R.id.card);
        // Shows the card drawable while loading and broken_link if the load fails.
        Picasso.with(getActivity()).load(url).placeholder(R.drawable.card).error(R.drawable.broken_link).into(imgView);

        ((TextView)rootView.findViewById(R.id.textView_customer_name)).setText(getArguments().getString(ARG_NAME));
        ((TextView)rootView.findViewById(R.id.textView_membership_id)).setText(getArguments().getString(ARG_MEMBERSHIP_ID));

        rootView.findViewById(R.id.button_tnp).setOnClickListener(this);

        return rootView;
    }

    private void flipCard(boolean reverse) {
        View rootView = getView();
        final View cardHolder = rootView.findViewById(R.id.card_holder);
        View card_front = cardHolder.findViewById(R.id.card_front);
        View card_back = cardHolder.findViewById(R.id.card_back);

        FlipAnimation flipAnimation;
        // card_back's visibility decides which face is showing; FlipAnimation gets the showing
        // face first and the other face second.
        if (card_back.getVisibility() == View.GONE) {
            // Front is showing
            flipAnimation = new FlipAnimation(card_front, card_back);
        }
        else {
            // Back is showing
            flipAnimation = new FlipAnimation(card_back, card_front);
        }

        // reverse is applied before the animation starts.
        if(reverse)
            flipAnimation.reverse();

        // Runs on the holder that contains both faces.
        cardHolder.startAnimation(flipAnimation);
    }

    @Override
    public void onClick(View v){
        FragmentTransaction transaction;
        switch (v.getId()) {
            case R.id.button_tnp:
                mTNPFragment = AboutFragment.newInstance();
                // The four animations are enter, exit, pop enter and pop exit, in that order.
                transaction = getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                                R.anim.slide_out_right)
                        .replace(R.id.container, mTNPFragment, null);
                // With the back-stack entry, Back returns to the card.
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            default:
                break;
        }
    }
}
