/*
 * Checks the old password, the new password and the confirmation locally, then sends
 * ChangePassword with the current passenger's id taken from AppController. The progress bar is
 * shown for the request and hidden in both callbacks. Cancel, a successful change and detaching
 * all call MainActivity.popUpFragments. onResume, onClick and the callbacks cast the host to
 * MainActivity or BaseActivity, so the fragment needs such an activity.
 */
package com.dd.catablackcar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.dd.catablackcar.network.ResponseHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets a signed-in passenger change the password: old, new and confirmation.
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    EditText oldPasswordEt, newPasswordEt, confirmPasswordEt;
    Button save, cancel;
    ProgressBar pbWait;
    CustomToast ctoast;
    IApiInterface apiInterface;
    /**
     * validateFields copies these from the inputs and changePassword sends them, so the request
     * carries exactly the values that were checked.
     */
    String oldPassword, newPassword;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPasswordEt = view.findViewById(R.id.oldpassword);
        newPasswordEt = view.findViewById(R.id.newpassword);
        confirmPasswordEt = view.findViewById(R.id.confirmpassword);
        save = view.findViewById(R.id.save_password);
        cancel = view.findViewById(R.id.cancel_password);
        pbWait = view.findViewById(R.id.pb_wait);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        apiInterface = ApiClient.getClient().create(IApiInterface.class);
        ctoast = new CustomToast(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer compares the title with this string to tell the screen is already shown.
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.change_password));
    }

    @Override
    public void onDetach() {
        // Only a MainActivity host is asked to pop its fragments, so leaving this screen by any
        // route still pops it; any other host skips this.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).popUpFragments();
        }
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_password:
                ((MainActivity) getActivity()).popUpFragments();
                break;
            case R.id.save_password:
                // changePassword runs only when validateFields returns true, and that call has
                // also stored both passwords.
                if (validateFields())
                    changePassword();
                break;
        }
    }

    /**
     * Old, new, then the confirmation must equal the new one; the first failure shows its message.
     */
    private boolean validateFields() {
        oldPassword = oldPasswordEt.getText().toString();
        newPassword = newPasswordEt.getText().toString();

        // The same validator is used for the old and the new password; it returns "validated" or
        // the message to show.
        String status = Helpers.validatePasswordField(oldPassword);
        if (!status.equals("validated")) {
            ctoast.showToast(status);
            return false;
        }
        status = Helpers.validatePasswordField(newPassword);
        if (!status.equals("validated")) {
            ctoast.showToast(status);
            return false;
        }
        // The confirmation is compared exactly and is not trimmed, so "abc123" and "abc123 " do
        // not match.
        if (!newPassword.equals(confirmPasswordEt.getText().toString())) {
            ctoast.showToast("New Password And Confirm Password Do Not Match");
            return false;
        }
        return true;
    }

    private void changePassword() {
        // An inline bar is used instead of the progress dialog; each callback sets it back to GONE
        // first.
        pbWait.setVisibility(View.VISIBLE);
        Call<ResponseBody> call = apiInterface.changePassword("ChangePassword", oldPassword, newPassword,
                AppController.getPassenger().getPassengerId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pbWait.setVisibility(View.GONE);
                try {
                    // A success toast shows the server's message field and a failure shows
                    // errorMessage; only a success pops the screen.
                    ResponseHelper.ResponceBody mResponse = new ResponseHelper(response.body().string()).getResponseObject();
                    if (mResponse.isSuccess) {
                        ctoast.showToast(mResponse.message);
                        ((MainActivity) getActivity()).popUpFragments();
                    } else {
                        ctoast.showToast(mResponse.errorMessage);
                    }
                } catch (IOException e) {
                    // A body that cannot be read is only logged; the bar is already hidden and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pbWait.setVisibility(View.GONE);
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }
}
