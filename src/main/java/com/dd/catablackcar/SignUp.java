/*
 * Runs the sign-up screen. It collects a name, email, password and phone number, plus an optional
 * second person's name, email and phone. The fields are checked in a fixed order, then a
 * CreatePassenger request is sent, and on success the Otp screen opens. Two country pickers share
 * the country list and write the chosen dialing code and phone length limit into fields.
 * Validation later reads those fields. validateFieldsAndSendData stores the entered values in
 * fields that registerPassenger and the response callback read, so it must run first.
 */
package com.dd.catablackcar;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.design.CountrySpinnerDialog;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.fragments.TermsAndCondition;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.ICountryListener;
import com.dd.catablackcar.models.Country;
import com.dd.catablackcar.models.EmailModel;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUp extends BaseActivity implements View.OnClickListener, ICountryListener {

    private Toolbar toolbar;
    private ImageButton backbutton;
    private CustomToast customToast;
    private TextInputEditText nameEt, emailEt, passwordEt;
    private EditText phoneNumberEt;
    private Button signUp;
    private TextView termsAndConditionsTv, countryCodeTv;
    private IApiInterface mApiClient;
    private PreferenceManager preferenceManager;
    private ArrayList<Country> list;
    private RelativeLayout  spinnerClick;
    private CountrySpinnerDialog spinnerDialog;
    private ImageView  flag;
    /**
     * countryCode holds the main dialing code as returned by the picker, and lengthPhone holds the
     * limit passed to phone validation. Both are replaced whenever a country is picked.
     */
    private String countryCode, name, email, password, phoneNumber;
    private int lengthPhone;


    private TermsAndCondition termsAndCondition;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ScrollView parent;
    private RadioGroup isAccountForSomeoneElse;
    private LinearLayout additionalInformationLayout;
    /**
     * Starts as true, so the additional name, email and phone are required until the radio group
     * reports a change to the other button.
     */
    private Boolean isForSomeoneElse = true;
    private String adName, adEmail, adPhoneNumber;
    private TextInputEditText additionalNameEt, additionalEmailEt;
    private EditText additionalPhoneNumberEt;
    private String additionalCountryCode;
    private TextView additionalCountryCodeTv;
    /**
     * The limit for the additional phone field, set by setPhoneNumberFormats and again by
     * setAdditionalFlag.
     */
    private int adlengthPhone;
    private CountrySpinnerDialog additionalSpinnerDialog;
    private RelativeLayout additionalSpinnerClick;
    private ImageView additional_flag;
    /**
     * Read from the launching intent and passed on unchanged to the Otp screen.
     */
    private boolean fromEstFareSignUp = false;
    /**
     * A separate listener is needed because the activity itself already handles the main picker's
     * callback, and both callbacks share one signature.
     */
    private ICountryListener additionalFlaglistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initializeViews();

    }

    /**
     * Runs once from onCreate. Views, listeners, the country list and the API client must all be
     * set here before any click or picker callback can use them.
     */
    private void initializeViews() {
        toolbar = findViewById(R.id.toolbar);
        fragmentManager = getSupportFragmentManager();
        backbutton = findViewById(R.id.backbutton);
        parent=findViewById(R.id.signupparent);
        backbutton.setOnClickListener(this);
        customToast = new CustomToast(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The country list is loaded before any picker exists, because both dialogs and both
        // selection callbacks index into it by position.
        list = Helpers.helpGetCountryList(getApplicationContext());
        setUpSpinner();
        nameEt = findViewById(R.id.username);
        additionalNameEt = findViewById(R.id.additional_f_name);
        passwordEt = findViewById(R.id.password);
        passwordEt.setTypeface(Typeface.DEFAULT);
        passwordEt.setTransformationMethod(new PasswordTransformationMethod());
        emailEt = findViewById(R.id.email);
        additionalEmailEt = findViewById(R.id.additional_f_email);
        phoneNumberEt = findViewById(R.id.phonenumber);
        additionalPhoneNumberEt = findViewById(R.id.additional_phonenumber);
        isAccountForSomeoneElse = findViewById(R.id.someone_else_check);
        isAccountForSomeoneElse.setOnClickListener(this);
        additionalInformationLayout = findViewById(R.id.additional_information_layout);
        signUp = findViewById(R.id.singup);
        signUp.setOnClickListener(this);
        termsAndConditionsTv = findViewById(R.id.termsandconditions);
        termsAndConditionsTv.setOnClickListener(this);
        mApiClient = ApiClient.getClient().create(IApiInterface.class);
        preferenceManager = new PreferenceManager(this);
        spinnerClick = findViewById(R.id.spinnerclick);
        additionalSpinnerClick = findViewById(R.id.additional_spinnerclick);
        spinnerClick.setOnClickListener(this);
        additionalSpinnerClick.setOnClickListener(this);
        flag = findViewById(R.id.flag);
        additional_flag = findViewById(R.id.additional_flag);
        countryCodeTv = findViewById(R.id.countrycode);
        additionalCountryCodeTv = findViewById(R.id.additional_countrycode);
        countryCode = "+1";
        additionalCountryCode="+1";
        // Sets both phone fields to the starting code "+1" and stores the limits returned for
        // each, matching the defaults assigned just above.
        setPhoneNumberFormats("+1");
        setAdditionalInfoCheckListner();
        additionalFlaglistener = new ICountryListener() {
            @Override
            public void onCountrySelected(View additioanlSpinnerclick, int position) {
                setAdditionalFlag(additioanlSpinnerclick, position);

            }
        };
        // The boolean extra "EstFareCheck" is read from the intent that started this screen.
        fromEstFareSignUp = getIntent().getExtras().getBoolean("EstFareCheck");
    }

    /**
     * Handles a pick from the additional picker. It looks up the flag drawable by the country's
     * image name, shows the code with a plus, and stores the raw dialing code. It then recomputes
     * the additional phone limit and closes the dialog stored by onClick.
     */
    private void setAdditionalFlag(View additioanlSpinnerclick, int position){
        int flagdrawable = getResources().getIdentifier(list.get(position).getImage(), "drawable", getPackageName());
        additional_flag.setImageResource(flagdrawable);
        additionalCountryCodeTv.setText(UiHelpers.appendPlus(list.get(position).getDialingCode()));
        additionalCountryCode = list.get(position).getDialingCode();
        adlengthPhone = Helpers.setPhoneLimitAndFormat(additionalPhoneNumberEt, additionalCountryCode, this);
        additionalSpinnerDialog.dismiss();
    }


    /**
     * Keeps isForSomeoneElse and the visibility of the additional layout in step. The yes button
     * shows the extra fields and requires them, and any other button hides them and skips their
     * checks.
     */
    private void setAdditionalInfoCheckListner(){
        isAccountForSomeoneElse.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonID = isAccountForSomeoneElse.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(radioButtonID);

                if(radioButton.getId() == R.id.someone_else_check_yes){
                    isForSomeoneElse = true;
                    additionalInformationLayout.setVisibility(View.VISIBLE);
                } else {
                    isForSomeoneElse = false;
                    additionalInformationLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Both phone fields get the same code here. After this, each picker updates only its own
     * field.
     */
    private void setPhoneNumberFormats(String countryCode){
        lengthPhone = Helpers.setPhoneLimitAndFormat(phoneNumberEt, countryCode, this);
        adlengthPhone = Helpers.setPhoneLimitAndFormat(additionalPhoneNumberEt, countryCode, this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.backbutton:
                onBackPressed();
                break;
            case R.id.singup:
                validateFieldsAndSendData();
                break;
            case R.id.termsandconditions:
                // The form is hidden while the terms fragment covers the container. onBackPressed
                // shows it again through resetVisibilty.
                parent.setVisibility(View.GONE);
                showTermsAndConditionsFragment();
                break;
            case R.id.spinnerclick:
                spinnerDialog = new CountrySpinnerDialog(this, list, this);
                spinnerDialog.show();
                break;
            case R.id.additional_spinnerclick:
                additionalSpinnerDialog = new CountrySpinnerDialog(this, list, additionalFlaglistener);
                additionalSpinnerDialog.show();
                break;
        }

    }

    /**
     * The fragment is added to the back stack so that Back pops it, instead of finishing the
     * activity.
     */
    protected void showTermsAndConditionsFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        termsAndCondition = new TermsAndCondition();
        fragmentTransaction.add(R.id.container,termsAndCondition);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        if(fragmentManager.getBackStackEntryCount()>0){
            fragmentManager.popBackStack();
            resetVisibilty();
        } else {
            finish();
        }
    }

    public void resetVisibilty()
    {
        if(parent.getVisibility() == View.GONE){
            parent.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Checks run in this order: name, email, password, phone, then the additional fields when
     * required. Each helper returns "validated" or a message. The first message that differs is
     * shown as a toast, and the later fields are not read. registerPassenger runs only after every
     * required check returns "validated".
     */
    private void validateFieldsAndSendData(){
        String nameResult, emailResult, passwordResult, phoneResult, adNameResult, adEmailResult, adPhoneResult;
        name = nameEt.getText().toString();

        nameResult = Helpers.validateNameField(name);
        if(nameResult.equals("validated")){
            email = emailEt.getText().toString();

            emailResult = Helpers.validateEmailAddress(email);
            if(emailResult.equals("validated")){
                password = passwordEt.getText().toString();

                passwordResult = Helpers.validatePasswordField(password);
                if(passwordResult.equals("validated")){

                    // Separators are stripped before validation, so a formatted entry such as
                    // "555-123-4567" is checked and sent as "5551234567".
                    phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumberEt.getText().toString());
                    phoneResult = Helpers.validatePhoneNumber(phoneNumber, lengthPhone);
                    if(phoneResult.equals("validated")){

                        if(isForSomeoneElse){
                            adName = additionalNameEt.getText().toString();

                            adNameResult = Helpers.validateAdditionalNameField(adName);
                            if(adNameResult.equals("validated")){
                                adEmail = additionalEmailEt.getText().toString();
                                adEmailResult = Helpers.validateAdditionalEmailAddress(adEmail);
                                if(adEmailResult.equals("validated")){
                                    adPhoneNumber = PhoneNumberUtils.stripSeparators(additionalPhoneNumberEt.getText().toString());
                                    adPhoneResult = Helpers.validateAdditionalPhoneNumber(adPhoneNumber, adlengthPhone);
                                    if(adPhoneResult.equals("validated")){
                                        registerPassenger(isForSomeoneElse);
                                    } else {
                                        customToast.showToast(adPhoneResult);
                                    }
                                } else {
                                    customToast.showToast(adEmailResult);
                                }
                            } else {
                                customToast.showToast(adNameResult);
                            }
                        } else {
                            registerPassenger(isForSomeoneElse);
                        }

                    } else {
                        customToast.showToast(phoneResult);
                    }

                } else {
                    customToast.showToast(passwordResult);
                }
            } else {
                customToast.showToast(emailResult);
            }
        } else {
            customToast.showToast(nameResult);
        }
    }

    private void register(){

    }

    /**
     * Builds the registration call from fields set during validation. The progress dialog shown
     * here is hidden in both callbacks.
     */
    private void registerPassenger(boolean isAdditionalInfoAvailable){
        String additionalFirstName = "";
        String additionalLastName = "";
        String additionalMergedPhoneNumber = "";

        Log.i("ab", "Registering passenger");

        UiHelpers.showProgressDialog(this,"","Registering your account");

        String firstName = "";
        String lastName = "";

        // Everything after the first space becomes the last name. For example, "Ana Maria Lopez"
        // gives first "Ana" and last "Maria Lopez", while "Ana" gives first "Ana" and an empty
        // last name.
        String[] splitname = name.split(" ");

        if(splitname.length >= 2){
            firstName = splitname[0];
            lastName = name.substring(name.indexOf(" ") + 1, name.length());
        } else {
            firstName = name;
        }

        Call<ResponseBody> call;

        if(isAdditionalInfoAvailable){

            // The additional name is split the same way: "Jo Ann Smith" gives "Jo" and "Ann
            // Smith".
            String[] adSplitname = adName.split(" ");

            if(adSplitname.length >= 2){
                additionalFirstName = adName.substring(0, adName.indexOf(" "));
                additionalLastName = adName.substring(adName.indexOf(" ") + 1, adName.length());

                Log.i("ab", additionalFirstName);
                Log.i("ab", additionalLastName);
            } else {
                additionalFirstName = adName;
            }

            if(!TextUtils.isEmpty(adPhoneNumber)){

                    // The merged number is always "+code-number" with spaces and dashes removed.
                    // For example, a code of "44" or "+44" with "7700 900123" becomes
                    // "+44-7700900123". If the additional phone is empty, the merged value stays
                    // "".
                    if(additionalCountryCode.contains("+")){

                        String additionalCountryCodeFinal = additionalCountryCode.replace(" ", "");
                        String additionalphoneNumberFinal = adPhoneNumber.replace("-","").replace(" ", "");
                        additionalMergedPhoneNumber = additionalCountryCodeFinal + "-" + additionalphoneNumberFinal;
                    } else {

                        String additionalCountryCodeFinal = additionalCountryCode.replace(" ", "");
                        String additionalphoneNumberFinal = adPhoneNumber.replace("-","").replace(" ", "");
                        additionalMergedPhoneNumber = "+" + additionalCountryCodeFinal + "-" + additionalphoneNumberFinal;

                }

            }
            // When extra details are present, they are sent with the flag set to true. The main
            // country code always gets a plus through appendPlus.
            call = mApiClient.registerPassenger("CreatePassenger", firstName,
                    lastName, email, password, phoneNumber, additionalFirstName, additionalLastName, adEmail, additionalMergedPhoneNumber,
                    Helpers.helpGetDeviceId(this), "", 0.0, 0.0, isAdditionalInfoAvailable,
                    UiHelpers.appendPlus(countryCode));
        } else {
            // Without extra details, the four additional values are sent as empty strings and the
            // flag is false.
            call = mApiClient.registerPassenger("CreatePassenger", firstName,
                    lastName, email, password, phoneNumber, "", "", "", "", Helpers.helpGetDeviceId(this), "",
                    0.0, 0.0, isAdditionalInfoAvailable, UiHelpers.appendPlus(countryCode));
        }

        // An EmailModel row with the current timestamp is saved only when none exists for this
        // email. This happens before the request is sent, whatever its outcome.
        if (EmailModel.findWithQuery(EmailModel.class, "Select * from Email_Model where email = ?",email).size() <= 0) {
            EmailModel.save(new EmailModel(email,new DateTime().toDateTime().toString()));
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                UiHelpers.hideProgressDialog();
                try {
                    // A non-2xx reply is turned into an IOException, so it shares the failure
                    // toast with unreadable JSON.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    JSONObject object = new JSONObject(response.body().string());
                    Log.i("ab", object.toString());
                    // A body without a "Status" key counts as success and leads to the Otp screen.
                    // When the key is present, its "ErrorMessage" value is shown instead.
                    if (!object.has("Status")) {
                        // cc is the displayed code text, such as "+1", not the raw stored
                        // countryCode.
                        navigateToOtp(email, phoneNumber, countryCodeTv.getText().toString(), object);
                        finish();
                    } else {
                        customToast.showToast(object.getString("ErrorMessage"));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    customToast.showToast(R.string.executionfail);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called when no HTTP reply arrives. The error text is passed to the connectivity
                // dialog, and the progress dialog is hidden.
                showNoConnectivityDialog(t.toString());
                UiHelpers.hideProgressDialog();
            }
        });



    }

    /**
     * Passes the email, phone, displayed code, the estimated-fare flag and the full response JSON
     * as a string to the Otp screen.
     */
    void navigateToOtp(String emailAddress,String phone,String cc,JSONObject object) {
        customToast.showToast(R.string.otp_send_to_email);
        Intent intent = new Intent(SignUp.this, Otp.class);
        intent.putExtra("cc",cc);
        intent.putExtra("phone",phone);
        intent.putExtra("email",emailAddress);
        intent.putExtra("EstFareOTP", fromEstFareSignUp);
        intent.putExtra("json",object.toString());
        startActivity(intent);
        finish();
    }

    private void setUpSpinner(){

    }

    @Override
    public void onCountrySelected(View view, int position) {
        int flagdrawable = getResources().getIdentifier(list.get(position).getImage(), "drawable", getPackageName());
        flag.setImageResource(flagdrawable);
        countryCodeTv.setText("+" + list.get(position).getDialingCode());
        countryCode = list.get(position).getDialingCode();
        lengthPhone = Helpers.setPhoneLimitAndFormat(phoneNumberEt, countryCode, this);
        spinnerDialog.dismiss();
    }

}
