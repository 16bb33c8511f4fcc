/*
 * Lets a passenger enter a new payment card (name, number, expiry, security code, zip and card
 * type) and submits it to the API as "AddNewCreditCard". Fields can also be filled by scanning the
 * card with CardIOActivity once camera permission is granted. The card-type buttons set
 * selectedCard, which validateFields checks and addCard turns into a type string. On success, the
 * returned profile id is stored on the passenger and the booking, and the host's fragments are
 * popped. When opened with the side-menu flag, the form stays hidden behind a progress bar until
 * "GetCreditCardInfoByPassengerId" returns the existing card, which is shown masked. A theme
 * change detaches and reattaches the fragment, and fromThemeToggle tells onDetach not to pop in
 * that case.
 */
package com.dd.catablackcar.fragments;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DateKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.DateHelper;
import com.dd.catablackcar.helpers.ExpirayDateValitor;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.CreditCardModel;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewCreditCard extends Fragment implements View.OnClickListener, TextWatcher, IOnThemeChangeListener {
    /**
     * Request codes: the scan code is matched in onActivityResult and the permission code in
     * onRequestPermissionsResult, so they only need to differ from each other.
     */
    private static final int MY_SCAN_REQUEST_CODE = 22;
    private static final int CAMERA_REQUEST_PERMISSION = 23;
    private final String ACTION_BAR_TITLE = "New Credit Card";
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    public final static String KEY_FROM_SIDEMENU = "keyside";
    EditText name;
    EditText cardNo;
    EditText expireDate;
    EditText securityCode;
    EditText zipCode;
    Button addCard;
    String customerProfileId;
    String paymentProfileId;
    Button cancel;
    ImageButton scanCard;
    ImageButton visa;
    ImageButton master;
    ImageButton americanExpress;
    ImageButton discover;
    CreditCardModel creditCard;
    ExpirayDateValitor dateValitor;
    CustomToast ctoast;
    IApiInterface mApiClient;
    private ProgressBar pbWait;
    private ScrollView svMain;

    RelativeLayout borderVisa;
    RelativeLayout borderMaster;
    RelativeLayout borderAmerican;
    RelativeLayout borderDiscover;
    RelativeLayout creditCardLayout;

    private InputMethodManager imm;

    private LinearLayout parentCreditCard;
    private TextView oldCreditCard;
    private TextView oldExpireDate;
    private TextView oldCardType;
    /**
     * Stays 0 until a card-type button is clicked, and validateFields rejects 0. Otherwise it
     * holds one of the four constants below, which addCard maps to a type name.
     */
    private byte selectedCard;
    private final static byte VISA = 1;
    private final static byte MASTER = 2;
    private final static byte AMERICAN_EXPRESS = 3;
    private final static byte DISCOVER = 4;
    /**
     * When true, initializeViews hides the form and loads the passenger's current card before
     * showing it.
     */
    private boolean isFromSideMenu;
    private View container;
    private boolean fromThemeToggle = false;
    /**
     * Chooses the submit button label: "change" when a card is already on file, otherwise "save".
     */
    private boolean isCreditCardAdded;


    /**
     * The flag goes into the arguments bundle rather than a field, so it survives the framework
     * re-creating the fragment and is read back in onCreate.
     */
    public static NewCreditCard newInstance(boolean isFromSideMenu) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_SIDEMENU, isFromSideMenu);
        NewCreditCard fragment = new NewCreditCard();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the key, isFromSideMenu keeps its default of false.
        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_FROM_SIDEMENU))
                isFromSideMenu = getArguments().getBoolean(KEY_FROM_SIDEMENU);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared on every view creation, so isFromMenuTheme is true only from a theme toggle
        // until the view is rebuilt.
        fromThemeToggle = false;
        // Must be stored before closeKeyboard runs on the next line, because closeKeyboard takes
        // its window token from this parent view.
        this.container = container;
        closeKeyboard();
        // setSystemUiVisibility replaces all flags, so in night mode any other system UI flags
        // are cleared.
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_new_credit_card, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    private void initializeViews(View view) {
        scanCard = view.findViewById(R.id.scancard);
        name = view.findViewById(R.id.name);
        cardNo = view.findViewById(R.id.etNewCardNo);
        expireDate = view.findViewById(R.id.etNewExpireDate);
        securityCode = view.findViewById(R.id.securitycode);
        zipCode = view.findViewById(R.id.zipcode);
        addCard = view.findViewById(R.id.addcard);
        cancel = view.findViewById(R.id.cancel);
        svMain = view.findViewById(R.id.sv_main);
        pbWait = view.findViewById(R.id.pb_Wait);
        cancel.setOnClickListener(this);
        addCard.setOnClickListener(this);
        scanCard.setOnClickListener(this);
        // A card counts as on file when the passenger has a nonzero payment profile id or a
        // non-empty Stripe customer profile id. For example, an id of 0 and an empty string give
        // false, so the button reads "save".
        isCreditCardAdded = AppController.getPassenger().getPaymentProfileID() != 0 || !AppController.getPassenger().getStripeCustomerProfileId().isEmpty();

        visa = view.findViewById(R.id.visa);
        master = view.findViewById(R.id.master);
        americanExpress = view.findViewById(R.id.americanexpress);
        discover = view.findViewById(R.id.discover);


        oldCreditCard = view.findViewById(R.id.cardno);
        oldExpireDate = view.findViewById(R.id.expiredate);
        oldCardType = view.findViewById(R.id.cardtype);
        parentCreditCard = view.findViewById(R.id.parentCreditCard);

        dateValitor = new ExpirayDateValitor();


        // dateValitor serves as both a TextWatcher and an InputFilter on the expiry field. In the
        // filter array, DateKeyListener runs first and limits input to date characters, then
        // dateValitor filters the result.
        expireDate.addTextChangedListener(dateValitor);
        expireDate.setFilters(new InputFilter[]{new DateKeyListener(), dateValitor});
        expireDate.setInputType(InputType.TYPE_CLASS_PHONE);

        expireDate.addTextChangedListener(this);
        // Tapping the expiry field opens the month/year picker through onClick, as an alternative
        // to typing.
        expireDate.setOnClickListener(this);

        visa.setOnClickListener(this);
        master.setOnClickListener(this);
        americanExpress.setOnClickListener(this);
        discover.setOnClickListener(this);
        scanCard.setOnClickListener(this);

        // Each border is the card button's parent view. The cast requires that parent to be a
        // RelativeLayout in the layout, otherwise a ClassCastException is thrown here.
        borderVisa = (RelativeLayout) visa.getParent();
        borderAmerican = (RelativeLayout) americanExpress.getParent();
        borderDiscover = (RelativeLayout) discover.getParent();
        borderMaster = (RelativeLayout) master.getParent();
        creditCardLayout = view.findViewById(R.id.ll_Credit_card);


        creditCardLayout.setVisibility(View.VISIBLE);


        ctoast = new CustomToast(getContext());
        // Shared by addCard and getCreditCardInfo for their requests.
        mApiClient = ApiClient.getClient().create(IApiInterface.class);

        // The form stays hidden and the spinner shown until getCreditCardInfo's response swaps
        // them back.
        if (isFromSideMenu) {
            // GET credit card info here
            svMain.setVisibility(View.GONE);
            pbWait.setVisibility(View.VISIBLE);
            getCreditCardInfo();
        }

        // This is the initial label only; the card-info response may replace it once the server's
        // answer arrives.
        addCard.setText(isCreditCardAdded ? R.string.chnage_card : R.string.save_card);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onResume() {
        // The cast requires the host to be MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onDetach() {
        // A theme toggle's detach and reattach rebuild only the view and do not reach here.
        if (!fromThemeToggle && getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).popUpFragments();
        // Reset so a later real detach is not mistaken for a theme toggle.
        fromThemeToggle = false;
        super.onDetach();

    }

    @Override
    public void onThemeChange() {
        // Set before the transaction is committed; onCreateView clears it when the view is rebuilt.
        fromThemeToggle = true;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        // commit is asynchronous, so the detach and reattach run later on the main thread. The
        // flag set above is therefore already true when they run.
        ft.commit();
    }

    @Override
    public boolean isFromMenuTheme() {
        // Reports true from onThemeChange until the rebuilt view's onCreateView clears it.
        return fromThemeToggle;
    }

    @Override
    public void onClick(View v) {
        // Card-type buttons highlight their border, record the type and scroll down. Cancel pops,
        // add validates then submits, scan goes through the permission check, and the expiry field
        // opens the picker.
        switch (v.getId()) {
            case R.id.visa:
                refreshCardViews(R.id.visa);
                selectedCard = VISA;
                // Brings the fields below the card-type row into view after a type is chosen.
                scrollViewToBottom();
                break;
            case R.id.master:
                refreshCardViews(R.id.master);
                selectedCard = MASTER;
                scrollViewToBottom();
                break;
            case R.id.americanexpress:
                refreshCardViews(R.id.americanexpress);
                selectedCard = AMERICAN_EXPRESS;
                scrollViewToBottom();
                break;
            case R.id.discover:
                refreshCardViews(R.id.discover);
                selectedCard = DISCOVER;
                scrollViewToBottom();
                break;
            case R.id.cancel:
                ((MainActivity) getActivity()).popUpFragments();
                break;
            case R.id.addcard:
                // The request is sent only when every check in validateFields passes. The keyboard
                // is closed first so it does not cover the progress dialog.
                if (validateFields()) {
                    closeKeyboard();
                    addCard();
                }
                break;
            case R.id.scancard:
                checkCameraPermission();
                break;
            case R.id.etNewExpireDate:
                // showDatePickerDialog takes an android.app.FragmentManager, so the activity's
                // framework manager is passed instead of the support one.
                showDatePickerDialog(getActivity().getFragmentManager(), expireDate);
                break;

        }

    }

    private void scrollViewToBottom() {
        // Posting defers the scroll until pending layout is done, so fullScroll sees the final
        // content height.
        svMain.post(new Runnable() {
            @Override
            public void run() {
                svMain.fullScroll(ScrollView.FOCUS_DOWN);

            }
        });
    }

    /**
     * Highlights the chosen card's border with R.color.Unselected and sets the other three to
     * white_transparent. An id not in the four cases leaves all borders unchanged.
     */
    private void refreshCardViews(int cardId) {
        switch (cardId) {
            case R.id.visa:
                borderDiscover.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderVisa.setBackgroundColor(getResources().getColor(R.color.Unselected));
                borderAmerican.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderMaster.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                break;
            case R.id.master:
                borderDiscover.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderVisa.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderAmerican.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderMaster.setBackgroundColor(getResources().getColor(R.color.Unselected));
                break;
            case R.id.discover:
                borderDiscover.setBackgroundColor(getResources().getColor(R.color.Unselected));
                borderVisa.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderAmerican.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderMaster.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                break;
            case R.id.americanexpress:
                borderDiscover.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderVisa.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                borderAmerican.setBackgroundColor(getResources().getColor(R.color.Unselected));
                borderMaster.setBackgroundColor(getResources().getColor(R.color.white_transparent));
                break;
        }
    }

    /**
     * Static so other screens can reuse it. It shows a month/year picker and writes the picked
     * month as "MM/yyyy", the expiry format, into the given view.
     */
    public static void showDatePickerDialog(FragmentManager fragmentManager, final TextView setDate) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setMonthYearOnly(true);
        datePickerFragment.set_iDatePickerListener(new UiHelpers.IDatePickerListener() {
            @Override
            public void afterSetDate(int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                // The listener's year, month and day go straight into Calendar.set, then the date
                // is formatted with DateHelper.EXPIRY_DATE_FORMAT.
                cal.set(year, month, day);
                setDate.setText(new SimpleDateFormat(DateHelper.EXPIRY_DATE_FORMAT).format(cal.getTime()));
            }
        });
        // fragmentManager is used in place of getFragmentManager() because this method
        // is static
        datePickerFragment.show(fragmentManager, "datePicker");
        datePickerFragment.setTolimit(true);
        datePickerFragment.setToMinimum(true);
    }

    /**
     * Splits the entered name on single spaces. Exactly two parts become first and last name, and
     * anything else is sent whole as the first name with an empty last name. For example, "Ana
     * Lopez" gives "Ana" and "Lopez". "Ana Maria Lopez" gives three parts, and so does "Ana
     * Lopez" with two spaces (the middle part is empty), so both are sent whole.
     */
    private void addCard() {
        String fname = "";
        String lname = "";

        String[] splitingName = name.getText().toString().split(" ");

        if (splitingName.length == 2) {
            fname = splitingName[0];
            lname = splitingName[1];
        } else {
            fname = name.getText().toString();
            lname = "";
        }
        String cardType = "";
        // Maps selectedCard to the type string sent to the server. The default branch sends "Visa"
        // for any value outside 1 to 4, though validateFields already blocks 0.
        switch (selectedCard) {
            case VISA:
                cardType = "Visa";
                break;
            case MASTER:
                cardType = "Master";
                break;
            case AMERICAN_EXPRESS:
                cardType = "American Express";
                break;
            case DISCOVER:
                cardType = "Discover";
                break;
            default:
                cardType = "Visa";
        }

        // The dialog is hidden at the start of onResponse.
        UiHelpers.showProgressDialog(getActivity(), "", "Adding Your Card");

        // Spaces are stripped from the card number, so a scanned "1234 5678" is sent as
        // "12345678". The expiry is converted by getExpiryDate before sending.
        Call<ResponseBody> addCard = mApiClient.addCreditCard("AddNewCreditCard", fname, lname, cardType, cardNo.getText().toString().replace(" ", ""), securityCode.getText().toString(), zipCode.getText().toString(), AppController.getPassenger().getPassengerId(), getExpiryDate(), "unit-10,block-2", "", "", "");

        // query(null) drops the query string, so the log line shows only the scheme, host and path
        // of the request.
        Log.i("ab", addCard.request().url().newBuilder().query(null).build().toString());


        // Final copies for the anonymous callback, since fname and lname are reassigned above and
        // so cannot be captured directly.
        final String finalFname = fname;
        final String finalLname = lname;
        addCard.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                UiHelpers.hideProgressDialog();
                try {
                    // A non-2xx response is turned into an IOException and lands in the catch
                    // below. It then only prints a stack trace and shows no toast.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    JSONObject jObj = new JSONObject(response.body().string());

                    // A body without a "Status" key is treated as success. When "Status" is
                    // present, the server's ErrorMessage is shown instead.
                    if (!jObj.has("Status")) {
                        customerProfileId = jObj.getString("CustomerProfileId");
                        paymentProfileId = jObj.getString("PaymentProfileId");
                        creditCard = new CreditCardModel(finalFname, finalLname, "", "", paymentProfileId);
                        // The returned PaymentProfileId is stored as a string for the Stripe
                        // gateway, and otherwise parsed to an int for the payment profile id.
                        if (Common.isPassengerPaymentGatewayStripe()) {
                            AppController.getPassenger().setStripeCustomerProfileId(paymentProfileId);
                        } else {
                            AppController.getPassenger().setPaymentProfileID(Integer.parseInt(paymentProfileId));

                        }
                        // The booking's card is replaced so later booking steps use the new
                        // profile.
                        Booking.getBooking().setCreditCard(creditCard);
                        ctoast.showToast(R.string.success_credit_card_update);
                        // Pops only if the fragment is still hosted by MainActivity when the
                        // response arrives.
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).popUpFragments();
                    } else {
                        ctoast.showToast(jObj.getString("ErrorMessage"));
                    }

                    Log.i("ab", jObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Parses the expiry text with DateHelper.getDateForString, formats it back with DateHelper's
     * getDateString, and keeps only the text before the first space.
     */
    private String getExpiryDate() {
        Date d;
        d = DateHelper.getDateForString(expireDate.getText().toString());
        return DateHelper.getInstance().getDateString(d).split(" ")[0];

    }

    /**
     * Runs the Helpers validators in a fixed order: name, card number, expiry date, expiry format,
     * security code, zip, then card type. Each validator returns the literal "validated" on
     * success, or a message that is toasted. The first failure stops the chain, so only one error
     * shows at a time, and true is returned only when every check passes and a type is selected.
     */
    private boolean validateFields() {
        String temp = "";
        temp = Helpers.validateNameField(name.getText().toString());
        if (temp.equals("validated")) {
            temp = Helpers.validateCardNumber(cardNo.getText().toString());
            if (temp.equals("validated")) {
                temp = Helpers.validateDate(expireDate.getText().toString());
                if (temp.equals("validated")) {
                    temp = Helpers.validateExpiryDateFormat(expireDate.getText().toString());
                    if (temp.equals("validated")) {
                        temp = Helpers.validateSecurityCode(securityCode.getText().toString());
                        if (temp.equals("validated")) {
                            temp = Helpers.validateZipCode(zipCode.getText().toString());
                            if (temp.equals("validated")) {
                                if (selectedCard != 0) {
                                    return true;
                                } else {
                                    ctoast.showToast(R.string.error_no_card_type_selected);
                                }
                            } else {
                                ctoast.showToast(temp);
                            }
                        } else {
                            ctoast.showToast(temp);
                        }
                    } else {
                        ctoast.showToast(temp);
                    }
                } else {
                    ctoast.showToast(temp);
                }
            } else {
                ctoast.showToast(temp);
            }
        } else {
            ctoast.showToast(temp);
        }
        return false;
    }


    /**
     * These three TextWatcher bodies are empty; expiry formatting comes from the dateValitor
     * watcher registered in initializeViews.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * With camera permission already granted, scanning starts at once. Otherwise the system prompt
     * is shown, and its answer arrives in onRequestPermissionsResult, which starts scanning on a
     * grant.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanCard();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_PERMISSION);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (CAMERA_REQUEST_PERMISSION == requestCode) {
            // An empty grantResults array means the prompt was cancelled. A cancel or a denial
            // does nothing and shows no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanCard();
            }
        }
    }

    private void scanCard() {
        // When the device's camera cannot be used by card.io, a toast is shown instead of opening
        // the scanner.
        if (CardIOActivity.canReadCardWithCamera()) {
            Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
            // The scanner must capture expiry and CVV but not the postal code.
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
            startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
        } else {
            ctoast.showToast("Your camera doesn't support this feature");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String resultStr;
        // Only results from the scanner that carry a scan result are used; a cancelled scan
        // arrives without the extra and is ignored.
        if (requestCode == MY_SCAN_REQUEST_CODE && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            // Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
            resultStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";
            // The formatted number contains spaces, which addCard strips before sending.
            cardNo.setText(scanResult.getFormattedCardNumber());
            // The name is overwritten only when the scan read one, so a typed name is kept
            // otherwise.
            if (scanResult.cardholderName != null)
                name.setText(scanResult.cardholderName);

            // The expiry is filled only when card.io reports it valid, and the month is
            // zero-padded.
            if (scanResult.isExpiryValid()) {
                resultStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                // Written as the date picker writes it, "MM/yyyy": month 3 of year 2027 becomes "03/2027".
                expireDate.setText(String.format("%02d/%d", scanResult.expiryMonth, scanResult.expiryYear));
            }

            if (scanResult.cvv != null) {
                // Never log or display a CVV
                resultStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
                securityCode.setText(scanResult.cvv);
            }

            // The postal code only goes into resultStr; the zip field is never filled from a scan.
            if (scanResult.postalCode != null) {
                resultStr += "Postal Code: " + scanResult.postalCode + "\n";
            }

        }
    }

    private void closeKeyboard() {
        // Hides the soft keyboard using the token of the container saved in onCreateView.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
    }

    /**
     * Runs only when a passenger is set. A card found on the server is shown masked with its type
     * and expiry, and its profile id is stored on the passenger.
     */
    private void getCreditCardInfo() {

        if (AppController.getPassenger() != null) {
            Call<ResponseBody> creditCardInfo = mApiClient.getCreditCardInfo("GetCreditCardInfoByPassengerId", AppController.getPassenger().getPassengerId());

            Log.i("ab", creditCardInfo.request().url().toString());

            creditCardInfo.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        boolean isCreditCardNull = false;
                        // The spinner is hidden and the form shown before parsing, so the form
                        // appears even when the body fails to parse.
                        pbWait.setVisibility(View.GONE);
                        svMain.setVisibility(View.VISIBLE);
                        // Retrofit's body() is null for a non-2xx response; the resulting
                        // NullPointerException is caught by the multi-catch below.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        // An empty array means no card is on file, so the old-card panel is hidden
                        // and the button label becomes "save".
                        if (jsonArray.length() == 0) {
                            parentCreditCard.setVisibility(View.GONE);
                            isCreditCardNull = true;
                        } else {
                            // Only the first entry is used, even when the array holds more than
                            // one card.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if (Common.isPassengerPaymentGatewayStripe()) {
                                String stripe = jsonObject.getString("StripeCustomerProfileId");
                                AppController.getPassenger().setStripeCustomerProfileId(stripe);
                            } else {
                                int anet = jsonObject.getInt("ANetPaymentProfileId");
                                AppController.getPassenger().setPaymentProfileID(anet);
                            }
                            oldCardType.setText(jsonObject.getString("CardType"));
                            // Shows the masked digits from the server after a fixed mask prefix.
                            oldCreditCard.setText("xxxxxxxxxxxx-" + jsonObject.getString("CreditCardMasked"));
                            String dateString = jsonObject.getString("ExpirationDate");
                            // Takes the digits between '(' and ')' as epoch milliseconds. For
                            // example, "/Date(86400000)/" gives Long 86400000, which becomes the
                            // Date.
                            Date date = new Date(Long.valueOf(dateString.substring(dateString.indexOf('(') + 1, dateString.indexOf(')'))));
                            // Shows only month and year, in the device's default time zone.
                            SimpleDateFormat format = new SimpleDateFormat("MM/yyyy");

                            oldExpireDate.setText(format.format(date));
                            parentCreditCard.setVisibility(View.VISIBLE);

                            Log.i("ab", jsonObject.toString());
                        }
                        // The label reflects what the server returned, overriding the value chosen
                        // in initializeViews.
                        addCard.setText(isCreditCardNull ? R.string.save_card : R.string.chnage_card);
                    } catch (JSONException | NullPointerException | IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());

                }
            });
        }
    }

}
