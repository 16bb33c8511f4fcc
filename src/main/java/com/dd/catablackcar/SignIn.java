package com.dd.catablackcar;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in form for a passenger (email and password) with links to sign up and to the forgotten
 * password screen. A successful login stores the passenger and closes, back to the home screen.
 */
public class SignIn extends BaseActivity implements View.OnClickListener {

    private ImageButton backbutton;
    private CustomToast customToast;
    private TextInputEditText emailEt, passwordEt;
    private Button signIn;
    private TextView signUpTv, forgotPasswordTv;
    private IApiInterface mApiClient;
    private PreferenceManager preferenceManager;
    private String email, password;
    /**
     * True when MainActivity opened sign-in from the fare estimate; passed on to SignUp under the
     * same "EstFareCheck" key.
     */
    private boolean fromEstFareSignIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initializeViews();
    }

    private void initializeViews() {
        backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(this);
        customToast = new CustomToast(this);
        emailEt = findViewById(R.id.email);
        passwordEt = findViewById(R.id.password);
        passwordEt.setTypeface(Typeface.DEFAULT);
        passwordEt.setTransformationMethod(new PasswordTransformationMethod());
        signIn = findViewById(R.id.signin);
        signIn.setOnClickListener(this);
        signUpTv = findViewById(R.id.signup);
        signUpTv.setOnClickListener(this);
        forgotPasswordTv = findViewById(R.id.forgotpassword);
        forgotPasswordTv.setOnClickListener(this);
        mApiClient = ApiClient.getClient().create(IApiInterface.class);
        preferenceManager = new PreferenceManager(this);
        fromEstFareSignIn = getIntent().getBooleanExtra("EstFareCheck", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Otp sets the flag once the code is verified, so sign-in does not stay behind it.
        if (AppController.isToFinishSignIn()) {
            AppController.setIsToFinishSignIn(false);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.signin:
                validateFieldsAndSignIn();
                break;
            case R.id.signup:
                Intent signUpIntent = new Intent(SignIn.this, SignUp.class);
                signUpIntent.putExtra("EstFareCheck", fromEstFareSignIn);
                startActivity(signUpIntent);
                break;
            case R.id.forgotpassword:
                startActivity(new Intent(SignIn.this, ForgetPassword.class));
                break;
        }
    }

    /**
     * Email first, then password; the first failure shows its message and nothing is sent.
     */
    private void validateFieldsAndSignIn() {
        email = emailEt.getText().toString();
        String emailResult = Helpers.validateEmailAddress(email);
        if (emailResult.equals("validated")) {
            password = passwordEt.getText().toString();
            String passwordResult = Helpers.validatePasswordField(password);
            if (passwordResult.equals("validated")) {
                signInPassenger();
            } else {
                customToast.showToast(passwordResult);
            }
        } else {
            customToast.showToast(emailResult);
        }
    }

    private void signInPassenger() {
        UiHelpers.showProgressDialog(this, "", "Signing in");
        Call<ResponseBody> call = mApiClient.getUserLoginInfo("GetUserLoginInfo", email, password,
                Helpers.helpGetDeviceId(this), "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                UiHelpers.hideProgressDialog();
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    Log.i("ab", object.toString());
                    // As with CreatePassenger, the passenger comes back with no "Status" key;
                    // when the key is present, "ErrorMessage" holds the text shown to the user.
                    if (!object.has("Status")) {
                        loginPassenger(object);
                    } else {
                        customToast.showToast(object.getString("ErrorMessage"));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showNoConnectivityDialog(t.toString());
                UiHelpers.hideProgressDialog();
            }
        });
    }

    /**
     * Stores the passenger the way PreferenceManager.getPassenger reads a "FromLogin" record and
     * closes; MainActivity's onResume refreshes the drawer and, from the fare estimate, goes on.
     */
    private void loginPassenger(JSONObject object) {
        Common.emptyNullsJson(object, "ContactPersonFirstName");
        Common.emptyNullsJson(object, "ContactPersonLastName");
        Common.emptyNullsJson(object, "ContactPersonEmail");
        Common.emptyNullsJson(object, "ContactPersonPhone");
        Common.emptyNullsJson(object, "ProfilePhoto");
        preferenceManager.setProfileImage(object.optString("ProfilePhoto"));
        preferenceManager.setPassengerPreference(object.toString(), "FromLogin");
        preferenceManager.setIsUserLogin(true);
        preferenceManager.setAdditionalContact(object.optBoolean("IsAddtionalContactRequired"));
        AppController.setmPassenger(null);
        if (fromEstFareSignIn) {
            AppController.otpToEstimatedFareCheck = true;
        }
        finish();
    }
}
