package com.dd.catablackcar.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.IAfterStatus;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.BookingStatusModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.model.LatLng;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/*This fragment is visible after booking request is sent to system.
 * It counts down while a driver is searched for and checks the status of the booking.
 * Once the booking is no longer pending, the App goes to Home Screen*/
public class SearchingDriverFragment extends Fragment implements OnMapReadyCallback, IAfterStatus, IOnThemeChangeListener {

    private static final String ARG_IS_FRAGMENT_CREATED = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final String ACTION_BAR_TITLE = "Searching Driver";
    private static final String ARG_PARAM_TIMER = "TIMER_DURATION";
    SupportMapFragment mapFragment;
    private long limitDuration;//to keep the remaining time in millisecond
    private boolean isPause; //flag to check whether the fragment is paused or not
    private boolean isRunning; //flag to check whether the countdown is running or not
    private static CountDownTimer countDownTimer; //count down timer
    private String availiblityMessage ="We couldn't connect you with a driver, try again later or call us, please";
    private Booking mCurrentBooking;


    private FrameLayout mapsFrame;
    private PulsatorLayout mPulsator; //pulse view to show search in progress
    private PreferenceManager preferenceManager;

    TextView tvTimeCounter;
    long time;

    private GoogleMap mMap;
    private Marker mPickUpMarker;
    LatLng mpickup;
    private boolean fromThemeToggle = false;


    private boolean isFragmentCreated;//flag to show whether the fragment is getting open or is in background

    public SearchingDriverFragment() {

        // Default search window is 300000 ms (5 minutes). onCreateView replaces it with the
        // remaining time saved in onSaveInstanceState.
        limitDuration = 300000L;

    }


    public static SearchingDriverFragment newInstance(boolean isFragmentCreated) {
        SearchingDriverFragment fragment = new SearchingDriverFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FRAGMENT_CREATED, isFragmentCreated);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // limitDuration is updated on every tick, so a recreated fragment restarts the countdown
        // from the remaining time rather than from a full 5 minutes.
        outState.putLong(ARG_PARAM_TIMER, limitDuration);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // True only for a fresh open. onPause clears it, so onResume can tell a first show
            // from a return after a pause.
            isFragmentCreated = getArguments().getBoolean(ARG_IS_FRAGMENT_CREATED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fromThemeToggle = false;
        if (savedInstanceState != null) {

            limitDuration = savedInstanceState.getLong(ARG_PARAM_TIMER);
        }


        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(container.getWindowToken(), 0);
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        return inflater.inflate(R.layout.fragment_booking_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    private void initializeViews(View view) {

        mPulsator = view.findViewById(R.id.pulsator);
        tvTimeCounter = view.findViewById(R.id.tvTimeCounter);
        mapsFrame = view.findViewById(R.id.map_frames);



        preferenceManager = new PreferenceManager(getActivity());
        time = System.currentTimeMillis();
        // Records the start time with the fixed 5-minute window. stopCountdown removes it when the
        // search ends, and onDestroyView when the screen goes.
        preferenceManager.setDuration(time, 300000L);
        // Starts from limitDuration, which is below 5 minutes after a restored state or a theme
        // re-render.
        startTimer(limitDuration);

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.maps);
        // Requested after preferenceManager is set, because onMapReady reads the stored pickup
        // position from it.
        mapFragment.getMapAsync(this);
        mCurrentBooking = Booking.getPreviewBooking();

    }


    @Override
    public void onThemeChange() {

        // Marks the detach/attach below as a theme re-render, and onCreateView resets the flag.
        // The rebuild runs initializeViews again, which starts a new timer from the current
        // limitDuration.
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

    private void startTimer(long duration) {

        mPulsator.start();

        // Ticks once a second. The timer field is static, so it is shared by every instance of
        // this fragment.
        countDownTimer = new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {

                limitDuration = millisUntilFinished;
                isRunning = true;
                // Example: 125000 ms left gives 2 minutes and 125 % 60 = 5 seconds, shown as "2.5
                // min". Seconds are not zero-padded.
                long second = (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                String display = ((int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)) + "." + second + " min";
                tvTimeCounter.setText(display);
            }

            public void onFinish() {

                // isRunning must be false before stopCountdown, because its guard does nothing
                // while ticks are still running.
                isRunning = false;
                stopCountdown();
            }
        }.start();
    }


    private void ShowDriverNotFoundDialog(String message) {

        // Pressing OK returns to the home screen through the host activity.
        UiHelpers.showGenricDialog(getContext(), "", message, getString(R.string.ok),
                "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((BaseActivity) getActivity()).startHomeScreen();
                        dialog.dismiss();
                    }
                }, null);

    }


