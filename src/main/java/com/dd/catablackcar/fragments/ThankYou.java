/*
 * Confirmation screen shown after a booking, driven entirely by the static Booking.getBooking().
 * When the view is created, it updates the last-location bit and, if a booking exists, writes the
 * booking number into the HTML message. It changes the success text for an edited booking and
 * wires the continue button. Continue on the first leg of a round trip turns the same booking into
 * its return leg and shows the estimated fare screen. In every other case it clears the booking
 * and refreshes MainActivity.
 */
package com.dd.catablackcar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.models.PlaceAutoCompleteModel;

public class ThankYou extends Fragment implements IOnThemeChangeListener {

    public static final String ACTION_BAR_TITLE="Thank You";
    private int bookingNo;
    /**
     * The 0000 placeholder is replaced once with the booking id, and the field keeps the result.
     * For example, id 4521 gives "Your booking number is <b>4521</b>." A later call on the same
     * instance finds no placeholder left.
     */
    String bookingConfirm = "Your booking number is <b>0000</b>. You will receive an email shortly with your booking details and next steps.";
    TextView bookingNumber;
    TextView bookingSuccess;
    Button continueMyRides;
    private boolean fromThemeToggle = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateLastLocationBit();
        // With no current booking, the texts stay as inflated and the continue button gets no
        // listener.
        if(Booking.getBooking()!=null) {
            initializeViews();

        }
    }

    private void initializeViews() {
        bookingNo = Booking.getBooking().getBookingID();
        bookingNumber = getActivity().findViewById(R.id.bookingnno);
        bookingSuccess = getActivity().findViewById(R.id.bookingsuccess);
        bookingConfirm = bookingConfirm.replace("0000",bookingNo+"");
        // Html.fromHtml renders the <b> tag, so the number appears in bold.
        bookingNumber.setText(Html.fromHtml(bookingConfirm));
        if(Booking.getBooking().isEditBooking()){
            bookingSuccess.setText(R.string.bookingSuccessUpdate);
        }

        continueMyRides = getActivity().findViewById(R.id.continuemyrides);
        // Only the first leg of a round trip relabels the button as continue.
        if(isRoundtrip()) {
            continueMyRides.setText(R.string.text_continue);
        }
        continueMyRides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueAfterBooking();

            }
        });
    }

    private void continueAfterBooking() {
        if(isRoundtrip()){
            // Meet-and-greet and promo choices are cleared so the return leg starts without them.
            Booking.getBooking().getOptionalItemModel().setMeetNGreet(false);
            Booking.getBooking().getOptionalItemModel().setPromoCode(false);
            Booking.getBooking().getOptionalItemModel().setPromoCodeUsed(null);
            Booking.getBooking().setTripNumber(2);
            // popBackStack is asynchronous, so leaving this screen is only scheduled before the
            // booking is changed and the fare screen is requested.
            getFragmentManager().popBackStack();
            // A type value of 3221 becomes 3223, and ride-now is set to false for the return leg.
            if(Booking.getBooking().getBookingTypeLocal() == 3221){
                Booking.getBooking().setBookingTypeLocal(3223);
                Booking.getBooking().setIsRideNow(false);
            }
            // second leg of a round trip: swap pick-up and drop-off
            if (Booking.getBooking().getRoundBack()&& Booking.getBooking().getTripNumber() == 2){
                // isRoundtrip held and the trip number was just set to 2, so this branch runs
                // every time it is reached. It swaps the locations, so a trip from A to B becomes
                // B to A.
                LocationM dropOff = Booking.getBooking().getToLocation();
                Booking.getBooking().setToLocation(Booking.getBooking().getFromLocation());
                Booking.getBooking().setFromLocation(dropOff);
            }
            ((BaseActivity) getActivity()).showEstimatedFareFragment();
        }
        else if(getActivity() instanceof MainActivity) {
            //for resetting booking after committing one
            Booking.setBooking(null);
            ((MainActivity) getActivity()).refreshActivity();
        }
    }


    /**
     * Runs on every view creation, whether or not a booking exists.
     */
    private void updateLastLocationBit() {
        new PlaceAutoCompleteModel().updateLastBit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fromThemeToggle = false;
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(container.getWindowToken(), 0);
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        return inflater.inflate(R.layout.fragment_thank_you, container, false);
    }

    /**
     * Detaching and reattaching rebuilds the view so the new theme applies. The flag reads true
     * until onCreateView clears it.
     */
    @Override
    public void onThemeChange() {

        fromThemeToggle = true;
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
     * True only for trip 1 of a round-back booking. It reads Booking.getBooking() without a null
     * check.
     */
    private boolean isRoundtrip(){
       return Booking.getBooking().getRoundBack()&& Booking.getBooking().getTripNumber() == 1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The cast assumes the host is MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

}
