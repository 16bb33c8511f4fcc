/*
 * Shows how many more rides the passenger needs for gold membership. initializeViews reuses the
 * model cached in GoldMemberHelper when there is one. Otherwise it requests eligibility and uses
 * the result only if the fragment is still attached. setGoldMembership then swaps the spinner for
 * the text and bolds the key part. Detaching the fragment also pops fragments in MainActivity.
 */
package com.dd.catablackcar.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.helpers.GoldMemberHelper;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;

public class GoldMemberShip extends Fragment {
    private final String ACTION_BAR_TILE = "Gold Membership";
    TextView goldMembershipTv;
    ProgressBar pbWait;
    String goldMembership = "You are <b>0</b> rides away from Gold\n Membership";
    GoldMemberHelper.GoldMemberShipModel mGSMModel;

    public GoldMemberShip() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gold_member_ship, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    private void initializeViews(View view) {
        goldMembershipTv = view.findViewById(R.id.goldmembership);
        pbWait = view.findViewById(R.id.pb_wait);
        if (GoldMemberHelper.getmGmsModel() == null) {
            IApiInterface iai = ApiClient.getClient().create(IApiInterface.class);
            // The lambda parameter shadows the field, so the result is stored through
            // this.mGSMModel. The isAdded check keeps a late reply from touching views after the
            // fragment has left.
            new GoldMemberHelper(getContext(), iai, mGSMModel -> {
                if (!isAdded()) return;
                this.mGSMModel = mGSMModel;
                setGoldMembership();
            }).checkGoldEligibilty();
        } else {
            mGSMModel = GoldMemberHelper.getmGmsModel();
            setGoldMembership();

        }

    }

    /**
     * With a count of zero, the server message is shown and bolded from its last space up to, but
     * not including, its last period. For "You are now a Gold member." that is " member". The
     * message must contain a period after its last space. Otherwise the formatted resource is
     * bolded from index 8 for as many characters as the count has digits: a count of 12 gives the
     * span 8 to 10. Offset 8 fits a text that starts with the eight characters "You are ".
     */
    private void setGoldMembership() {
        goldMembershipTv.setVisibility(View.VISIBLE);
        pbWait.setVisibility(View.GONE);
        String goldMembership = String.format(getString(R.string.goldmembership), mGSMModel.count);
        SpannableStringBuilder spannableStringBuilder = null;
        if (mGSMModel.count == 0) {
            spannableStringBuilder = getBoldText(mGSMModel.message.lastIndexOf(" "),
                    mGSMModel.message.lastIndexOf("."), mGSMModel.message);
        } else {
            int lengthOfCount = (mGSMModel.count + "").length();
            spannableStringBuilder = getBoldText(8,
                    (8 + lengthOfCount), goldMembership);
        }
        goldMembershipTv.setText(spannableStringBuilder);
    }

    /**
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the span from turning
     * bold.
     */
    private SpannableStringBuilder getBoldText(int start, int end, String text) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TILE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        // Leaving this screen by any route also pops fragments, but only when the host is
        // MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).popUpFragments();
        }
        super.onDetach();
    }

}
