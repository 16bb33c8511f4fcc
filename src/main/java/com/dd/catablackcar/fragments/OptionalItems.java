/*
 * Collects the optional extras for a ride (airline and flight, pickup sign, comments, child seats,
 * meet-and-greet, bodyguard, promo code and passenger name and phone) and writes them into the
 * shared Booking singleton. The views are bound in initializeViews, which then seeds mOptionalItem
 * from the booking. It decides from the pickup name whether the pickup is an airport, and starts
 * network requests whose callbacks fill in airline suggestions, service prices and the bodyguard
 * feature. The checkbox and spinner listeners update mOptionalItem as the user edits. Pressing
 * Next runs setBookingData, and only when phone and name validate is the model stored and
 * UseCreditCard shown.
 */
package com.dd.catablackcar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.design.CountrySpinnerDialog;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.LogHelper;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.ICountryListener;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.AdditionalFeatureModel;
import com.dd.catablackcar.models.AirlineSuggestionModel;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.Country;
import com.dd.catablackcar.models.OptionalItemModel;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves as the click listener, the checked-change listener and the theme-change
 * listener, so onClick and onCheckedChanged route by view id.
 */
public class OptionalItems extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IOnThemeChangeListener {
    TextView tvPromoCode;
    Spinner arrivalGate, carSeat;
    LinearLayout llArivalGate;
    EditText comments;
    EditText etFlight;
    EditText etPassengerName, etPassengerPhone;
    Spinner carSeatType1,arrivalSpinner;
    Spinner carSeatType2;
    TextView mTvChildSeatPrice;
    Button cancel;
    ImageView flag;
    Button next;
    final private String ACTION_BAR_TITLE = "Optional Items";
    AppCompatAutoCompleteTextView airline;
    EditText pickUpSign;
    CheckBox meetNgreet;
    CheckBox noAdditionalCharges;
    LinearLayout llPickUpSign, llComment, llMain;
    ScrollView svMain;
    CheckBox cbAddBodyguard;
    ProgressBar pbWait;
    IApiInterface mApiInterface;
    CustomToast customToast;
    LinearLayout llBodyguard, llCarSeatType1, llCarSeatType2;
    LinearLayout llCarSeats, llPromoCode;
    /**
     * Working model for the user's choices; it is handed to Booking only in setBookingData, after
     * phone and name pass validation.
     */
    private OptionalItemModel mOptionalItem;
    /**
     * Country list whose positions are the indices the CountrySpinnerDialog passes back to
     * setFlag.
     */
    private ArrayList<Country> list;
    private ICountryListener flagListener;
    private CountrySpinnerDialog spinnerDialog;
    private InputMethodManager imm;
    View dividerSeatType1, dividerSeatType2;
    /**
     * Maximum phone length returned by Helpers.setPhoneLimitAndFormat for the current dial code,
     * later passed to Helpers.validatePhoneNumber.
     */
    private int phoneLength;
    LinearLayout llCountrySpinner;
    TextView countryCode;
    /**
     * Seat type labels whose order defines spinner positions: Toddler 0, Infant 1, Booster 2;
     * getSeatPosFromName and the seat type listeners both index into it.
     */
    ArrayList<String> seatType;

    /**
     * Reference point for isMiamiAirport; first is passed as the start latitude and second as the
     * start longitude.
     */
    private  Pair<Double, Double> miamiAirportCoordinates = new Pair<>(25.7958, -80.2870);

