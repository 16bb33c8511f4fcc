/*
 * Verifies a one-time code after sign-up and, once the server accepts it, stores the passenger
 * record that SignUp passed in as the logged-in user. initializeViews reads the intent extras into
 * fields that the later calls rely on: verifyOtp sends the email with the typed code, and
 * resendOtp sends the email, country code and phone. A successful VerifyOtp leads to
 * loginPassenger, which writes the preferences, sets AppController flags for the screens behind
 * this one, and finishes. Server replies are parsed through ResponseHelper, and transport failures
 * show the connectivity dialog.
 */
package com.dd.catablackcar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.dd.catablackcar.network.ResponseHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * OTP entry after sign-up. A verified code logs in the passenger SignUp registered (its reply,
 * passed as "json") and closes, back home or on to the fare estimate.
 */
public class Otp extends BaseActivity implements View.OnClickListener {

    private ImageButton backbutton;
    private CustomToast customToast;
    private EditText otpEt;
    private Button verify;
    private TextView resendTv, sentToTv;
    private IApiInterface mApiClient;
    private PreferenceManager preferenceManager;
    /**
     * email identifies the user in both server calls; json is kept unchanged until a verified code
     * stores it.
     */
    private String countryCode, phoneNumber, email, json;
    /**
     * Set only from the "EstFareOTP" extra; when true, a verified login also raises
     * AppController.otpToEstimatedFareCheck.
     */
    private boolean fromEstFareOtp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        initializeViews();
    }

    private void initializeViews() {
        backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(this);
        customToast = new CustomToast(this);
        otpEt = findViewById(R.id.otp);
        verify = findViewById(R.id.verify);
        verify.setOnClickListener(this);
        resendTv = findViewById(R.id.resend);
        resendTv.setOnClickListener(this);
        sentToTv = findViewById(R.id.sentto);
        mApiClient = ApiClient.getClient().create(IApiInterface.class);
        preferenceManager = new PreferenceManager(this);

        // The extras SignUp.navigateToOtp puts; "cc" is the code as shown, with its "+".
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, and these reads would then
        // throw, so the screen must be started with them.
        countryCode = extras.getString("cc");
        phoneNumber = extras.getString("phone");
        email = extras.getString("email");
        fromEstFareOtp = extras.getBoolean("EstFareOTP");
        json = extras.getString("json");
        // The label shows the same email address that verifyOtp and resendOtp send.
        sentToTv.setText(email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.verify:
                // Trimmed, so a code typed with surrounding spaces is sent without them; a blank
                // field shows a toast and never reaches the server.
                String code = otpEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    customToast.showToast("Please Enter OTP");
                } else {
                    verifyOtp(code);
                }
                break;
            case R.id.resend:
                resendOtp();
                break;
        }
    }

    private void verifyOtp(String code) {
        UiHelpers.showProgressDialog(this, "", "Verifying code");
        // The progress dialog stays up until a callback runs, and both callbacks hide it before
        // doing anything else.
        mApiClient.verifyOtp("VerifyOtp", email, code).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                UiHelpers.hideProgressDialog();
                try {
                    // The body is read once as a string; an IOException while reading it is only
                    // logged, so the screen stays open with no message.
                    ResponseHelper.ResponceBody mResponse = new ResponseHelper(response.body().string()).getResponseObject();
                    if (mResponse.isSuccess) {
                        // loginPassenger runs only on a confirmed code; on a rejection the typed
                        // code stays in the field so the user can correct it.
                        loginPassenger();
                    } else {
                        customToast.showToast(mResponse.errorMessage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                UiHelpers.hideProgressDialog();
                showNoConnectivityDialog(t.toString());
            }
        });
    }

    private void resendOtp() {
        UiHelpers.showProgressDialog(this, "", "Sending a new code");
        // Success only shows a toast; the code field and the stored fields stay as they were, so a
        // new code is checked the same way.
        mApiClient.resendOtp("ResendOtp", email, countryCode, phoneNumber).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                UiHelpers.hideProgressDialog();
                try {
                    ResponseHelper.ResponceBody mResponse = new ResponseHelper(response.body().string()).getResponseObject();
                    if (mResponse.isSuccess) {
                        customToast.showToast(R.string.otp_send_to_email);
                    } else {
                        customToast.showToast(mResponse.errorMessage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                UiHelpers.hideProgressDialog();
                showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Stores SignUp's CreatePassenger reply, which PreferenceManager.getPassenger reads in its
     * non-"FromLogin" form, then closes this screen and the sign-in screen behind it.
     * MainActivity's onResume refreshes the drawer and, from the fare estimate, goes on.
     */
    private void loginPassenger() {
        // The profile image is reset to empty, so none from an earlier login stays behind.
        preferenceManager.setProfileImage("");
        preferenceManager.setPassengerPreference(json, "FromSignUp");
        preferenceManager.setIsUserLogin(true);
        // Follows the same order as SignIn.loginPassenger: the preferences are written first, then
        // the cached passenger is cleared.
        AppController.setmPassenger(null);
        if (fromEstFareOtp) {
            AppController.otpToEstimatedFareCheck = true;
        }
        // Set before finish, so that sign-in, when it resumes, sees the flag and closes as well.
        AppController.setIsToFinishSignIn(true);
        finish();
    }
}
