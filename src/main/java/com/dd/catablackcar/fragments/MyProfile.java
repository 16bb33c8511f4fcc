/*
 * Shows and edits the logged-in passenger's profile: name, email and phone, an additional contact
 * person with their own country and phone, and a profile picture. Once the view exists,
 * initializeViews binds the widgets and requests GetPassengerInfo; the reply is stored through
 * PreferenceManager and fillUpFields copies the passenger from AppController into the fields. Each
 * country picker opens a CountrySpinnerDialog whose listener sets the flag, the dialing code and
 * the phone length limit for its field. Save runs validateFields, which fills the String fields
 * that updateUserProfile then sends together with any Base64 image built in onActivityResult.
 */
package com.dd.catablackcar.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.Utility.ImageUtility;
import com.dd.catablackcar.Utility.Permissions;
import com.dd.catablackcar.design.CountrySpinnerDialog;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.LogHelper;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.ICountryListener;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.Country;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks on cancel, save, both country pickers and the profile image, and is told through
 * IOnThemeChangeListener when a theme switch is about to detach it.
 */
public class MyProfile extends Fragment implements View.OnClickListener, IOnThemeChangeListener {

    /**
     * Request code for the image picker; onActivityResult uses it to tell that result apart from
     * others, which go to super.
     */
    private static final int PICK_IMAGE_ID = 234;
    /**
     * Set as the activity's action bar title on every onResume.
     */
    public static final String ACTION_BAR_TITLE = "My Profile";
    /**
     * lengthPhoneNumber holds the limit set on the additional phone field and lengthPhoneNumber2
     * the one set on the main phone field. setPhoneFormats sets both from the same code; a picked
     * country sets only the field it belongs to.
     */
    int lengthPhoneNumber, lengthPhoneNumber2;
    private EditText fullnameEt, phonenumberEt, emailEt, additionalFullnameEt, additionalPhonenumberEt, additionalemailEt;
    /**
     * Filled only by validateFields and read by updateUserProfile, so save must always validate
     * before sending.
     */
    private String fullname, phonenumber, email, additionalFullname, additionalPhonenumber, additionalEmail;
    private ArrayList<Country> list;
    private TextView countryCodeTv, additionalCountryCodeTv, tvProfileUserName;
    private ImageView flag, additionalFlag, ivUserImage;
    private Button save, cancel;
    private CustomToast ctoast;
    private PreferenceManager preferenceManager;
    private ProgressBar mPbWait;
    private LinearLayout mLlMain;
    private IApiInterface mApiClient;
    private LinearLayout countrySpinner, additionalCountrySpinner;
    /**
     * countryCode starts as the passenger's code and is replaced by setFlag. additionalCountryCode
     * is set only by fillUpFields (when an additional phone exists) or setAdditionalFlag.
     * imageBase64 stays null until a picture is picked.
     */
    private String countryCode, additionalCountryCode, imageBase64;
    /**
     * One dialog reference is shared by both pickers; whichever listener fires dismisses the last
     * dialog shown.
     */
    private CountrySpinnerDialog spinnerDialog;
    /**
     * Both are created in initializeViews and must exist before either picker is clicked, since
     * onClick passes them to the dialog.
     */
    ICountryListener flagListener, addtionalFlagListener;
    /**
     * True only between onThemeChange and the next onDetach, so a detach caused by a theme switch
     * does not pop the fragment stack.
     */
    private boolean fromThemeToggle = false;
    /**
     * Uri of the picture picked in this session, reused for the drawer image after a successful
     * save.
     */
    private Uri imageUri;
    private ImageUtility mImageUtility;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound here and not in onCreateView, because most are looked up through the
        // activity and must already be attached.
        initializeViews(view);
    }

    private void initializeViews(View view) {

        // These lookups go through getActivity(), so the ids must be in the activity's view
        // hierarchy; only ll_main and pb_wait come from the fragment's own view.
        fullnameEt = getActivity().findViewById(R.id.fullname);
        tvProfileUserName = getActivity().findViewById(R.id.tvProfileName);
        phonenumberEt = getActivity().findViewById(R.id.phonenumber);
        phonenumberEt = getActivity().findViewById(R.id.phonenumber);
        emailEt = getActivity().findViewById(R.id.email);
        save = getActivity().findViewById(R.id.save);
        cancel = getActivity().findViewById(R.id.cancel);
        mLlMain = view.findViewById(R.id.ll_main);
        mPbWait = view.findViewById(R.id.pb_wait);

        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ctoast = new CustomToast(getActivity());

        // Interface used by both getProfileInfo and updateUserProfile.
        mApiClient = ApiClient.getClient().create(IApiInterface.class);
        preferenceManager = new PreferenceManager(getActivity());

        countrySpinner = getActivity().findViewById(R.id.spinner);
        countrySpinner.setOnClickListener(this);

        // Positions reported by the country dialogs index into this list, so the same list must be
        // passed to every CountrySpinnerDialog.
        list = Helpers.helpGetCountryList(getContext());
        flag = getActivity().findViewById(R.id.flag);
        countryCodeTv = getActivity().findViewById(R.id.countrycode);

        // Default sent with the main phone if the user never picks a country.
        countryCode = AppController.getPassenger().getCountryCode();

        // The request is only queued here; the reply arrives after this method returns, by which
        // time the additional fields below are bound for fillUpFields.
        getProfileInfo(AppController.getPassenger().getPassengerId());

        additionalFullnameEt = getActivity().findViewById(R.id.additional_fullname);
        additionalemailEt = getActivity().findViewById(R.id.additional_email);
        additionalPhonenumberEt = getActivity().findViewById(R.id.additional_phonenumber);
        additionalCountrySpinner = getActivity().findViewById(R.id.additional_spinner);
        additionalFlag = getActivity().findViewById(R.id.additional_flag);
        additionalCountryCodeTv = getActivity().findViewById(R.id.additional_countrycode);
        ivUserImage = getActivity().findViewById(R.id.ivUserImage);
        ivUserImage.setOnClickListener(this);

        additionalCountrySpinner.setOnClickListener(this);

        flagListener = (view1, position) -> setFlag(view1, position);
        mImageUtility=new ImageUtility(getContext());
        addtionalFlagListener = (view12, position) -> setAdditionalFlag(view12, position);
        // Applies the passenger's country code to both phone fields; a later pick changes only the
        // field it belongs to.
        setPhoneFormats(AppController.getPassenger().getCountryCode());

    }

    /**
     * Copies the stored passenger into the widgets, and does nothing unless AppController reports
     * a logged-in user.
     */
    private void fillUpFields() {
        if (AppController.getIsUserLogin(getContext())) {
            if (AppController.getPassenger() != null) {
                tvProfileUserName.setText(AppController.getPassenger().getFirstName() + " " + AppController.getPassenger().getLastName());
            }
            fullnameEt.setText(AppController.getPassenger().getFirstName() + " " + AppController.getPassenger().getLastName());
            // Formatting always uses the "US" region whatever the country; when Helpers returns
            // null, the raw stored number is shown instead.
            String formatedNumber = Helpers.getFormatedNumber("US", AppController.getPassenger().getPhoneNumber());

            phonenumberEt.setText(formatedNumber == null ? AppController.getPassenger().getPhoneNumber() : formatedNumber);
            // The photo loads only when a non-empty URL is stored; Picasso shows profile_avatar if
            // that load fails.
            if (preferenceManager.getProfileImage() != null && !preferenceManager.getProfileImage().isEmpty()) {
                Picasso.with(getContext()).load(preferenceManager.getProfileImage()).error(R.drawable.profile_avatar).into(ivUserImage);
            }

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            phoneUtil.getSupportedRegions();

            emailEt.setText(AppController.getPassenger().getEmail());
            countryCodeTv.setText(appendPlus(AppController.getPassenger().getCountryCode()));
            // The country's image name is resolved to a drawable id by name; getIdentifier gives 0
            // when no drawable has that name.
            Country obj = Helpers.helpGetCountryByCode(getContext(), AppController.getPassenger().getCountryCode());
            String drawableName = obj.getImage();
            int res = getResources().getIdentifier(drawableName, "drawable", getActivity().getPackageName());
            flag.setImageResource(res);

            additionalemailEt.setText(AppController.getPassenger().getAdditionalPersonEmail());
            additionalFullnameEt.setText(AppController.getPassenger().getAdditionalPersonName());
            // The additional country, flag and phone are filled only when an additional phone is
            // stored; otherwise additionalCountryCode keeps its previous value.
            if (AppController.getPassenger().getAdditionalPersonPhone() != null) {
                Country additionalObj = Helpers.helpGetCountryByCode(getContext(), AppController.getPassenger().getAdditionalCountryCode());
                String additionalDrawableName = additionalObj.getImage();
                int additionalRes = getResources().getIdentifier(additionalDrawableName, "drawable", getActivity().getPackageName());


                additionalCountryCode = AppController.getPassenger().getAdditionalCountryCode();

                // Uses getAdditionalPersonPhoneSplit and the same "US" formatting and raw fallback
                // as the main phone.
                String additionalFormatedNumber = Helpers.getFormatedNumber("US", AppController.getPassenger().getAdditionalPersonPhoneSplit());

                additionalPhonenumberEt.setText(additionalFormatedNumber == null ? AppController.getPassenger().getAdditionalPersonPhoneSplit() : additionalFormatedNumber);
                additionalCountryCodeTv.setText(appendPlus(AppController.getPassenger().getAdditionalCountryCode()));
                additionalFlag.setImageResource(additionalRes);
            }
        }

    }

    /**
     * Loads the passenger's profile from the server, stores it, then refreshes the form through
     * fillUpFields.
     */
    private void getProfileInfo(int passengerId) {

        mApiClient.getProfileInfo("GetPassengerInfo", passengerId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // The reply can arrive after the fragment is detached; without this check the
                // calls below would hit a null activity.
                if (getActivity() == null) return;
                // The form becomes visible and the progress bar hides on every response, even an
                // error one.
                mLlMain.setVisibility(View.VISIBLE);
                mPbWait.setVisibility(View.GONE);
                try {
                    // A non-2xx reply becomes an IOException and is only logged by the catch
                    // below, so the form stays empty.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    String result = response.body().string();

                    LogHelper.debugLog(result);
                    JSONObject jsonObject = new JSONObject(result);

                    // A reply carrying ErrorMessage is treated as a failure and leaves the form
                    // untouched.
                    if (!jsonObject.has("ErrorMessage")) {

                        // The four contact person keys pass through Common.emptyNullsJson before
                        // the JSON is stored as the passenger preference.
                        Common.emptyNullsJson(jsonObject, "ContactPersonFirstName");
                        Common.emptyNullsJson(jsonObject, "ContactPersonLastName");
                        Common.emptyNullsJson(jsonObject, "ContactPersonEmail");
                        Common.emptyNullsJson(jsonObject, "ContactPersonPhone");

                        // getString throws JSONException if ProfilePhoto is absent, which skips
                        // storing the passenger and filling the fields.
                        preferenceManager.setProfileImage(jsonObject.getString("ProfilePhoto"));
                        preferenceManager.setPassengerPreference(jsonObject.toString(), "FromLogin");
                        // AppController's passenger is cleared right after the new JSON is saved,
                        // before fillUpFields reads it again through getPassenger().
                        AppController.setmPassenger(null);

                        fillUpFields();

                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows the activity's no-connectivity dialog, unless the
                // fragment is already detached.
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });

    }

    /**
     * Sets the input limit and formatting of both phone fields from one country code and keeps
     * each returned limit for validateFields.
     */
    private void setPhoneFormats(String code) {
        lengthPhoneNumber = Helpers.setPhoneLimitAndFormat(additionalPhonenumberEt, code, getContext());
        lengthPhoneNumber2 = Helpers.setPhoneLimitAndFormat(phonenumberEt, code, getContext());

    }


    /**
     * Applies a country picked for the main phone: flag, "+code" label, input limit and the
     * countryCode that updateUserProfile sends.
     */
    private void setFlag(View view, int position) {
        int resID = getResources().getIdentifier(list.get(position).getImage(), "drawable", getActivity().getPackageName());
        flag.setImageResource(resID);
        countryCodeTv.setText(appendPlus(list.get(position).getDialingCode()));
        // This limit is the one validateFields checks the main phone against.
        lengthPhoneNumber2 = Helpers.setPhoneLimitAndFormat(phonenumberEt, list.get(position).getDialingCode(), getContext());
        countryCode = list.get(position).getDialingCode();
        spinnerDialog.dismiss();
    }

    /**
     * Prefixes "+" unless the code already has one anywhere, so "1" becomes "+1" and "+44" stays
     * "+44". It expects a non-null code.
     */
    private String appendPlus(String str) {

        if (!str.contains("+")) {
            str = "+" + str;
        }
        return str;
    }

    /**
     * Same as setFlag for the additional contact, except the code is passed to Helpers with its
     * "+" already added.
     */
    private void setAdditionalFlag(View view, int position) {
        int resID = getResources().getIdentifier(list.get(position).getImage(), "drawable", getActivity().getPackageName());
        additionalFlag.setImageResource(resID);
        additionalCountryCodeTv.setText(appendPlus(list.get(position).getDialingCode()));
        // This limit is the one validateFields checks the additional phone against.
        lengthPhoneNumber = Helpers.setPhoneLimitAndFormat(additionalPhonenumberEt, appendPlus(list.get(position).getDialingCode()), getContext());
        additionalCountryCode = list.get(position).getDialingCode();
        spinnerDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    /**
     * Resets fromThemeToggle for this new view, and hides the keyboard using the container's
     * window token, so the container must be non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fromThemeToggle = false;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);

        // In night mode the decor view gets only SYSTEM_UI_FLAG_LAYOUT_STABLE, which replaces any
        // other flags set before.
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Leaving the screen normally pops the activity's fragments; a detach that follows
     * onThemeChange skips that, and the flag is reset either way.
     */
    @Override
    public void onDetach() {

        if (!fromThemeToggle) {
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).popUpFragments();
        }
        fromThemeToggle = false;
        super.onDetach();
    }

    @Override
    public void onThemeChange() {
        fromThemeToggle = true;
    }

    @Override
    public boolean isFromMenuTheme() {
        return fromThemeToggle;
    }


    /**
     * Routes clicks by view id; each picker click builds a new dialog with the listener for its
     * own field.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.cancel:
                ((MainActivity) getActivity()).popUpFragments();
                break;

            case R.id.spinner:
                spinnerDialog = new CountrySpinnerDialog(getActivity(), list, flagListener);
                spinnerDialog.show();
                break;

            // The picture picker opens only once camera and storage permissions are both granted.
            case R.id.ivUserImage:
                checkCameraAndExternalStoragePermissions();

                break;

            case R.id.save:
                // Save needs a logged-in user and fully valid fields; otherwise a toast explains
                // why nothing was sent.
                if (AppController.getIsUserLogin(getContext())) {
                    if (validateFields()) {
                        updateUserProfile();
                    }
                } else {

                    ctoast.showToast(R.string.error_update_profile);
                }

                break;

            case R.id.additional_spinner:
                spinnerDialog = new CountrySpinnerDialog(getActivity(), list, addtionalFlagListener);
                spinnerDialog.show();
                break;


        }
    }

    /**
     * Opens the picker straight away when both permissions are already granted, and otherwise asks
     * for both with request code 1.
     */
    private void checkCameraAndExternalStoragePermissions() {
        if (Permissions.isCameraPermissionAllowed(getContext()) && Permissions.isExternalStoragePermissionAllowed(getContext())) {
            onPickImage();
        } else {
            Permissions.showPermissionsDialogForFragment(this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Permissions.showPermissionsDialogForFragment(this, new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
                isGranted = false;
                break;
            }
        }
        if (isGranted) onPickImage();
    }

    /**
     * Reads every field, then checks main name, email and phone, followed by the additional name,
     * email and phone. The first status other than "validated" is shown as a toast and the method
     * returns false; true means all six passed.
     */
    private boolean validateFields() {

        fullname = fullnameEt.getText().toString();
        email = emailEt.getText().toString();
        // stripSeparators keeps only dialable characters, so "(555) 123-4567" becomes "5551234567"
        // before the length check.
        phonenumber = PhoneNumberUtils.stripSeparators(phonenumberEt.getText().toString());

        additionalFullname = additionalFullnameEt.getText().toString();
        additionalEmail = additionalemailEt.getText().toString();
        additionalPhonenumber = PhoneNumberUtils.stripSeparators(additionalPhonenumberEt.getText().toString());


        String status;

        status = Helpers.validateNameField(fullname);
        if (status.equals("validated")) {
            status = Helpers.validateEmailAddress(email);
            if (status.equals("validated")) {

                // Each phone is checked against the limit of its own field's country.
                status = Helpers.validatePhoneNumber(phonenumber, lengthPhoneNumber2);
                if (status.equals("validated")) {
                    // Only the additional name is trimmed before checking; the main name is
                    // checked and later split as typed.
                    status = Helpers.validateNameField(additionalFullname.trim());
                    if (status.equals("validated")) {

                        status = Helpers.validateEmailAddress(additionalEmail);
                        if (status.equals("validated")) {

                            // The additional phone is checked against lengthPhoneNumber, the limit
                            // of its own field's country.
                            status = Helpers.validatePhoneNumber(additionalPhonenumber, lengthPhoneNumber);
                            if (status.equals("validated")) {


                                return true;
                            } else {
                                ctoast.showToast(status);
                                return false;
                            }
                        } else {
                            ctoast.showToast(status);
                            return false;
                        }

                    } else {
                        ctoast.showToast(status);
                        return false;
                    }


                } else {
                    ctoast.showToast(status);
                    return false;
                }
            } else {
                ctoast.showToast(status);
                return false;
            }

        } else {
            ctoast.showToast(status);
            return false;

        }

    }

    /*
     Sends the edited profile, including the additional contact person and the picked image, to the server.
      */
    private void updateUserProfile() {

        String fullnameter = fullname;
        // A name is split at its first space, so "Anna Maria Lopez" gives first name "Anna" and
        // last name "Maria Lopez". One word such as "Anna" gives an empty last name. With a
        // leading space, " Anna" splits into two parts, so the first name becomes "" and the last
        // name "Anna".
        String[] splitStr = fullnameter.split(" ");

        String condFullname = fullnameter;

        String fn = "", ln = "";

        String fnAdd = "", lnAdd = "";

        String whole = additionalFullname;
        String[] part = whole.split(" ");

        if (splitStr.length >= 2) {

            fn = fullnameter.substring(0, fullnameter.indexOf(' '));
            ln = fullnameter.substring(fullnameter.indexOf(' ') + 1, fullnameter.length());
            Log.i("ab", fn);
            Log.i("ab", ln);


        } else {

            fn = condFullname;
            ln = "";
        }

        // The additional name is split the same way as the main name.
        if (part.length >= 2) {

            fnAdd = whole.substring(0, whole.indexOf(' '));
            lnAdd = whole.substring(whole.indexOf(' ') + 1, whole.length());
            Log.i("ab", fnAdd);
            Log.i("ab", lnAdd);


        } else {
            fnAdd = additionalFullname;
            lnAdd = "";
        }

        // A non-empty additional phone is sent as "+code-number" with spaces and dashes removed,
        // so code "44" and "20 7946" give "+44-207946"; an empty phone is sent as "".
        String formattedStringAddPhone = "";
        if (!TextUtils.isEmpty(additionalPhonenumber)) {
            if (additionalCountryCode.contains("+")) {
                formattedStringAddPhone = additionalCountryCode.replace(" ", "") + "-" + additionalPhonenumber.replace("-", "").replace(" ", "");
            } else {
                formattedStringAddPhone = "+" + additionalCountryCode.replace(" ", "") + "-" + additionalPhonenumber.replace("-", "").replace(" ", "");
            }
        }


        mPbWait.setVisibility(View.VISIBLE);
        // The main phone goes out already stripped of separators with its code run through
        // appendPlus, and imageBase64 is null when no picture was picked.
        Call<ResponseBody> responseCall = mApiClient.updateProfile("UpdatePassengerProfile", AppController.getPassenger().getPassengerId(), fn, ln, email, phonenumber, appendPlus(countryCode),
                fnAdd, lnAdd, additionalEmail, formattedStringAddPhone.trim(),imageBase64);
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Replies after detach are dropped, and the progress bar is left as it is.
                if (getActivity() == null) return;

                try {
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    Log.i("ab", call.request().url() + "");
                    UiHelpers.hideKeyboard(getActivity().getCurrentFocus(), getContext());
                    String result = response.body().string();
                    JSONObject responseObject = new JSONObject(result);

                    Log.i("ab", responseObject.toString());

                    // A Status key marks a failed update, and its ErrorMessage is shown; without
                    // it, the response becomes the stored passenger and the cached passenger is
                    // reloaded from PreferenceManager.
                    if (!responseObject.has("Status")) {


                        preferenceManager.setPassengerPreference(responseObject.toString(), "FromLogin");
                        preferenceManager.setProfileImage(responseObject.getString("Profile"));
                        AppController.setmPassenger(preferenceManager.getPassenger());


                        // The drawer name is updated only inside MainActivity, and the drawer
                        // image only when a picture was picked in this session.
                        if (getActivity() instanceof MainActivity) {
                            TextView tvUserName = getActivity().findViewById(R.id.tvUserName);
                            tvUserName.setText(AppController.getPassenger().getName());

                            if (imageUri != null) {
                                Picasso.with(getContext()).load(imageUri).into((ImageView) getActivity().findViewById(R.id.ivUserDrawer));
                            }
                        }

                        tvProfileUserName.setText(AppController.getPassenger().getName());

                        // When all four contact person keys come back, the additional contact flag
                        // in PreferenceManager is set to false.
                        if (responseObject.has("ContactPersonFirstName") && responseObject.has("ContactPersonLastName") &&
                                responseObject.has("ContactPersonEmail") && responseObject.has("ContactPersonPhone")) {
                            preferenceManager.setAdditionalContact(false);
                        }

                        mPbWait.setVisibility(View.GONE);
                        ctoast.showToast(R.string.success_profile_update);


                    } else {
                        mPbWait.setVisibility(View.GONE);
                        ctoast.showToast(responseObject.getString("ErrorMessage"));

                    }

                } catch (IOException | JSONException e) {
                    // Errors while reading the reply only hide the progress bar and log; the user
                    // gets no toast.
                    mPbWait.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The progress bar is hidden before the detach check, so it hides even when the
                // dialog is skipped.
                mPbWait.setVisibility(View.GONE);
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });


    }

    /***
     * Use this method to pick image from gallery.
     */
    public void onPickImage() {

          // The intent comes from ImageUtility; its result returns to onActivityResult under
          // PICK_IMAGE_ID.
          startActivityForResult(mImageUtility.getPickImageIntent(), PICK_IMAGE_ID);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image is used only when both the intent and its data Uri are non-null. The
        // bitmap is resized by ImageUtility at scale 0.5, compressed to PNG (a lossless format, so
        // the quality value of 90 has no effect), stored as Base64 and shown in the image view.
        if (requestCode == PICK_IMAGE_ID) {

            if (data != null) {
                if (data.getData() != null) {
                    imageUri = data.getData();
                    Bitmap mBitmap = mImageUtility.getImageFromResult(resultCode, data);
                    if (mBitmap != null) {
                        Bitmap bitmap = mImageUtility.resizeBitmapByScale(mBitmap, 0.5f, true);

                        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, mByteArrayOutputStream);
                        setBase64EncodedImage(mByteArrayOutputStream);
                        ivUserImage.setImageBitmap(bitmap);
                    }
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setBase64EncodedImage(ByteArrayOutputStream mByteArrayOutputStream) {
        byte[] byteArray = mByteArrayOutputStream.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks, and this string is sent unchanged by
        // updateUserProfile.
        imageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

}
