/*
 * Lets a signed-in passenger refer a friend by email and shows how many referral discounts they
 * hold. When the view is created, initializeViews wires the buttons and, if a passenger is loaded,
 * asks the server for the referral count, which setReferralCount writes into the HTML text.
 * Confirm runs a login check, then email validation, then the referral request. That order matters
 * because validateFields stores the email that referToFriend sends. Both requests run through
 * Retrofit callbacks that parse a JSON body with a "Status" field and show its "ErrorMessage" on
 * anything other than "Success".
 */
package com.dd.catablackcar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferFriend extends Fragment implements View.OnClickListener {


    public static final String ACTION_BAR_TITLE = "Refer a Friend";

    EditText emailEt;
    Button confirm;
    Button cancel;
    CustomToast ctoast;
    IApiInterface apiInterface;
    String email;


    TextView referralsTv;

    /**
     * HTML template whose single "0" is swapped for the live count; the bold tags survive because
     * Html.fromHtml renders them.
     */
    String referrals = "You have <b>0</b> referral discount available";
    int referralCount = 9;

    public ReferFriend() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refer_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews();
    }

    /**
     * Views are looked up through the host activity, not through the view passed to onViewCreated.
     * The count request is skipped when no passenger is loaded, because it needs the passenger id.
     */
    private void initializeViews() {
        emailEt = getActivity().findViewById(R.id.email);
        confirm = getActivity().findViewById(R.id.confirm);
        cancel = getActivity().findViewById(R.id.cancel);
        referralsTv = getActivity().findViewById(R.id.referrals);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        apiInterface = ApiClient.getClient().create(IApiInterface.class);
        ctoast = new CustomToast(getContext());

        if (AppController.getPassenger() != null)
            getReferCount();

    }

    private void setReferralCount() {
        // Replaces the "0" in the stored text, which is kept for the next count. For example, a
        // count of 3 turns <b>0</b> into <b>3</b>.
        String shown = referrals.replace("0", "" + referralCount);
        referralsTv.setText(Html.fromHtml(shown));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Leaving this screen by any route also pops the fragment stack, but only when the host is
        // MainActivity; other hosts are left untouched.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).popUpFragments();
        }
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                ((MainActivity) getActivity()).popUpFragments();
                break;
            case R.id.confirm:
                // A signed-out user gets a sign-in toast and the email is not even validated.
                if (AppController.getIsUserLogin(getContext())) {
                    if (validateFields())
                        referToFriend();
                } else
                    ctoast.showToast(getString(R.string.error_refer_to_friend_sign_in));
                break;
        }
    }

    /**
     * Also stores the entered text in email, which referToFriend reads, so this must run first.
     * Helpers.validateEmailAddress returns the literal "validated" on success, or an error message
     * that is shown as a toast.
     */
    private boolean validateFields() {
        email = emailEt.getText().toString();

        String response = Helpers.validateEmailAddress(email);
        if (response.equals("validated"))
            return true;
        else {
            ctoast.showToast(response);
            return false;
        }
    }

    private void referToFriend() {
        UiHelpers.showProgressDialog(getContext(), "", "Referring Friend");
        Call<ResponseBody> callReferFriend = apiInterface.referThisEmail("ReferAFriend", email, AppController.getPassenger().getPassengerId());
        callReferFriend.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is hidden before parsing, so it closes even if the body is
                // unreadable.
                UiHelpers.hideProgressDialog();
                try {
                    // A non-2xx response is turned into an IOException so it joins the JSON
                    // failures in one catch. Those failures are only logged, so the user sees no
                    // message.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("ab", jsonObject.toString());
                    // For example, {"Status":"Success"} shows the success string, while
                    // {"Status":"Failed","ErrorMessage":"Already referred"} shows "Already
                    // referred".
                    if (jsonObject.getString("Status").equals("Success")) {
                        ctoast.showToast(R.string.success_refer_friend);
                    } else {
                        ctoast.showToast(jsonObject.getString("ErrorMessage"));

                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                UiHelpers.hideProgressDialog();
                // Once the fragment is detached there is no activity to show the dialog, so the
                // failure is dropped.
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Runs without a progress dialog. On success it overwrites referralCount, so a count of 2
     * shows "You have 2 referral discount available".
     */
    private void getReferCount() {

        Call<ResponseBody> callReferCount = apiInterface.getTotalRefrelCount("RefferalCount", AppController.getPassenger().getPassengerId());
        callReferCount.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.i("ab", jsonObject.toString());
                    if (jsonObject.getString("Status").equals("Success")) {
                        referralCount = jsonObject.getInt("Count");
                        setReferralCount();
                    } else {
                        ctoast.showToast(jsonObject.getString("ErrorMessage"));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());

            }
        });
    }
}
