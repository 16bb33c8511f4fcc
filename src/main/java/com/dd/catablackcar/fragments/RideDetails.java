/*
 * Shows a read-only summary of one booking, taken from Booking.getPreviewBooking(), plus the
 * signed-in passenger's email. setView binds every view and then calls setRideData, which fills
 * the common fields. It then hands off to helpers that show or hide rows for airport details,
 * child seats, hourly bookings, the driver and the bodyguard. Because those helpers run after the
 * common fields are set, their text overrides the defaults, for example the ride type and
 * drop-off. Taps on the locations and phone rows open maps or the dialer. The fromThemeToggle flag
 * is set by onThemeChange, cleared each time the view is recreated, and reported through
 * isFromMenuTheme.
 */
package com.dd.catablackcar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.dd.catablackcar.R;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.Passenger;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class RideDetails extends Fragment implements View.OnClickListener, IOnThemeChangeListener {

    /**
     * Index 0 is the transfer label and index 1 the hourly label; setHourlyData switches to index
     * 1.
     */
    private final int[] TYPE = {R.string.type_transfer, R.string.type_hourly};
    /**
     * Index 0 is curbside pickup and index 1 is meet-and-greet, chosen by isMeetNGreet in
     * setAirportData.
     */
    private final int[] MEET_OPTIONS = {R.string.curbside_holder, R.string.meet_holder};
    private TextView tvBookingId;
    private TextView tvPName;
    private TextView tvPNumber;
    private TextView tvPEmail;
    private TextView tvPickUpLocation;
    private TextView tvDropOffLcoation;
    private TextView tvDate;
    private TextView tvPickTime;
    private TextView tvNoOfPassenger;
    private TextView tvVehicleType;
    private TextView tvAirine;
    private TextView tvFlight;
    private TextView tvComment;
    private TextView tvPickSign;
    private TextView tvCMG;
    private TextView tvBodyguardRate;
    private TextView tvCarSeat;
    private TextView tvCarSeatType1;
    private TextView tvCarSeatType2;
    private TextView tvStop2;
    private TextView tvType;
    private TextView tvNoOfHours;
    private TextView tvDropOffTitle;
    private TextView tvDriverName;
    private TextView tvDriverPhone;
    private TextView tvGateNo;
    private TextView tvArrival;
    private TextView tvCarLicense;
    private ReadMoreTextView readMoreTextView;
    private LinearLayout llFlight, llAirline, llCMG, llBodyguard, llChildSeats, llSeatType1, llSeatType2, llNoOfHours, llGateNo,
            llArrival, llStop2, llPhoneNumber, llDriverMain, llDriverNumber;
    private Booking mCurrentBooking;
    private Passenger mCurrentPassenger;
    /**
     * True only between onThemeChange and the next onCreateView, which resets it to false.
     */
    private boolean fromThemeToggle = false;
    private ImageView driverPhoto;

    public RideDetails() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fromThemeToggle = false;
        // Closes any open keyboard left by the previous screen, using the container's window
        // token; this needs a non-null container.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);

        // The stable layout flag is applied only in night mode.
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES)
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        return inflater.inflate(R.layout.fragment_ride_details, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView(view);
    }

    @Override
    public void onThemeChange() {
        fromThemeToggle = true;
    }

    @Override
    public boolean isFromMenuTheme() {
        return fromThemeToggle;
    }

    public void setView(View v) {
        tvBookingId = v.findViewById(R.id.bookNo);
        tvPName = v.findViewById(R.id.p_name);
        tvPNumber = v.findViewById(R.id.p_number);
        tvPEmail = v.findViewById(R.id.p_email);
        tvPickUpLocation = v.findViewById(R.id.pickuploc);
        tvDropOffLcoation = v.findViewById(R.id.drop_off_location);
        tvDate = v.findViewById(R.id.date);
        tvPickTime = v.findViewById(R.id.time);
        tvNoOfPassenger = v.findViewById(R.id.noofpassengers);
        tvVehicleType = v.findViewById(R.id.type_of_vehicle);
        tvAirine = v.findViewById(R.id.airlinename);
        tvFlight = v.findViewById(R.id.flightname);
        tvComment = v.findViewById(R.id.comments);
        tvPickSign = v.findViewById(R.id.pickupsign);
        tvCMG = v.findViewById(R.id.curbside);
        tvBodyguardRate = v.findViewById(R.id.tv_bodyguard_rate);
        tvCarSeat = v.findViewById(R.id.car_seats);
        tvCarSeatType1 = v.findViewById(R.id.seatType1);
        tvCarSeatType2 = v.findViewById(R.id.seat_type2);
        tvStop2 = v.findViewById(R.id.tv_stop2);
        tvType = v.findViewById(R.id.transfer_type);
        tvNoOfHours = v.findViewById(R.id.noOfHour);
        tvDropOffTitle = v.findViewById(R.id.drop_off_title);
        llFlight = v.findViewById(R.id.ll_flight);
        llAirline = v.findViewById(R.id.ll_airline);
        llCMG = v.findViewById(R.id.ll_curbmeet_fee);
        llBodyguard = v.findViewById(R.id.ll_bodyguard);
        llChildSeats = v.findViewById(R.id.ll_child_seats);
        llSeatType1 = v.findViewById(R.id.ll_seat_type1);
        llSeatType2 = v.findViewById(R.id.ll_seat_type2);
        llNoOfHours = v.findViewById(R.id.ll_noOfHours);
        llGateNo = v.findViewById(R.id.ll_gate_no);
        llArrival = v.findViewById(R.id.ll_isArrival);
        llStop2 = v.findViewById(R.id.ll_Stop2);
        llPhoneNumber = v.findViewById(R.id.ll_phoneNumber);
        tvDriverName = v.findViewById(R.id.et_drivername);
        tvDriverPhone = v.findViewById(R.id.etDriverNumber);
        tvGateNo = v.findViewById(R.id.gate_no);
        tvArrival = v.findViewById(R.id.arrival_departure);
        tvCarLicense = v.findViewById(R.id.lisenceplate);
        driverPhoto = v.findViewById(R.id.driverpicture);
        llDriverMain = v.findViewById(R.id.driver_main);
        llDriverNumber = v.findViewById(R.id.ll_driver_number);

        // The booking and passenger are read once per view creation, so later changes to either
        // are not shown until the view is rebuilt.
        mCurrentBooking = Booking.getPreviewBooking();
        mCurrentPassenger = AppController.getPassenger();
        setRideData();

    }

    public void setRideData() {
        tvBookingId.setText(String.format(Locale.getDefault(), "%d ", mCurrentBooking.getBookingID()));
        tvPName.setText(mCurrentBooking.getPassengerName());
        tvPNumber.setText(mCurrentBooking.getPassengerNumber());
        tvPEmail.setText(mCurrentPassenger.getEmail());
        tvPickUpLocation.setText(mCurrentBooking.getFromLocation().getCompleteAddress());
        tvDropOffLcoation.setText(mCurrentBooking.getToLocation().getCompleteAddress());
        // getPickUpDate must hold a date and a time separated by a space. For example, "2020-01-05
        // 14:30" gives "2020-01-05" for the date and "14:30" for convertTo12. Without a space,
        // index 1 throws.
        tvDate.setText(Common.getDateForDisplay(mCurrentBooking.getPickUpDate().split(" ")[0]));
        tvPickTime.setText(UiHelpers.convertTo12(mCurrentBooking.getPickUpDate().split(" ")[1]));
        tvNoOfPassenger.setText(String.format(Locale.getDefault(), "%d", mCurrentBooking.getNoOfPassengers()));
        tvVehicleType.setText(mCurrentBooking.getCurrentCar().getName());
        tvComment.setText(mCurrentBooking.getOptionalItemModel().getComments());
        tvPickSign.setText(mCurrentBooking.getOptionalItemModel().getPickUpSign());
        // Defaults to the transfer label; setHourlyData replaces it when the booking has hours.
        tvType.setText(TYPE[0]);
        tvNoOfHours.setText(String.format(Locale.getDefault(), "%d", mCurrentBooking.getNoOfHours()));
        llPhoneNumber.setOnClickListener(this);
        tvPickUpLocation.setOnClickListener(this);
        tvDropOffLcoation.setOnClickListener(this);
        llDriverNumber.setOnClickListener(this);
        setAirportData();
        setSeats();
        setHourlyData();
        setDriverInfo();
        // The bodyguard row is shown only when the app-wide switch is on and this booking asked
        // for a bodyguard.
        if (Common.isToShowBodyguard()) {
            setBodyguardView();
        }
    }

    private void setBodyguardView() {
        if (mCurrentBooking.isBodyGuardRequired()) {
            llBodyguard.setVisibility(View.VISIBLE);
            // Locale.ENGLISH keeps a decimal point whatever the device locale, so a charge of 25.5
            // shows as "$ 25.50".
            tvBodyguardRate.setText(String.format(Locale.ENGLISH, "$ %.2f", mCurrentBooking.getBodyGuardCharges()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setDriverInfo() {
        // With no driver assigned, the driver section keeps its layout visibility and no photo is
        // requested.
        if (mCurrentBooking.getCurrentDriver() != null) {
            llDriverMain.setVisibility(View.VISIBLE);
            tvDriverName.setText(mCurrentBooking.getCurrentDriver().firstName);
            tvDriverPhone.setText(mCurrentBooking.getCurrentDriver().phoneNumber);
            tvCarLicense.setText(mCurrentBooking.getCurrentDriver().vehicleLicense);
            // Picasso shows the placeholder while the photo loads, and the placeholder stays when
            // the path is empty because no load is started.
            if (!mCurrentBooking.getCurrentDriver().photoPath.isEmpty())
                Picasso.with(getContext())
                        .load(Common.getDisplayPath(mCurrentBooking.getCurrentDriver().photoPath))
                        .placeholder(R.drawable.driver_placeholder)
                        .into(driverPhoto);
        }
    }


    /**
     * The flight, airline and meet rows are hidden for non-airport bookings. The gate and arrival
     * rows are decided separately, so they can appear even on a non-airport booking.
     */
    public void setAirportData() {
        if (mCurrentBooking.getOptionalItemModel().isAirport()) {
            tvAirine.setText(mCurrentBooking.getOptionalItemModel().getAirlineName());
            tvFlight.setText(mCurrentBooking.getOptionalItemModel().getFlight());
            tvCMG.setText(mCurrentBooking.getOptionalItemModel().isMeetNGreet() ? MEET_OPTIONS[1] : MEET_OPTIONS[0]);
        } else {
            llFlight.setVisibility(View.GONE);
            llCMG.setVisibility(View.GONE);
            llAirline.setVisibility(View.GONE);
        }
        llGateNo.setVisibility(View.GONE);
        llArrival.setVisibility(View.GONE);
        // TextUtils.isEmpty already treats null as empty, so a null or "" gate number hides the
        // row. A value of "5" shows the door label followed by " 5".
        if (!(TextUtils.isEmpty(mCurrentBooking.getOptionalItemModel().getGateNo())) && mCurrentBooking.getOptionalItemModel().getGateNo() != null) {
            llGateNo.setVisibility(View.VISIBLE);
            tvGateNo.setText(getString(R.string.door) + " " + mCurrentBooking.getOptionalItemModel().getGateNo());
        } else {
            llGateNo.setVisibility(View.GONE);
        }
        // isArrival is a boxed Boolean: null hides the row, true shows "Arrival" and false shows
        // "Departure".
        if (mCurrentBooking.getOptionalItemModel().isArrival() != null) {
            llArrival.setVisibility(View.VISIBLE);
            tvArrival.setText(mCurrentBooking.getOptionalItemModel().isArrival() ? "Arrival" : "Departure");
        } else {
            llArrival.setVisibility(View.GONE);
        }
    }

    /**
     * The count is shown as a number. Counts of 0, 1 and 2 pick which seat rows stay visible: 0
     * hides all three, 1 hides only the second type row, 2 fills both types. Any other count
     * matches no case and leaves the rows as the layout defines them.
     */
    public void setSeats() {
        tvCarSeat.setText(String.format(Locale.getDefault(), "%d", mCurrentBooking.getOptionalItemModel().getCarSeat()));
        switch (mCurrentBooking.getOptionalItemModel().getCarSeat()) {
            case 0:
                llChildSeats.setVisibility(View.GONE);
                llSeatType1.setVisibility(View.GONE);
                llSeatType2.setVisibility(View.GONE);
                break;
            case 1:
                llSeatType2.setVisibility(View.GONE);
                tvCarSeatType1.setText(mCurrentBooking.getOptionalItemModel().getCarSeatType1());
                break;
            case 2:
                tvCarSeatType1.setText(mCurrentBooking.getOptionalItemModel().getCarSeatType1());
                tvCarSeatType2.setText(mCurrentBooking.getOptionalItemModel().getCarSeatType2());
                break;
        }
    }

    public void setHourlyData() {
        // Any positive hour count marks the booking as hourly. For example, 3 hours with a
        // drop-off latitude of 0 shows the hourly label, "-" as drop-off and "3" hours. Zero hours
        // hides the hours row and keeps the transfer label.
        if (mCurrentBooking.getNoOfHours() > 0) {
            tvType.setText(TYPE[1]);
            // A non-zero latitude is taken to mean a drop-off was chosen. Otherwise the drop-off
            // text becomes "-".
            if (mCurrentBooking.getToLocation().getLatitude() != 0) {
                tvDropOffTitle.setText(mCurrentBooking.getToLocation().getCompleteAddress());
            } else {
                tvDropOffLcoation.setText("-");
            }
            tvNoOfHours.setText(String.format(Locale.getDefault(), "%d", mCurrentBooking.getNoOfHours()));
            tvDropOffTitle.setText(R.string.first_stop_hint);
            // A second stop exists only on hourly bookings here; its row is shown when the booking
            // has a stop-2 location.
            if (mCurrentBooking.getStop2Location() != null) {
                llStop2.setVisibility(View.VISIBLE);
                tvStop2.setText(mCurrentBooking.getStop2Location().getCompleteAddress());
            }
        } else {
            llNoOfHours.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each location tap opens a map at that location's stored latitude and longitude with a
        // pickup or drop-off title.
        switch (view.getId()) {
            case R.id.pickuploc:
                Helpers.googleIntent(mCurrentBooking.getFromLocation().getLatitude(), mCurrentBooking.getFromLocation().getLongitude(), getContext(), getString(R.string.maps_title_pick));
                break;
            case R.id.drop_off_location:
                Helpers.googleIntent(mCurrentBooking.getToLocation().getLatitude(), mCurrentBooking.getToLocation().getLongitude(), getContext(), getString(R.string.map_title_drop));
                break;
            case R.id.ll_phoneNumber:
                // Dials the booking's passenger number shown on screen.
                Helpers.phoneIntent(getContext(), mCurrentBooking.getPassengerNumber());
                break;
            case R.id.ll_driver_number:
                // Reads the driver's number at tap time from the booking's current driver.
                Helpers.phoneIntent(getContext(), mCurrentBooking.getCurrentDriver().phoneNumber);
                break;
        }

    }
}