    /*stops the countdown and the pulse effect, then tells the user no driver was found*/
    private void stopCountdown() {

        // Acts at most once per timer, since the field is nulled below. It never acts while paused
        // or mid-countdown, so the call from onResume does nothing until the timer has finished.
        if (countDownTimer != null && !isPause && !isRunning) {

            countDownTimer.cancel();
            countDownTimer = null;
            preferenceManager.removeDuration();
            mPulsator.setVisibility(View.GONE);// clearing pulse effect on driver not found
            ShowDriverNotFoundDialog(availiblityMessage);
        }
    }


    @Override
    public void onDestroyView() {

        // Leaving the screen ends its countdown; a rebuilt view starts its own from limitDuration.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            preferenceManager.removeDuration();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must be cleared before the stopCountdown call below, otherwise its guard skips it.
        isPause = false;

        // If the timer finished while paused, onFinish's stopCountdown was skipped by the isPause
        // guard. This call shows the no-driver dialog on return.
        if (!isFragmentCreated) {

            stopCountdown();
        }

        if (getActivity() instanceof MainActivity) {

            ((MainActivity) getActivity()).getStatus();
            ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("DriverStatus");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        }
    }

    @Override
    public void onPause() {

        isPause = true;
        isFragmentCreated = false;
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A new map (a rebuilt view) has no pickup marker yet.
        mPickUpMarker = null;


        // Night mode applies the raw map style. A parse failure is only logged and the default
        // style stays.
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.style_json));
            if (!success) {
                Log.e("Map Style Log: ", "Style parsing failed.");
            }
        }

        animatetoLatLng(mpickup);

    }

    /**
     * Always centres at zoom 16 on the LatLng stored in preferences. It converts that
     * com.google.maps LatLng (lat/lng fields) to the Android map type.
     */
    private void animatetoLatLng(LatLng location) {
        LatLng latLng = preferenceManager.getLatLng();

        // The marker is added only on the first call for a map. Its icon depends on whether night mode is
        // active.
        if (mPickUpMarker == null) {

            if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                mPickUpMarker = mMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_searching))
                        .position(new com.google.android.gms.maps.model.LatLng(latLng.lat, latLng.lng)).flat(true).anchor(0.5f, 0.5f));
            } else {

                mPickUpMarker = mMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dropoff_marker))
                        .position(new com.google.android.gms.maps.model.LatLng(latLng.lat, latLng.lng)).flat(true).anchor(0.5f, 0.5f));
            }

        }
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new com.google.android.gms.maps.model.LatLng(latLng.lat, latLng.lng))
                .zoom(16.0f)
                .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    public void onButtonPressed(Uri uri) {

    }


    @Override
    public void afterGetStatus(BookingStatusModel bookingStatusModel) {
        // Any status other than Pending ends the search screen. requireNonNull throws if the
        // callback arrives once the fragment has no activity.
        if (bookingStatusModel.getBookingStatusId() != Common.BookingStateType.Pending.getValue()) {
            ((MainActivity) Objects.requireNonNull(getActivity())).startHomeScreen(false);
        }
    }

    @Override
    public void afterGetStatusFailed(String message) {

    }
}
