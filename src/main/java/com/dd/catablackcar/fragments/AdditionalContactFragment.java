/*
 * Screen where a logged-in passenger enters an extra contact's full name, email and phone,
 * choosing the dialing code from a country dialog. The country code comes from the stored
 * passenger and drives the phone field's format and length limit, which validateFields then checks
 * along with the name and email. On save it splits the name, builds a "+code-number" phone string
 * and posts it to the server, then stores whether an additional contact is still required and
 * moves on to the optional-items screen. A theme change recreates the view by detaching and
 * reattaching the fragment.
 */
package com.dd.catablackcar.fragments;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.design.CountrySpinnerDialog;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.ICountryListener;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.Country;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdditionalContactFragment extends Fragment implements View.OnClickListener, IOnThemeChangeListener {


    private EditText additionalFullnameEt;

    private EditText additionalemailEt;

    private EditText additionalPhonenumberEt;

    private LinearLayout additionalCountrySpinner;

    private ImageView additionalFlag;

    private TextView additionalCountryCodeTv;

    private Button additionalCancel;

    private Button additionalSave;



    private ArrayList<Country> list;
    /**
     * Phone length limit returned by the phone-format helper; validateFields checks the number
     * against it.
     */
    int lengthPhoneNumber;
    /**
     * Holds either the passenger's stored code or a raw dialing code from the dialog, so it may or
     * may not include "+".
     */
    private String additionalCountryCode;
    /**
     * The three field values are captured by validateFields and later read by
     * updateAdditionalInforamtion.
     */
    private String additionalFullname;
    private String additionalEmail;
    private String additionalPhonenumber;


    private CustomToast ctoast;


    private IApiInterface mApiClient;


    private CountrySpinnerDialog spinnerDialog;
    
    private InputMethodManager imm;

    private PreferenceManager preferenceManager;
    private final String ACTION_BAR_TITLE = "Additional Information";
    private String countryCode;

    /**
     * Set true by onThemeChange and reset to false when the view is recreated.
     */
    private boolean fromThemeToggle = false;

    public AdditionalContactFragment() {
        // Required empty public constructor
    }


    public static AdditionalContactFragment newInstance(String param1, String param2) {
        AdditionalContactFragment fragment = new AdditionalContactFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fromThemeToggle = false;
        // The container must be non-null because its window token is used to hide the keyboard.
        imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);

        // In night mode only the stable-layout flag is applied to the window's decor view.
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_additional_contact, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);

    }

    private void initializeViews(View view) {

        additionalFullnameEt = view.findViewById(R.id.additional_fullname);
        additionalemailEt = view.findViewById(R.id.additional_email);
        additionalPhonenumberEt = view.findViewById(R.id.additional_phonenumber);
        additionalCountrySpinner = view.findViewById(R.id.additional_spinner);
        additionalFlag = view.findViewById(R.id.additional_flag);
        additionalCountryCodeTv = view.findViewById(R.id.additional_countrycode);
        // Needs a stored passenger, since its country code seeds both this field and the phone
        // format.
        additionalCountryCode = AppController.getPassenger().getCountryCode();

        additionalCancel = view.findViewById(R.id.additional_cancel);
        additionalSave = view.findViewById(R.id.additional_save);

        additionalCancel.setOnClickListener(this);
        additionalSave.setOnClickListener(this);
        additionalCountrySpinner.setOnClickListener(this);


        // The loaded country list is indexed by the dialog's selected position in
        // setAdditionalFlag.
        list = Helpers.helpGetCountryList(getContext());

        mApiClient = ApiClient.getClient().create(IApiInterface.class);
        ctoast = new CustomToast(getActivity());
        preferenceManager = new PreferenceManager(getContext());

        addtionalFlagListener = new ICountryListener() {
            @Override
            public void onCountrySelected(View view, int pos) {
                setAdditionalFlag(view, pos);
            }
        };

        // Formats the phone field for the passenger's country before the user picks another one.
        setPhoneFormats(AppController.getPassenger().getCountryCode());
    }

    @Override
    public void onThemeChange() {
        fromThemeToggle = true;
        // Detaching then reattaching destroys and rebuilds the view so it picks up the new theme.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commit();
    }

    @Override
    public boolean isFromMenuTheme() {
        return fromThemeToggle;
    }

    ICountryListener addtionalFlagListener;


    private void setAdditionalFlag(View v, int position) {

        // Resolves the flag drawable by its resource name from the country entry.
        int id = getResources().getIdentifier(list.get(position).getImage(), "drawable", getActivity().getPackageName());
        additionalFlag.setImageResource(id);
        additionalCountryCodeTv.setText(UiHelpers.appendPlus(list.get(position).getDialingCode()));
        setPhoneFormats(UiHelpers.appendPlus(list.get(position).getDialingCode()));

        additionalCountryCode = list.get(position).getDialingCode();
        spinnerDialog.dismiss();


    }

    private void setPhoneFormats(String countryCode) {


        // Applies the limit and format to the phone field and keeps the returned length for
        // validation.
        lengthPhoneNumber = Helpers.setPhoneLimitAndFormat(additionalPhonenumberEt, countryCode, getContext());
    }


    @Override
    public void onResume() {
        super.onResume();
        // The title is only set when this fragment is hosted by MainActivity.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.additional_cancel:
                ((MainActivity) getActivity()).popUpFragments();
                break;
            case R.id.additional_save:
                // Saving requires a logged-in user; fields are validated only after that check
                // passes.
                if (AppController.getIsUserLogin(getContext())) {
                    if (validateFields())
                        updateAdditionalInforamtion();
                } else
                    this.ctoast.showToast(R.string.error_update_profile);
                break;
            case R.id.additional_spinner:
                // A new dialog is built on each tap, and the field holds it so setAdditionalFlag
                // can dismiss it.
                spinnerDialog = new CountrySpinnerDialog(getActivity(), list, addtionalFlagListener);

                spinnerDialog.show();
                break;
        }
    }

    private void updateAdditionalInforamtion() {


        String firstName;
        String lastName;

        // Splits at the first space: "Mary Ann Smith" gives first "Mary" and last "Ann Smith"; a
        // single word becomes the first name with an empty last name.
        if (this.additionalFullname.split(" ").length >= 2) {
            firstName = this.additionalFullname.substring(0, additionalFullname.indexOf(" "));
            lastName = this.additionalFullname.substring(additionalFullname.indexOf(" ") + 1, this.additionalFullname.length());
            Log.i("ab", firstName);
            Log.i("ab", lastName);
        } else {
            firstName = this.additionalFullname;
            lastName = "";
        }

        String singlePhone = "";
        // An empty phone sends an empty string; otherwise "+" is added only when the code lacks
        // it. Code "1" with number "555 0100" gives "+1-5550100", the shape getPassenger later
        // normalizes.
        if (!TextUtils.isEmpty(additionalPhonenumber)) {
            if (additionalCountryCode.contains("+")) {
                singlePhone = additionalCountryCode.replace(" ", "") + "-" + additionalPhonenumber.replace("-", "").replace(" ", "");
            } else {
                singlePhone = "+" + additionalCountryCode.replace(" ", "") + "-" + additionalPhonenumber.replace("-", "").replace(" ", "");

            }
        }


        // Shown before the request and hidden in both callbacks.
        UiHelpers.showProgressDialog(getContext(), "", "Adding Additional Information");

        mApiClient.additionalContactInformation("UpdatePassengerAdditionalContactInformation", AppController.getPassenger().getPassengerId(), firstName, lastName, additionalEmail, singlePhone.trim()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The dialog is hidden before the activity check so it closes even if the fragment
                // has detached.
                UiHelpers.hideProgressDialog();
                if (getActivity() == null) return;

                try {
                    // A non-2xx reply is turned into an IOException so it reaches the same failure
                    // toast as bad JSON.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    Log.i("ab", call.request().url() + "");
                    UiHelpers.hideKeyboard(getActivity().getCurrentFocus(), getContext());
                    JSONObject object = new JSONObject(response.body().string());
                    Log.i("ab", object.toString());

                    // A body containing "Status" is treated as an error, and its ErrorMessage is
                    // shown; any other body counts as success.
                    if (object.has("Status")) {
                        ctoast.showToast(object.getString("ErrorMessage"));
                    } else {
                        if (object.has("IsAddtionalContactRequired")) {
                            // Stores the server's flag with commit before the screen changes.
                            preferenceManager.setAdditionalContact(object.getBoolean("IsAddtionalContactRequired"));

                        }
                        ((MainActivity) getActivity()).replaceWithOptioanlItemsFragment();
                        ctoast.showToast(R.string.success_additional_information_update);

                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    ctoast.showToast(R.string.executionfail);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                UiHelpers.hideProgressDialog();
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });


    }

    private boolean validateFields() {
        // Captures all three fields here so the request uses exactly the values that passed
        // validation.
        this.additionalFullname = additionalFullnameEt.getText().toString();
        this.additionalEmail = additionalemailEt.getText().toString();
        // Separators are stripped before the length check, so a formatted "555-0100" is checked as
        // "5550100".
        this.additionalPhonenumber = PhoneNumberUtils.stripSeparators(additionalPhonenumberEt.getText().toString());

        // Each helper returns the literal "validated" on success, or otherwise a message that is
        // shown; checks run name, email, phone and stop at the first failure.
        String validateFullname = Helpers.validateNameField(this.additionalFullname);
        if (validateFullname.equals("validated")) {
            String validateemail = Helpers.validateEmailAddress(this.additionalEmail);
            if (validateemail.equals("validated")) {
                String validatePhoneNumber = Helpers.validatePhoneNumber(this.additionalPhonenumber, lengthPhoneNumber);
                if (validatePhoneNumber.equals("validated"))
                    return true;
                else {
                    ctoast.showToast(validatePhoneNumber);
                    return false;
                }
            } else {
                ctoast.showToast(validateemail);
                return false;
            }
        } else {
            ctoast.showToast(validateFullname);
            return false;
        }

    }


}
