/*
 * Password-reset screen: the user types an email, which is checked locally and then sent to the
 * server, and the screen closes once the server reports success. The save click validates with
 * Helpers.validateEmailAddress, which returns the string "validated" on success or an error
 * message otherwise. Invalid input is shown in a toast and the field is shaken. forgotPassword
 * shows a spinner and enqueues the request, and every callback path hides the spinner before
 * reading the reply.
 */
package com.dd.catablackcar;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dd.catablackcar.design.CustomToast;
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

public class ForgetPassword extends AppCompatActivity {

    private IApiInterface mApiClient;
    private CustomToast customToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // Built once per creation and shared by every reset request made on this screen.
        mApiClient = ApiClient.getClient().create(IApiInterface.class);
        customToast = new CustomToast(this);
        final EditText emailEt = findViewById(R.id.et_email);
        final TextView save = findViewById(R.id.save);
        final TextView cancel = findViewById(R.id.cancel);
        final ProgressBar pbWait = findViewById(R.id.pb_wait_dialog);

        ImageButton imageButton = findViewById(R.id.backbutton);
        imageButton.setOnClickListener(v -> finish());

        save.setOnClickListener(v -> {
            final String messgae = Helpers.validateEmailAddress(emailEt.getText().toString());
            // Any result other than the exact string validated is taken as the message to show.
            if (messgae.equals("validated")) {
                forgotPassword(emailEt, pbWait);
            } else {
                customToast.showToast(messgae);
                shakeView(emailEt);
            }
        });

        cancel.setOnClickListener(v -> finish());
    }

    private void forgotPassword(final EditText emailEt, final ProgressBar pbWait) {
        pbWait.setVisibility(View.VISIBLE);
        Call<ResponseBody> call;
        // The first argument names the server action; the email is sent as typed, with no
        // trimming.
        call = mApiClient.forgotPassowrd("sendPasswordToPassengerEmail", emailEt.getText().toString());
        // On Android, Retrofit runs the request off the main thread and delivers the callbacks
        // back on it, so the views can be touched directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pbWait.setVisibility(View.GONE);
                // unsuccessful HTTP responses carry no body
                if (response.body() == null) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    // A reply without a Status key shows nothing and leaves the screen open.
                    if (obj.has("Status")) {
                        String status = obj.getString("Status");
                        // Compared case-insensitively, so Success and SUCCESS also count.
                        if (status.toLowerCase().equals("success")) {
                            customToast.showToast(R.string.success_forgot_password);
                            finish();
                        } else {
                            // getString throws JSONException when ErrorMessage is absent; the
                            // catch then shows the generic failure toast.
                            String errorMessage = obj.getString("ErrorMessage");
                            customToast.showToast(errorMessage);
                            shakeView(emailEt);
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    customToast.showToast(R.string.executionfail);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pbWait.setVisibility(View.GONE);
                // Network and conversion failures pass the throwable's text to the no-connectivity
                // dialog.
                showNoConnectivityDialog(t.toString());
            }
        });
    }

    public void shakeView(View view) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
        view.startAnimation(shake);
    }

    public void showNoConnectivityDialog(String msg) {
        UiHelpers.buildAlertMessageNoInternet(this, msg);
    }
}
