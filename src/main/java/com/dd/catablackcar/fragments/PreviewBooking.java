/*
 * Shows a read-only summary of the shared Booking before it is submitted, works out the fare
 * breakdown, and sends the booking when the user confirms. onViewCreated binds the views, then a
 * gold-membership lookup (cached or fetched through GoldMemberHelper's callback) leads to
 * afterCheckElligibility, which runs setView and then setFares. That order matters because
 * setView's helpers fill mChildSeatRate, mMeetFee and mBodyguardCharges, and setFares adds them
 * into the total. Confirming enqueues the booking call, and the JSON reply's Status and
 * BookingStatusId decide which screen or dialog comes next.
 */
package com.dd.catablackcar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.helpers.BookingRideHelper;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.GoldMemberHelper;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.LogHelper;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.AdditionalFeatureModel;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.PlaceAutoCompleteModel;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.google.maps.model.LatLng;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewBooking extends Fragment implements View.OnClickListener, IOnThemeChangeListener {
    private final String ACTION_BAR_TITLE = "Preview Booking";
    /**
     * Indexed by getBookingTypeId() minus one, so type id 1 shows the transfer label and 2 the
     * hourly label; any other id throws ArrayIndexOutOfBoundsException in setCommonView.
     */
    private final int[] TYPE = {R.string.type_transfer, R.string.type_hourly};
    /**
     * Index 0 is the curbside label and 1 the meet-and-greet label, picked by isMeetNGreet() in
     * setAirPortView.
     */
    private final int[] MEET_OPTIONS = {R.string.curbside_holder, R.string.meet_holder};
    private TextView configNo, fromLocation, toLocation,
            pickupDate, pickupTime, vehicle, passengerName,
            passengerNumber, type, baseRate, arrivalDeparture,
            noOfPassengers, curbsideMG, airline, flight,
            pickupSign, grandTotal, tvToHeader, tvStop2,
            comments, curbside, totalBaseRate, processingFee,
            promoCode, bodyguardRate, childSeatRate, tvHeaderMeet,
            tvGoldMemberShipDiscount, gateNo;
    private Button confirmBooking, cancel;
    private LinearLayout llBodyguard, llCurbMeetFee,
            llChildSeat, llAirline, llFligth,
            llArrival, llGateNo, llCurbMeet,
            llStop2;
    private Activity mActivity;
    /**
     * Both stay at the default 0 unless setViewForLater (child seats) or setAirPortView (meet fee)
     * runs, so setFares adds nothing for ride-now or non-airport bookings.
     */
    private double mChildSeatRate, mMeetFee;
    private Booking mBooking;
    /**
     * Set only by setBodyguardView when a bodyguard is booked and the additional-feature model
     * exists; otherwise it adds 0 to the fare.
     */
    private float mBodyguardCharges = 0;
    private CustomToast ctoast;
    private BookingRideHelper mBookingMaker;
    private IApiInterface mAPiClient;
    private int mBookingID;
    private ScrollView svMain;
    private ProgressBar pbWait;
    private PreferenceManager preferenceManager;
    /**
     * Must be assigned before afterCheckElligibility runs, because both it and setFares read its
     * eligible flag without a null check.
     */
    private GoldMemberHelper.GoldMemberShipModel mGoldMemberShip;
    /**
     * Reset on every view creation and set by onThemeChange, so isFromMenuTheme reports whether a
     * theme toggle happened since the view was last built.
     */
    private boolean fromThemeToggle = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fromThemeToggle = false;
        // Hides any open keyboard from the previous screen, using the container's window token.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(container.getWindowToken(), 0);
        // In night mode this sets the decor view's flags to LAYOUT_STABLE alone, which replaces
        // any other system UI visibility flags that were set.
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_preview_booking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    private void initializeViews(View view) {
        configNo = view.findViewById(R.id.configno);
        fromLocation = view.findViewById(R.id.from);
        toLocation = view.findViewById(R.id.to);
        pickupDate = view.findViewById(R.id.pickupadte);
        pickupTime = view.findViewById(R.id.pickuptime);
        vehicle = view.findViewById(R.id.vehicle);
        passengerName = view.findViewById(R.id.passengername);
        passengerNumber = view.findViewById(R.id.passengernumber);
        gateNo = view.findViewById(R.id.gate_no);
        arrivalDeparture = view.findViewById(R.id.arrival_departure);
        type = view.findViewById(R.id.type);
        noOfPassengers = view.findViewById(R.id.noofpassengers);
        curbsideMG = view.findViewById(R.id.curbmeet);
        airline = view.findViewById(R.id.airlinename);
        flight = view.findViewById(R.id.flightname);
        comments = view.findViewById(R.id.comments);
        pickupSign = view.findViewById(R.id.pickupsign);
        baseRate = view.findViewById(R.id.baserate);
        curbside = view.findViewById(R.id.curbside);
        processingFee = view.findViewById(R.id.processingfee);
        totalBaseRate = view.findViewById(R.id.totalbaserate);
        promoCode = view.findViewById(R.id.promocode);
        grandTotal = view.findViewById(R.id.grandtotal);
        bodyguardRate = view.findViewById(R.id.tv_bodyguard_rate);
        childSeatRate = view.findViewById(R.id.child_seat_rate);
        confirmBooking = view.findViewById(R.id.confirmbooking);
        llStop2 = view.findViewById(R.id.ll_stop2);
        llBodyguard = view.findViewById(R.id.ll_bodyguard);
        llChildSeat = view.findViewById(R.id.ll_child_seats);
        llAirline = view.findViewById(R.id.ll_airline);
        llFligth = view.findViewById(R.id.ll_flight);
        llCurbMeet = view.findViewById(R.id.ll_curbmeet);
        llGateNo = view.findViewById(R.id.ll_gate_no);
        llArrival = view.findViewById(R.id.ll_isArrival);
        llCurbMeetFee = view.findViewById(R.id.ll_curbmeet_fee);
        tvHeaderMeet = view.findViewById(R.id.header_meet_rate);
        tvStop2 = view.findViewById(R.id.stop2);
        tvToHeader = view.findViewById(R.id.to_header);
        tvGoldMemberShipDiscount = view.findViewById(R.id.tv_goldDiscount);
        svMain = view.findViewById(R.id.sv_main);
        pbWait = view.findViewById(R.id.pb_Wait);
        preferenceManager = new PreferenceManager(getContext());
        fromLocation.setOnClickListener(this);
        toLocation.setOnClickListener(this);
        ctoast = new CustomToast(getActivity());
        cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        confirmBooking.setOnClickListener(this);
        // mBooking and the later Booking.getBooking() calls refer to the same shared object unless
        // Booking.setBooking replaces it.
        mBooking = Booking.getBooking();
        mAPiClient = ApiClient.getClient().create(IApiInterface.class);
        mBookingMaker = new BookingRideHelper(mAPiClient, getActivity());
        // The gold check, and so setView and setFares, runs only when the activity, a passenger
        // and an estimated fare all exist; otherwise nothing here fills the summary or changes
        // svMain and pbWait.
        if (getActivity() != null && AppController.getPassenger() != null && Booking.getBooking().getEstimatedFare() != null) {
            checkGoldMemberShipelligibilty();
        }
    }

    @Override
    public void onThemeChange() {
        fromThemeToggle = true;
    }

    @Override
    public boolean isFromMenuTheme() {
        return fromThemeToggle;
    }

    private void checkGoldMemberShipelligibilty() {
        // Reuses the membership model cached on GoldMemberHelper when there is one; otherwise a
        // helper is built and the result arrives through afterCheckGoldEligilbilty.
        if (GoldMemberHelper.getmGmsModel() == null) {
            IApiInterface iApiInterface = ApiClient.getClient().create(IApiInterface.class);
            GoldMemberHelper goldMemberHelper = new GoldMemberHelper(getContext(), iApiInterface, new GoldMemberHelper.IGoldMembership() {
                @Override
                public void afterCheckGoldEligilbilty(GoldMemberHelper.GoldMemberShipModel gmsm) {
                    mGoldMemberShip = gmsm;
                    afterCheckElligibility();
                }
            });
            goldMemberHelper.checkGoldEligibilty();
        } else {
            mGoldMemberShip = GoldMemberHelper.getmGmsModel();
            afterCheckElligibility();
        }
    }

    /**
     * Reveals the content and hides the spinner, then fills the views before the fares, since the
     * fare sum depends on rates set while filling the views.
     */
    private void afterCheckElligibility() {
        svMain.setVisibility(View.VISIBLE);
        pbWait.setVisibility(View.GONE);
        // The discount label is shown here only when eligible; setFares also makes its parent row
        // visible in that case.
        if (mGoldMemberShip.eligible)
            tvGoldMemberShipDiscount.setVisibility(View.VISIBLE);
        setView();
        setFares();
    }

    //To set views depending upon bookingtype
    // 3221/3223: transfer now/later, 3222/3224: hourly now/later
    private void setView() {
        // Nothing is filled without the optional items and estimated fare. A booking type outside
        // the four cases gets only the common view. For example, 3223 shows the transfer
        // destination and then the child-seat line.
        if (Booking.getBooking().getOptionalItemModel() != null && Booking.getBooking().getEstimatedFare() != null) {
            setCommonView();
            switch (mBooking.getBookingTypeLocal()) {
                case 3221:
                    setViewForTransfer();
                    break;
                case 3222:
                    setViewForHourly();
                    break;
                case 3223:
                    setViewForTransfer();
                    setViewForLater();
                    break;
                case 3224:
                    setViewForHourly();
                    setViewForLater();
                    break;
            }
        }
    }

    private void setViewForLater() {
        // The seat cost is count times unit price, for example 2 seats at 15.0 give 30.0, shown as
        // "$ 30.0" because %s prints the double as is, not to two decimals.
        if (mBooking.getOptionalItemModel().getCarSeat() > 0) {
            mChildSeatRate = mBooking.getOptionalItemModel().getCarSeat() * mBooking.getOptionalItemModel().getChildSeatPrice();
            llChildSeat.setVisibility(View.VISIBLE);
            childSeatRate.setText(String.format("$ %s", mChildSeatRate));
        } else {
            mChildSeatRate = 0;
        }
    }

    private void setViewForHourly() {
        // Hourly bookings relabel the destination header as the first stop; the second stop row
        // appears only when a stop-2 location exists.
        tvToHeader.setText(R.string.first_stop);
        if (mBooking.getStop2Location() != null) {
            llStop2.setVisibility(View.VISIBLE);
            tvStop2.setText(mBooking.getStop2Location().getCompleteAddress());
        }
        if (mBooking.getToLocation() != null)
            toLocation.setText(mBooking.getToLocation().getCompleteAddress());
    }

    private void setViewForTransfer() {
        // Transfers need a destination, since getToLocation() is dereferenced here with no null
        // check.
        toLocation.setText(mBooking.getToLocation().getCompleteAddress());
    }

    private void setCommonView() {
        fromLocation.setText(mBooking.getFromLocation().getCompleteAddress());
        vehicle.setText(mBooking.getCurrentCar().getName());
        passengerName.setText(Booking.getBooking().getPassengerName());
        passengerNumber.setText(String.format("%s-%s", Booking.getBooking().getPassengerCountryCode(), Helpers.getFormatedNumber("US", Booking.getBooking().getPassengerNumberWithoutCOuntryCode())));
        // Booking type id 1 maps to TYPE[0] and 2 to TYPE[1].
        type.setText(TYPE[mBooking.getBookingTypeId() - 1]);
        noOfPassengers.setText(String.valueOf(mBooking.getNoOfPassengers()));
        comments.setText(mBooking.getOptionalItemModel().getComments());
        pickupSign.setText(mBooking.getOptionalItemModel().getPickUpSign());

        // Locale.ENGLISH keeps ASCII digits and a dot decimal separator whatever the device
        // language is.
        configNo.setText(String.format(Locale.ENGLISH, "%d", mBooking.getBookingID()));
        baseRate.setText(String.format(Locale.ENGLISH, "$ %.2f", mBooking.getEstimatedFare().getFare()));
        // On the second leg of a round trip the return date is shown. Both date strings must read
        // "date time" with a space between them, as index 0 is the date and index 1 the time; a
        // string without a space throws ArrayIndexOutOfBoundsException.
        if (Booking.getBooking().getRoundBack() && Booking.getBooking().getTripNumber() == 2) {
            pickupDate.setText(Common.getDateForDisplay(mBooking.getReturnDate().split(" ")[0]));
            pickupTime.setText(UiHelpers.convertTo12(mBooking.getReturnDate().split(" ")[1]));
        } else {
            pickupDate.setText(Common.getDateForDisplay(mBooking.getPickUpDate().split(" ")[0]));
            pickupTime.setText(UiHelpers.convertTo12(mBooking.getPickUpDate().split(" ")[1]));
        }
        // Airport bookings fill the meet, airline and flight rows and set mMeetFee; others hide
        // those four rows.
        if (mBooking.getOptionalItemModel().isAirport()) {
            setAirPortView();
        } else {
            hideAirportView();
        }
        // Gate and arrival rows show only for ride-now bookings. isArrival() can be null, meaning
        // nothing was chosen, and then the row is hidden.
        if (mBooking.getIsRideNow()) {
            if (!TextUtils.isEmpty(mBooking.getOptionalItemModel().getGateNo()) && mBooking.getOptionalItemModel().getGateNo() != null) {
                llGateNo.setVisibility(View.VISIBLE);
                gateNo.setText(getString(R.string.door) + " " + mBooking.getOptionalItemModel().getGateNo());
            } else {
                llGateNo.setVisibility(View.GONE);
            }
            if (mBooking.getOptionalItemModel().isArrival() != null) {
                llArrival.setVisibility(View.VISIBLE);
                arrivalDeparture.setText(mBooking.getOptionalItemModel().isArrival() ? "Arrival" : "Departure");
            } else {
                llArrival.setVisibility(View.GONE);
            }
        } else {
            llGateNo.setVisibility(View.GONE);
            llArrival.setVisibility(View.GONE);
        }
        if (Common.isToShowBodyguard())
            setBodyguardView();
    }

    /**
     * Transfers charge the flat transfer rate, and hourly bookings charge the hourly rate times
     * hours, for example 40 per hour for 3 hours gives "$ 120.00". Any exception reveals the
     * content and hides the spinner, and mBodyguardCharges keeps the value it had before the
     * failing line.
     */
    private void setBodyguardView() {
        try {
            AdditionalFeatureModel afm = mBooking.getOptionalItemModel().getAdditionalFeatureModel();
            if (mBooking.getOptionalItemModel().isBodyguard() && afm != null) {
                switch (mBooking.getBookingTypeLocal()) {
                    case 3221:
                    case 3223:
                        mBodyguardCharges = afm.getTransferRate().floatValue();
                        break;
                    case 3222:
                    case 3224:
                        mBodyguardCharges = afm.getHourlyRate().floatValue() * mBooking.getNoOfHours();
                        break;
                }
                llBodyguard.setVisibility(View.VISIBLE);
                bodyguardRate.setText(String.format(Locale.ENGLISH, "$ %.2f", mBodyguardCharges));
            }
        } catch (Exception e) {
            svMain.setVisibility(View.VISIBLE);
            pbWait.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void setAirPortView() {
        curbsideMG.setText(mBooking.getOptionalItemModel().isMeetNGreet() ? MEET_OPTIONS[1] : MEET_OPTIONS[0]);
        airline.setText(mBooking.getOptionalItemModel().getAirlineName());
        flight.setText(mBooking.getOptionalItemModel().getFlight());
        // The price is joined to "$ " through its own toString, so it is not rounded to two
        // decimals as the other amounts are.
        curbside.setText(mBooking.getOptionalItemModel().isMeetNGreet() ? ("$ " + mBooking.getOptionalItemModel().getMeetNGreetPrice()) : "$ 0");
        // This value feeds setFares; when meet-and-greet is off it is 0, so the curbside choice
        // adds nothing.
        mMeetFee = mBooking.getOptionalItemModel().isMeetNGreet() ? mBooking.getOptionalItemModel().getMeetNGreetPrice().doubleValue() : 0;
        tvHeaderMeet.setText(mBooking.getOptionalItemModel().isMeetNGreet() ? MEET_OPTIONS[1] : MEET_OPTIONS[0]);

    }

    private void hideAirportView() {
        llCurbMeet.setVisibility(View.GONE);
        llCurbMeetFee.setVisibility(View.GONE);
        llFligth.setVisibility(View.GONE);
        llAirline.setVisibility(View.GONE);
    }

    /**
     * Worked example with only a base fare of 100: fare 100, processing fee 2.5% gives 2.50, total
     * base 102.50; a 10% gold discount gives 10.25 and a 20% promo gives 20.50, both taken from
     * 102.50 and not compounded, so the grand total is 71.75.
     */
    private void setFares() {
        double fare = mBooking.getEstimatedFare().getFare() + mChildSeatRate + mMeetFee + mBodyguardCharges;
        double processingFeeValue = fare * 0.025;
        double tbr = fare + processingFeeValue;
        // These use the device locale, so the decimal separator can be a comma, unlike the
        // Locale.ENGLISH base rate above.
        totalBaseRate.setText(String.format(Locale.getDefault(), "$ %.2f", tbr));
        processingFee.setText(String.format(Locale.getDefault(), "$ %.2f", processingFeeValue));
        double goldMemberShip = 0;
        if (mGoldMemberShip.eligible) {
            goldMemberShip = mGoldMemberShip.percentage / 100.0 * tbr;
            tvGoldMemberShipDiscount.setText(String.format(Locale.getDefault(), "$ %.2f", goldMemberShip));
            ((View) tvGoldMemberShipDiscount.getParent()).setVisibility(View.VISIBLE);
            // The gold discount is stored on the shared booking as well as shown.
            mBooking.setGoldMembershipDiscount(goldMemberShip);
        }
        double discount = 0;
        // Without a promo code the discount stays 0 and the row shows the no-promo text.
        if (mBooking.getOptionalItemModel().isPromoCode()) {
            discount = mBooking.getOptionalItemModel().getDiscountPercentange() / 100.0 * tbr;
            promoCode.setText(String.format(Locale.getDefault(), "$ %.2f", discount));
        } else {
            promoCode.setText(R.string.no_promo_code);
        }
        double gt = tbr - discount - goldMemberShip;
        grandTotal.setText(String.format(Locale.getDefault(), "$ %.2f", gt));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onResume() {
        // Assumes the host is MainActivity; a different host throws ClassCastException.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = getActivity();
    }


    @Override
    public void onClick(View v) {
        // Tapping the pickup or destination opens a map at that location's coordinates; Cancel
        // goes back as the Back key would.
        switch (v.getId()) {
            case R.id.from:
                Helpers.googleIntent(mBooking.getFromLocation().getLatitude(), mBooking.getFromLocation().getLongitude(), getContext(), getString(R.string.maps_title_pick));
                break;
            case R.id.cancel:
                getActivity().onBackPressed();
                break;
            case R.id.confirmbooking:
                // Saves the pickup coordinates to preferences before the booking is sent.
                preferenceManager.setLatLng(new LatLng(mBooking.getFromLocation().getLatitude(), mBooking.getFromLocation().getLongitude()));
                makeBooking();
                break;
            case R.id.to:
                Helpers.googleIntent(mBooking.getToLocation().getLatitude(), mBooking.getToLocation().getLongitude(), getContext(), getString(R.string.map_title_drop));
                break;
        }
    }

    /**
     * Shows a progress dialog and enqueues the request that BookingRideHelper builds for the local
     * booking type (3221 to 3224). The reply's JSON drives the navigation in onResponse.
     */
    private void makeBooking() {
        UiHelpers.showProgressDialog(getActivity(), "", "Making Booking");
        mBookingMaker.getBookingCallResponce(mBooking.getBookingTypeLocal()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress dialog is hidden first, so it closes even if parsing below fails.
                UiHelpers.hideProgressDialog();
                Log.i("ab", "" + call.request().url());
                try {
                    // A non-2xx reply becomes an IOException, which the catch below only prints,
                    // so no navigation or message follows.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    String val = response.body().string();
                    JSONObject responseObject = new JSONObject(val);
                    // With no Status key nothing navigates and only the raw body is logged.
                    if (responseObject.has("Status"))
                        if (responseObject.getString("Status").equals("Success")) {
                            updateLastLocationBit();
                            // Clears the whole back stack before any of the navigation below.
                            getFragmentManager().popBackStack(null, getFragmentManager().POP_BACK_STACK_INCLUSIVE);
                            String bookingMessage = responseObject.getString("Message");
                            // Defaults to Pending when the reply has no BookingStatusId, which
                            // sends the flow to the branch below the active-status check.
                            int bookingStatus = Common.BookingStateType.Pending.getValue();
                            if (responseObject.has("BookingStatusId"))
                                bookingStatus = responseObject.getInt("BookingStatusId");
                            // Accepted, on-the-way, on-board and on-location statuses go to the
                            // rides screen and show the status dialog.
                            if (bookingStatus == Common.BookingStateType.Accepted.getValue()
                                    || bookingStatus == Common.BookingStateType.DriverIsOnTheWay.getValue()
                                    || bookingStatus == Common.BookingStateType.PassengerOnBoard.getValue()
                                    || bookingStatus == Common.BookingStateType.DriverOnLocation.getValue()) {
                                ((MainActivity) getActivity()).replaceWithMyRidesFragment();
                                showDialogOnBookingStatusId(bookingMessage, bookingStatus);
                            } else {
                                // Otherwise the next screen depends on the trip: the first leg of
                                // a round trip, then ride-now, then ride-later.
                                if (mBooking.getRoundBack() && mBooking.getTripNumber() == 1) {
                                    // A round trip's first leg goes on to ThankYou, which starts the return leg.
                                    ((MainActivity) getActivity()).replaceWithThankYouFragment();
                                } else if (mBooking.getIsRideNow()) {
                                    ((MainActivity) getActivity()).replaceWithSearchingDriverFragment(true);
                                    // The server's BookingId is written to the shared booking
                                    // after switching to the searching-driver screen; a reply
                                    // without that key throws JSONException, which is caught and
                                    // printed.
                                    Booking.getBooking().setBookingID(responseObject.getInt("BookingId"));
                                } else {
                                    ctoast.showToast(R.string.rideLater_booked);
                                    ((MainActivity) getActivity()).startHomeScreen();
                                }
                            }
                        } else {
                            // A non-Success status shows the server message as a toast and then as
                            // a dialog chosen by status.
                            String bookingMessage = responseObject.getString("Message");
                            new CustomToast(getActivity()).showToast(bookingMessage);
                            int bookingStatus = Common.BookingStateType.Pending.getValue();
                            if (responseObject.has("BookingStatusId"))
                                bookingStatus = responseObject.getInt("BookingStatusId");
                            showDialogOnBookingStatusId(bookingMessage, bookingStatus);
                        }
                    // Logs the raw reply body after both branches.
                    LogHelper.informationLog(val);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

    private void updateLastLocationBit() {
        PlaceAutoCompleteModel pac = new PlaceAutoCompleteModel();
        pac.updateLastBit();
    }

    /**
     * PassengerOnBoard and any status other than Completed show the server message with OK only.
     * Completed shows a fixed message: OK clears the edit flag and submits again through
     * makeBooking, and Cancel drops the shared booking and goes home.
     */
    private void showDialogOnBookingStatusId(String bookingMessage, int bookingStatus) {
        if (bookingStatus == Common.BookingStateType.PassengerOnBoard.getValue()) {
            UiHelpers.showGenricDialog(getContext(), "", bookingMessage, getString(R.string.ok), "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null);
        } else if (bookingStatus == Common.BookingStateType.Completed.getValue()) {
            UiHelpers.showGenricDialog(getContext(), "", getString(R.string.message_booking_complted), getString(R.string.ok), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The edit flag on the shared booking is cleared before it is sent
                            // again.
                            Booking.getBooking().setEditBooking(false);
                            makeBooking();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Setting the shared booking to null discards the whole draft before
                            // the home screen opens.
                            Booking.setBooking(null);
                            ((BaseActivity) getActivity()).startHomeScreen();
                            dialog.dismiss();
                        }
                    });
        } else {
            UiHelpers.showGenricDialog(getContext(), "", bookingMessage, getString(R.string.ok), "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null);
        }
    }
}