    /**
     * Airline name to suggestion model, filled by getAirLineSuggestions; it stays empty until that
     * response arrives, so setFligthPrefix finds no prefix before then.
     */
    private HashMap<String, AirlineSuggestionModel> mAirportSuggestions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every normal view creation; onThemeChange sets it to true just before detaching
        // and reattaching, so isFromMenuTheme reports whether this view was rebuilt by a theme
        // change.
        fromThemeToggle=false;
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the container's window token, so this relies on the fragment being inflated into a
        // non-null container.
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES)
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        return inflater.inflate(R.layout.fragment_optional_items, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private boolean fromThemeToggle=false;
    @Override
    public void onThemeChange() {
        fromThemeToggle=true;
        // Detaching and reattaching in one transaction destroys and recreates the view, so
        // onCreateView and initializeViews run again with resources for the new theme.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commit();

    }

    @Override
    public boolean isFromMenuTheme() {
        return fromThemeToggle;
    }

    /**
     * Order matters here: every view is bound first, then booking state is applied, then the
     * checkbox listeners are registered, and only then are the network requests started, because
     * their callbacks write to these views and to mOptionalItem.
     */
    private void initializeViews(View view) {
        carSeat = view.findViewById(R.id.carseatspinner);
        carSeatType1 = view.findViewById(R.id.seattype1);
        carSeatType2 = view.findViewById(R.id.seattype2);
        arrivalGate = view.findViewById(R.id.gate_no_spinner);
        arrivalSpinner = view.findViewById(R.id.arrival_spinner);
        airline = view.findViewById(R.id.airlinename);
        noAdditionalCharges = view.findViewById(R.id.addtionalcharge);
        tvPromoCode = view.findViewById(R.id.tvPromoCode);
        flag = view.findViewById(R.id.flag);
        list = Helpers.helpGetCountryList(getContext());
        countryCode = view.findViewById(R.id.countrycode);
        llPickUpSign = view.findViewById(R.id.ll_pickup_sign);
        llComment = view.findViewById(R.id.ll_comment);
        meetNgreet = view.findViewById(R.id.meetngreet);
        pickUpSign = view.findViewById(R.id.pickup);
        comments = view.findViewById(R.id.comments);
        etFlight = view.findViewById(R.id.et_flight);
        cancel = view.findViewById(R.id.cancel);
        next = view.findViewById(R.id.next);
        cbAddBodyguard = view.findViewById(R.id.cb_add_bodyguard);
        llBodyguard = view.findViewById(R.id.ll_bodyguard);
        llCarSeatType1 = view.findViewById(R.id.ll_seat_type1);
        llCarSeatType2 = view.findViewById(R.id.ll_seat_type2);
        llPromoCode = view.findViewById(R.id.ll_promo_code);
        llCountrySpinner = view.findViewById(R.id.spinner);
        llArivalGate = view.findViewById(R.id.ll_arrival_gate);
        llCountrySpinner.setOnClickListener(this);
        dividerSeatType1 = view.findViewById(R.id.divider_seat_type1);
        dividerSeatType2 = view.findViewById(R.id.divider_seat_type2);
        llMain = view.findViewById(R.id.ll_airport);
        svMain = view.findViewById(R.id.sv_main);
        pbWait = view.findViewById(R.id.pb_Wait);
        llCarSeats = view.findViewById(R.id.ll_carseats);
        etPassengerName = view.findViewById(R.id.etName);
        etPassengerPhone = view.findViewById(R.id.etPhone);
        mTvChildSeatPrice = view.findViewById(R.id.tvAdditionalSeatPrice);
        // Shared Retrofit interface used by the airline, promo and feature requests;
        // getAdditionalService creates its own local instance.
        mApiInterface = com.dd.catablackcar.network.ApiClient.getClient().create(IApiInterface.class);
        customToast = new CustomToast(getActivity());
        cancel.setOnClickListener(this);
        next.setOnClickListener(this);
        llPromoCode.setOnClickListener(this);
        checkRideNowForPromo();
        mOptionalItem = new OptionalItemModel();
        // Without a pickup location the form is not populated from the booking; only the arrival
        // spinners, listeners and requests below are set up.
        if (Booking.getBooking().getFromLocation() != null) {
            mOptionalItem = Booking.getBooking().getOptionalItemModel();
            if (mOptionalItem == null)
                mOptionalItem = new OptionalItemModel();
            boolean isAirport;
             // The airport check is a case-insensitive substring test on the pickup name: for
             // example "International Airport" or "South Terminal" gives true, and "Main Street"
             // gives false.
             if (Booking.getBooking().getFromLocation().getName().toLowerCase().contains("airport") || Booking.getBooking().getFromLocation().getName().toLowerCase().contains("terminal")) {
                 isAirport = true;
             } else  {
                isAirport = false;
            }
            mOptionalItem.setAirport(isAirport);
            setPromoCode();
            setViewAirport();
            checkRideNowForPromo();
            setCarSeats();
            setPassengerDetails();
            // Edit values are applied at once only for non-airport pickups; for airports they are
            // applied in the airline request callbacks, after the text watcher has run, so the
            // stored flight is not overwritten.
            if (!isAirport) {
                setValueForEditCase();
            }

        }

        setArrivalDetails();
        noAdditionalCharges.setOnCheckedChangeListener(this);
        cbAddBodyguard.setOnCheckedChangeListener(this);
        meetNgreet.setOnCheckedChangeListener(this);
        // Runs after the listener is registered, so onCheckedChanged fires and "no additional
        // charges" becomes the default state, with meet-and-greet unchecked.
        noAdditionalCharges.setChecked(true);
        mAirportSuggestions = new HashMap<>();
        // From here on, every change to the airline text overwrites the flight field through
        // setFligthPrefix.
        airline.addTextChangedListener(flightTextWatcher);
        // Phone format starts from the logged-in passenger's country code; setFlag replaces it
        // when another country is picked.
        setPhoneNumberFormat(AppController.getPassenger().getCountryCode());
        getAdditionalService();
        // The checkbox is seeded from the booking's bodyguard flag, while the visibility of the
        // bodyguard row is decided later by the getAdditionalFeatures response.
        if (Common.isToShowBodyguard()) {
            if(Booking.getBooking()!=null){
                cbAddBodyguard.setChecked( Booking.getBooking().isBodyGuardRequired());
            }else {
                cbAddBodyguard.setChecked(false);
            }
            getAdditionalFeatures();
        }
    }

    /**
     * Both spinners take their entries from resource arrays; setBookingData treats position 0 of
     * each as no selection.
     */
    private void setArrivalDetails() {
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                getActivity(), R.layout.car_seat_dropdown, R.id.text1, getContext().getResources().getStringArray(R.array.miami_airports));
        adapter1.setDropDownViewResource(R.layout.car_seat_dropdown_item);
        arrivalGate.setAdapter(adapter1);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
                getActivity(), R.layout.car_seat_dropdown, R.id.text1, getContext().getResources().getStringArray(R.array.arrival_departure));
        adapter2.setDropDownViewResource(R.layout.car_seat_dropdown_item);
        arrivalSpinner.setAdapter(adapter2);
    }

    /**
     * Hides the promo row when MainActivity reports that a promo does not apply; the row is left
     * as it is otherwise.
     */
    private void checkRideNowForPromo() {
        if (!((MainActivity) getActivity()).checkRideNowForPromo()) {
            llPromoCode.setVisibility(View.GONE);
        }
    }

    /**
     * Called once prices arrive; for example, a child seat price of 15 shows the dollar sign, then
     * 15, then the "extra" text.
     */
    private void setChildPrice() {
        mTvChildSeatPrice.setText(getString(R.string.dollar_sign) + mOptionalItem.getChildSeatPrice() + " " + getResources().getString(R.string.dollarextra));
        meetNgreet.setText(getString(R.string.dollar_sign) + mOptionalItem.getMeetNGreetPrice() + " " + getResources().getString(R.string.extra12));
    }

    private void setPhoneNumberFormat(String countryDialCode) {
        phoneLength = Helpers.setPhoneLimitAndFormat(etPassengerPhone, countryDialCode, getContext());
    }

    /**
     * Fills the passenger fields from the booking: the number is formatted with the "US" region
     * and the flag drawable is looked up by its resource name. flagListener is created here,
     * before any tap on the country row can build the dialog that uses it.
     */
    private void setPassengerDetails() {
        etPassengerName.setText(Booking.getBooking().getPassengerName().trim());
        etPassengerPhone.setText(Helpers.getFormatedNumber("US", Booking.getBooking().getPassengerNumberWithoutCOuntryCode()));
        int flagId = 0;
        String countryCodeLocal = Booking.getBooking().getPassengerCountryCode();
        String imageStr = Helpers.helpGetCountryByCode(getContext(), countryCodeLocal).getImage();
        flagId = getResources().getIdentifier(imageStr, "drawable", getActivity().getPackageName());
        flag.setImageResource(flagId);
        countryCode.setText(appendPlus(Booking.getBooking().getPassengerCountryCode()));
        flagListener = new ICountryListener() {
            @Override
            public void onCountrySelected(View view, int position) {
                setFlag(view, position);
            }
        };
    }

    /**
     * Example: with code "+1" and phone "(305) 555-0100", stripSeparators leaves "3055550100",
     * giving "+1-3055550100"; appendPlus makes no change because a "+" is already present.
     */
    private String getCompleteNumber() {
        return appendPlus(countryCode.getText().toString() + "-" + PhoneNumberUtils.stripSeparators(etPassengerPhone.getText().toString()));
    }

    /**
     * clickedPos indexes list; the dial code label, flag and phone length limit are all switched
     * to that country before the dialog closes.
     */
    private void setFlag(View view, int clickedPos) {
        int flagImage = getResources().getIdentifier(list.get(clickedPos).getImage(), "drawable", getActivity().getPackageName());
        flag.setImageResource(flagImage);
        countryCode.setText(appendPlus(list.get(clickedPos).getDialingCode()));
        setPhoneNumberFormat(list.get(clickedPos).getDialingCode());
        spinnerDialog.dismiss();

    }

    /**
     * Adds a leading plus only when none appears anywhere in the text: "1" becomes "+1", while
     * "+44" is returned unchanged.
     */
    private String appendPlus(String item) {
        return item.contains("+") ? item : "+" + item;
    }

    private void setViewAirport() {

        boolean isAirport = mOptionalItem.isAirport();
        // Non-airport pickups show the form immediately; airport pickups keep the progress bar up
        // until the airline list request answers.
        if (!isAirport) {
            UiHelpers.hideAllChilds(llMain , 0 , 2 );
            svMain.setVisibility(View.VISIBLE);
            pbWait.setVisibility(View.GONE);
            llPickUpSign.setVisibility(View.VISIBLE);
            llComment.setVisibility(View.VISIBLE);
        } else {
            getAirLineSuggestions();
        }
        if(Booking.getBooking().getIsRideNow()){
            // The gate row is shown only for ride-now bookings whose pickup is near the reference
            // point.
            llArivalGate.setVisibility(isMiamiAirport()?View.VISIBLE:View.GONE);
        }
    }

    // True when the pickup location is within 2 km of Miami airport
    private boolean isMiamiAirport(){
        // distanceBetween writes the distance in meters to index 0 and, because the array has
        // room, the initial bearing to index 1.
        float[] distance = new float[2];
        Location.distanceBetween(  miamiAirportCoordinates.first,  miamiAirportCoordinates.second,
                Booking.getBooking().getFromLocation().getLatitude(), Booking.getBooking().getFromLocation().getLongitude(), distance);
        return distance[0] < 2000;
    }

    private void setCarSeats() {
        // The car-seat section and its adapters are set up only for local booking types 3224 and
        // 3223; for all other types the section is hidden.
        if (Booking.getBooking().getBookingTypeLocal() == 3224 || Booking.getBooking().getBookingTypeLocal() == 3223) {
            setUpCarSeatSpinner();
            setCarSeatAdapters();
            llCarSeats.setVisibility(View.VISIBLE);
        } else {
            llCarSeats.setVisibility(View.GONE);
        }
    }

    private void setUpCarSeatSpinner() {
        // Spinner position equals the seat count stored in the model: "NO" is 0, "1" is 1, "2" is
        // 2; setValueForEditCase relies on this when it restores the selection.
        final String[] items = new String[]{"NO", "1", "2"};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                getActivity(), R.layout.car_seat_dropdown, R.id.text1, items);
        adapter1.setDropDownViewResource(R.layout.car_seat_dropdown_item);
        carSeat.setAdapter(adapter1);
        carSeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each count shows that many seat-type rows with their dividers and stores the
                // count; for example, choosing "1" shows only the first row and stores 1.
                switch (items[position]) {
                    case "NO":
                        llCarSeatType1.setVisibility(View.GONE);
                        llCarSeatType2.setVisibility(View.GONE);
                        dividerSeatType1.setVisibility(View.GONE);
                        dividerSeatType2.setVisibility(View.GONE);
                        mOptionalItem.setCarSeat(0);
                        break;
                    case "1":
                        llCarSeatType1.setVisibility(View.VISIBLE);
                        llCarSeatType2.setVisibility(View.GONE);
                        dividerSeatType1.setVisibility(View.VISIBLE);
                        dividerSeatType2.setVisibility(View.GONE);
                        mOptionalItem.setCarSeat(1);
                        break;
                    case "2":
                        llCarSeatType1.setVisibility(View.VISIBLE);
                        llCarSeatType2.setVisibility(View.VISIBLE);
                        dividerSeatType1.setVisibility(View.VISIBLE);
                        dividerSeatType2.setVisibility(View.VISIBLE);
                        mOptionalItem.setCarSeat(2);
                        break;
                }
                LogHelper.informationLog("some what");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private ArrayAdapter<String> getCarSeatAdapter() {
        // seatType is rebuilt on each call; both spinners get lists with identical contents, so
        // positions map to the same labels whichever list the field ends up pointing at.
        seatType = new ArrayList<>();
        seatType.add("Toddler");
        seatType.add("Infant");
        seatType.add("Booster");
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                getActivity(), R.layout.car_seat_dropdown, R.id.text1, seatType);
        adapter1.setDropDownViewResource(R.layout.car_seat_dropdown_item);
        return adapter1;
    }

    /**
     * Linear search by exact label, for example "Booster" returns 2; an unknown or null name falls
     * back to 0, which is Toddler. It needs seatType to have been built by getCarSeatAdapter.
     */
    private int getSeatPosFromName(String str){
        for(int i=0;i<seatType.size();i++){
            if(seatType.get(i).equals(str))
                return i;
        }
        return 0;
    }

    /**
     * Restores the promo label and disables the row when the booking already carries an applied
     * promo.
     */
    private void setPromoCode() {
        if (Booking.getBooking().getOptionalItemModel() != null) {
            if (Booking.getBooking().getOptionalItemModel().isPromoCode()) {
                afterSuccesfullyGetPromo();
            }
        }
    }

    TextWatcher flightTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setFligthPrefix();
        }
    };

    /**
     * Each selection stores the label at the chosen position in seatType as that seat's type.
     */
    public void setCarSeatAdapters() {
        carSeatType1.setAdapter(getCarSeatAdapter());
        carSeatType2.setAdapter(getCarSeatAdapter());
        carSeatType1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mOptionalItem.setCarSeatType1(seatType.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        carSeatType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mOptionalItem.setCarSeatType2(seatType.get(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                ((MainActivity) getActivity()).popUpFragments();

                break;
            case R.id.next:
                // Navigation happens only when setBookingData validates and stores the data;
                // otherwise its toast shows and the user stays here.
                if (!setBookingData()) return;
                ((MainActivity) getActivity()).replaceWithUseCardFragment(new UseCreditCard());

                break;
            case R.id.spinner:
                // The country dialog is built once, on the first tap, and reused afterwards.
                if (spinnerDialog == null)
                    spinnerDialog = new CountrySpinnerDialog(getActivity(), list, flagListener);
                spinnerDialog.show();
                break;
            case R.id.ll_promo_code:
                showPromoDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Meet-and-greet and "no additional charges" are kept mutually exclusive. Trace: checking
        // meet-and-greet while "no charges" is checked sets "no charges" to false, which re-enters
        // under addtionalcharge, where both setChecked calls match the current states;
        // CompoundButton notifies only on a real change, so the chain stops.
        switch (buttonView.getId()) {
            case R.id.meetngreet:
                mOptionalItem.setMeetNGreet(isChecked);
                if (!noAdditionalCharges.isChecked()) {
                    meetNgreet.setChecked(isChecked);
                } else {
                    meetNgreet.setChecked(isChecked);
                    noAdditionalCharges.setChecked(!isChecked);
                }
                break;
            // This branch never writes to the model directly; unchecking meet-and-greet here
            // re-enters the meetngreet branch, which records false.
            case R.id.addtionalcharge:
                if (!meetNgreet.isChecked()) {
                    noAdditionalCharges.setChecked(isChecked);
                } else {
                    noAdditionalCharges.setChecked(isChecked);
                    meetNgreet.setChecked(!isChecked);

                }
                break;
            case R.id.cb_add_bodyguard:
                // The model follows the checkbox; the setChecked with the same value does not
                // notify again.
                mOptionalItem.setBodyguard(isChecked);
                cbAddBodyguard.setChecked(isChecked);
                break;
        }

    }

    /**
     * Loads the airline list, maps each JSON row through Gson and keys it by name; when two rows
     * share a name, the later one wins.
     */
    private void getAirLineSuggestions() {
        mApiInterface.getAirlineSuggestions("GetAirlineList").enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    JSONArray mJsonArray = new JSONArray(response.body().string());
                    JSONObject currentRow;
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        currentRow = mJsonArray.getJSONObject(i);
                        AirlineSuggestionModel airline = new Gson().fromJson(currentRow.toString(), AirlineSuggestionModel.class);
                        mAirportSuggestions.put(airline.name, airline);
                    }
                    // The map is filled even if the fragment has gone, but views are touched only
                    // while it is attached and visible.
                    if (getActivity() == null) return;
                    if(!isVisible())return;
                    svMain.setVisibility(View.VISIBLE);
                    pbWait.setVisibility(View.GONE);
                    setAutoCompleteAdapters();
                    setFligthPrefix();
                    // This must run last. airline.setText inside it fires flightTextWatcher, which
                    // sets etFlight to the short name; the following etFlight.setText then
                    // replaces that with the stored flight.
                    setValueForEditCase();
                } catch (JSONException | IOException je) {
                    je.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
                // The form is shown without airline suggestions, with the edited booking's values.
                if (!isVisible()) return;
                svMain.setVisibility(View.VISIBLE);
                pbWait.setVisibility(View.GONE);
                setValueForEditCase();
            }

        });
    }

    private void setAutoCompleteAdapters() {
        // Keys are sorted alphabetically for the dropdown; picking one puts that airline's short
        // name in the flight field, records the airline id and moves the cursor to the end so the
        // number can be typed after the prefix.
        ArrayList<String> keys=new ArrayList<String>(mAirportSuggestions.keySet());
        Collections.sort(keys);
        ArrayAdapter<String> items = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, keys);
        airline.setAdapter(items);
        airline.setOnItemClickListener((parent, view, position, id) -> {
            String key = (String) parent.getItemAtPosition(position);
            etFlight.setText(mAirportSuggestions.get(key).shortName);
            mOptionalItem.setAirlineId(mAirportSuggestions.get(key).id);
            etFlight.requestFocus();
            etFlight.setSelection(etFlight.getText().length());
        });

    }


    /**
     * Copies the form into mOptionalItem before validating, so those values remain in the model
     * even when validation fails; Booking is updated only on success. Phone is checked before
     * name, and the first message that is not "validated" is shown as a toast.
     */
    public boolean setBookingData() {
        String pickUpSignTxt = pickUpSign.getText().toString();
        String commentsTxt = comments.getText().toString();
        String flightTxt = etFlight.getText().toString();
        String phone = PhoneNumberUtils.stripSeparators(etPassengerPhone.getText().toString());
        String[] arrivalData =  getContext().getResources().getStringArray(R.array.arrival_departure);
        // The selected position indexes the same resource array used by the spinner's adapter.
        String arrivalDetails = arrivalData[arrivalSpinner.getSelectedItemPosition()];
        boolean isArrival = arrivalDetails.equals("Arrival");

        mOptionalItem.setPickUpSign(pickUpSignTxt);
        mOptionalItem.setComments(commentsTxt);
        mOptionalItem.setFlight(flightTxt);
        mOptionalItem.setAirlineName(airline.getText().toString());
        if(Booking.getBooking().getIsRideNow()) {
            if(isMiamiAirport()) {
                // Position 0 means no choice and is stored as null; any other gate position is
                // stored as its number, for example position 3 becomes "3".
                mOptionalItem.setGateNo(arrivalGate.getSelectedItemPosition() == 0 ? null : Integer.toString(arrivalGate.getSelectedItemPosition()));
                mOptionalItem.setArrival(arrivalSpinner.getSelectedItemPosition() == 0 ? null : Boolean.valueOf(isArrival));
            }else{
                // Ride-now pickups away from the reference point clear both values; non-ride-now
                // bookings leave them as they were.
                mOptionalItem.setGateNo(null);
                mOptionalItem.setArrival(null);
            }
        }
        String msg = Helpers.validatePhoneNumber( phone, phoneLength);
        if (msg.equals("validated")) {
            msg = Helpers.validateNameField(etPassengerName.getText().toString().trim());
        }
        if (msg.equals("validated")) {
            Booking.getBooking().setPassengerName(etPassengerName.getText().toString().trim());
            Booking.getBooking().setPassengerNumber(getCompleteNumber());
            Booking.getBooking().setOptionalItemModel(mOptionalItem);
            return true;
        }
        customToast.showToast(msg);
        return false;
    }


    /**
     * The lookup is an exact, case-sensitive match of the typed airline text against the
     * suggestion names.
     */
    public void setFligthPrefix() {
        String prefix = "";
        if (mAirportSuggestions != null) {
            AirlineSuggestionModel airlineSuggestionModel = mAirportSuggestions.get(airline.getText().toString());
            if (airlineSuggestionModel != null) {
                prefix = airlineSuggestionModel.shortName;
            }
        }
        etFlight.setText(prefix);
    }

    public void showPromoDialog() {
        // A new dialog is built on each tap; it closes only on cancel or after a successful promo
        // check.
        Dialog promoDialog = new Dialog(getActivity());
        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        promoDialog.setContentView(R.layout.dialog_promo_code);
        EditText promoCode = promoDialog.findViewById(R.id.et_promo_code);
        TextView saveButton = promoDialog.findViewById(R.id.save);
        TextView cancelButton = promoDialog.findViewById(R.id.cancel);
        ProgressBar pbWait = promoDialog.findViewById(R.id.pb_wait_dialog);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPromoEligibilty(promoCode.getText().toString(), promoDialog, promoCode, pbWait);


            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoDialog.dismiss();
            }
        });
        promoDialog.show();
    }

    /**
     * A "Status" of "success", in any letter case, applies the promo. The discount comes from
     * DiscountFirstPercentage, else DiscountReferPercentage, else 0; for example 10 shows "Of
     * 10%". Any other status shows the server's ErrorMessage and shakes the input. A response
     * without "Status" only hides the progress bar.
     */
    public void checkPromoEligibilty(String promoCode, Dialog promoDialog, EditText promoCodeEt, ProgressBar pbWait) {
        pbWait.setVisibility(View.VISIBLE);

        mApiInterface.checkPromoCodeEligibilty("IsEligibleForDiscount", AppController.getPassenger().getPassengerId(), promoCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    pbWait.setVisibility(View.GONE);
                    int discount = 0;
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    String res = response.body().string();
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.has("Status")) {
                        if (jsonObject.getString("Status").toLowerCase().equals("success")) {
                            if (jsonObject.has("DiscountFirstPercentage")) {
                                discount = jsonObject.getInt("DiscountFirstPercentage");
                            } else if (jsonObject.has("DiscountReferPercentage")) {
                                discount = jsonObject.getInt("DiscountReferPercentage");
                            }
                            mOptionalItem.setPromoCode(true);
                            mOptionalItem.setPromoCodeUsed(promoCode);
                            mOptionalItem.setDiscountPercentange(discount);
                            customToast.showToast(String.format(Locale.getDefault(), "You Have Successfully Avail Discount Of %d%%", discount));
                            afterSuccesfullyGetPromo();
                            promoDialog.dismiss();
                        } else {
                            String msg = jsonObject.getString("ErrorMessage");
                            customToast.showToast(msg);
                            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_anim);
                            promoCodeEt.startAnimation(shake);
                        }
                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pbWait.setVisibility(View.GONE);
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Example label: code "SAVE10" with 10 percent gives "SAVE10 (10% off)"; the row is then
     * disabled so a second code cannot be entered.
     */
    private void afterSuccesfullyGetPromo() {
        tvPromoCode.setText(String.format("%s (%s%% off)", mOptionalItem.getPromoCodeUsed(), mOptionalItem.getDiscountPercentange()));
        llPromoCode.setEnabled(false);
    }

    /**
     * Applies only to edit bookings, reading the booking's stored model rather than mOptionalItem.
     */
    private void setValueForEditCase() {
        Booking mBooking = Booking.getBooking();
        if(mBooking.isEditBooking()) {
            if (mBooking.getOptionalItemModel().isAirport()) {
                airline.setText(mBooking.getOptionalItemModel().getAirlineName());
                // The flight is restored as stored, prefix included, for example "AA 1234".
                etFlight.setText(mBooking.getOptionalItemModel().getFlight());
                if (mBooking.getOptionalItemModel().isMeetNGreet())
                    meetNgreet.setChecked(true);
            }
            pickUpSign.setText(mBooking.getOptionalItemModel().getPickUpSign());

            comments.setText(mBooking.getOptionalItemModel().getComments());
            // The stored seat count doubles as the spinner position, then each visible seat type
            // is restored by its label.
            carSeat.setSelection(mBooking.getOptionalItemModel().getCarSeat());
            switch (mBooking.getOptionalItemModel().getCarSeat()) {
                case 1:
                    carSeatType1.setSelection(getSeatPosFromName(mBooking.getOptionalItemModel().getCarSeatType1()));
                    break;
                case 2:
                    carSeatType1.setSelection(getSeatPosFromName(mBooking.getOptionalItemModel().getCarSeatType1()));
                    carSeatType2.setSelection(getSeatPosFromName(mBooking.getOptionalItemModel().getCarSeatType2()));
                    break;
            }
        }

    }


    /**
     * Fetches prices for the current car's vehicle type; only an HTTP 200 response is parsed.
     */
    private void getAdditionalService() {
        IApiInterface mApiInterface = com.dd.catablackcar.network.ApiClient.getClient().create(IApiInterface.class);
        mApiInterface.getAdditionalServiceByVehicle("GetAdditionalServiceByVehicleTypeId", Booking.getBooking().getCurrentCar().getVehicleTypeId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        if (getActivity() != null) {
                            String res = response.body().string();
                            LogHelper.informationLog(res);
                            JSONObject jsonObject = new JSONObject(res);
                            double meetNgreetPrice = jsonObject.getDouble("MeetNGreetPrice");
                            // Child seat price is read as an int and meet-and-greet price as a
                            // double, then both are stored through chained setters before the
                            // labels refresh.
                            int childSeatPrice = jsonObject.getInt("ChildSeatPrice");
                            mOptionalItem.setChildSeatPrice(childSeatPrice).setMeetNGreetPrice(meetNgreetPrice);
                            setChildPrice();
                        }
                    } catch (JSONException | IOException je) {
                        je.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());

            }
        });
    }

    /**
     * Uses only the first feature in the array. An active feature is attached to the model and
     * shows the bodyguard row, an inactive one hides it, and any exception while parsing hides
     * both the row and the progress bar.
     */
    private void getAdditionalFeatures() {
        pbWait.setVisibility(View.VISIBLE);
        mApiInterface.getAdditionalFeatures("GetAdditionalFeatures").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (isVisibleAndNotNull())
                        pbWait.setVisibility(View.GONE);
                    AdditionalFeatureModel mFeature;
                    JSONArray mJsonArray = new JSONArray(response.body().string());
                    if (mJsonArray.length() > 0) {
                        mFeature = new Gson().fromJson(mJsonArray.getJSONObject(0).toString(), AdditionalFeatureModel.class);
                        if (mFeature != null) {
                            if (getActivity() == null) return;
                            if(!isVisible())return;
                            ((MainActivity) getActivity()).checkRideNowForPromo();
                            if(mFeature.isActive()){
                                mOptionalItem.setAdditionalFeatureModel(mFeature);
                                llBodyguard.setVisibility(View.VISIBLE);
                            }else{
                                llBodyguard.setVisibility(View.GONE);
                            }

                        }

                    }
                } catch (Exception je) {
                    je.printStackTrace();
                    if (isVisibleAndNotNull()) {
                        pbWait.setVisibility(View.GONE);
                        llBodyguard.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isVisibleAndNotNull()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
                    pbWait.setVisibility(View.GONE);
                    llBodyguard.setVisibility(View.GONE);
                }

            }

        });
    }
    /**
     * True only while the fragment is attached to an activity and visible, the condition the
     * callbacks check before they touch views.
     */
    private boolean isVisibleAndNotNull(){
        return getActivity() != null && isVisible();
    }

}
