/*
 * Runs the home screen of a ride-booking app. Picking a place from the Places search sets a map
 * marker and a shared Booking end, and it loads vehicle types and nearby ETAs into VehicleRepo,
 * whose list the car adapter shows. Ride now and Ride later check the booking, fill in its type
 * and go on to the fare estimate or to sign-in. Each booking status received in afterGetStatus
 * chooses the searching screen, a driver sheet with a polled and animated car marker, the ride map
 * or feedback. A back-stack listener switches between these screens and the home sheets.
 * mTrackedBookingId and mDetachingFragment keep late callbacks and nested pops from acting twice.
 */
package com.dd.catablackcar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.adapters.CarAdapter;
import com.dd.catablackcar.adapters.LocationAdapter;
import com.dd.catablackcar.design.ActionBarSetUp;
import com.dd.catablackcar.design.ApiCallFailedDialog;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.design.MarkerSetUp;
import com.dd.catablackcar.design.RideReminerDialog;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.Constants;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.fragments.DriverOnLocation;
import com.dd.catablackcar.fragments.Feedback;
import com.dd.catablackcar.fragments.MapLocationFragment;
import com.dd.catablackcar.fragments.SearchingDriverFragment;
import com.dd.catablackcar.helpers.AnimationHelper;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.DateHelper;
import com.dd.catablackcar.helpers.GetBookingStatusHelper;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.RoadApiHelper;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.helpers.VehicleRepo;
import com.dd.catablackcar.listeners.IAfterStatus;
import com.dd.catablackcar.listeners.ICarSelectListeners;
import com.dd.catablackcar.listeners.IItemClickListener;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.BookingStatusModel;
import com.dd.catablackcar.models.Car;
import com.dd.catablackcar.models.InfoWindowData;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.models.PlaceAutoCompleteModel;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.dd.catablackcar.network.ResponseHelper;
import com.dd.catablackcar.services.FirebaseMessaging;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.maps.GeoApiContext;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher and home screen: the drawer, the map centred on the pick-up, the booking sheet
 * (pick-up and drop-off search, cars, transfer or hourly, ride now or later), and what follows a
 * booking: the searching screen, the driver sheet with the car moving on the map, the ride map and
 * the feedback screen, as the booking status says.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        IItemClickListener, ICarSelectListeners, IAfterStatus {

    /**
     * Zoom used each time setPickUp centres the camera on the pick-up.
     */
    private static final float MAP_ZOOM = 15f;
    /**
     * Bounds of the hours spinner, both included, so it has 11 entries; setBookingType turns
     * position 0 into 2 hours and position 10 into 12.
     */
    private static final int MIN_HOURS = 2, MAX_HOURS = 12;
    /**
     * South-west and north-east corners of the rectangle handed to LocationAdapter for its place
     * search.
     */
    private static final LatLng US_SOUTH_WEST = new LatLng(24.396308, -124.848974);
    private static final LatLng US_NORTH_EAST = new LatLng(49.384358, -66.885444);

    /**
     * Set by the drawer's theme toggle before it calls startHomeScreen, which then keeps the
     * booking in progress.
     */
    public boolean isFromThemeChange;

    private TextView tvTitle, tvDate, tvTime, tvReturnDate, tvReturnTime;
    private CheckBox cbRoundTrip;
    private ImageButton ivClose;
    private LinearLayout llBookingSheet, llRideLater;
    private FrameLayout flDriverSheet;
    private EditText etPickUp, etDropOff;
    private RecyclerView rvLocations;
    private RadioButton rbHourly;
    private Spinner spinnerHours;
    private LocationAdapter mLocationAdapter;
    private CarAdapter mCarAdapter;
    private PlacesClient mPlacesClient;
    private IApiInterface mApiInterface;
    private PreferenceManager mPreferenceManager;
    private CustomToast mCustomToast;
    private ApiCallFailedDialog mApiCallFailedDialog;
    private GeoApiContext mGeoApiContext;

    private GoogleMap mMap;
    /**
     * Created on demand: the pick-up marker in onMapReady, the drop-off marker on the first
     * setDropOff, and the car marker on the first batch of driver positions; a null mCarMarker
     * means no car is shown.
     */
    private Marker mPickUpMarker, mDropOffMarker, mCarMarker;
    /**
     * Built together with the car marker and reused by every later poll until stopFollowingDriver
     * drops the marker.
     */
    private AnimationHelper mAnimationHelper;
    private RoadApiHelper mRoadApiHelper;

    /**
     * The chosen pick-up, or null until one is picked or restored from Booking; resetBooking
     * carries it into the new booking, and getPickUpRegion reads its address.
     */
    private LocationM mPickUpLocation;
    /**
     * isPickUpSearch records which field was last typed in, so a tapped result goes to that end;
     * isSettingPlaceText is true while code itself writes a field, so the watchers start no
     * search.
     */
    private boolean isPickUpSearch, isSettingPlaceText;
    /**
     * The fragment between its onDestroy and its onDetach. Screens call popUpFragments from
     * onDetach, while the pop that removes them is under way.
     */
    private Fragment mDetachingFragment;
    /**
     * The last status of a ride being followed, null when there is none.
     */
    private BookingStatusModel mBookingStatusModel;
    private DriverOnLocation mDriverSheet;
    /**
     * Runs the driver-position polls on the main thread, where the map and marker are touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks can cancel whichever poll is pending.
     */
    private final Runnable mDriverPositionsPoll = this::getDriverPositions;
    /**
     * Booking whose driver is followed, 0 when none; callbacks compare it with the id they started
     * with and drop responses for an older booking or after onPause.
     */
    private int mTrackedBookingId;
    /**
     * DateTime of the newest position received, sent back so the server returns only later ones;
     * "" asks for all of them.
     */
    private String mLastPositionTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is set before super.onCreate, so the activity is created in the chosen
        // theme.
        AppCompatDelegate.setDefaultNightMode(AppController.getThemeMode());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        fragmentContainer = findViewById(R.id.fragmentcontainer);
        actionBarSetUp = new ActionBarSetUp(this);
        actionBarSetUp.setUpActionBar();
        // One Retrofit interface serves every call below.
        mApiInterface = ApiClient.getClient().create(IApiInterface.class);
        mPreferenceManager = new PreferenceManager(this);
        mCustomToast = new CustomToast(this);
        // Context for the Roads API, used by RoadApiHelper to snap driver positions.
        mGeoApiContext = ApiClient.getRoadsContext(getString(R.string.google_maps_key_live));
        initializeViews();

        // Each push or pop switches between the screen container and the home sheets.
        fragmentManager.addOnBackStackChangedListener(this::onBackStackChanged);
        // The final false limits these callbacks to this manager's own fragments, not their
        // children.
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Set from onDestroy until onDetach, the window in which popUpFragments must not
                // pop again.
                mDetachingFragment = f;
            }

            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                mDetachingFragment = null;
            }
        }, false);
        // A screen restored with the activity (a theme change re-creates it) stays in view.
        onBackStackChanged();
        ((SupportMapFragment) fragmentManager.findFragmentById(R.id.map)).getMapAsync(this);

        // The refusal dialog is shown when the activity is opened with this extra set to true.
        if (getIntent().getBooleanExtra(FirebaseMessaging.IS_RIDE_CANCELED, false)) {
            showRideCancelDialog();
        }
    }

    private void initializeViews() {
        tvTitle = findViewById(R.id.actionbarbtitle);
        ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        llBookingSheet = findViewById(R.id.ll_booking_sheet);
        flDriverSheet = findViewById(R.id.fragmentcontainer_bottomsheet);

        etPickUp = findViewById(R.id.etPickUp);
        etDropOff = findViewById(R.id.etDropOff);
        // Each field gets its own watcher, which knows which end of the ride it searches.
        etPickUp.addTextChangedListener(new PlaceSearchWatcher(true));
        etDropOff.addTextChangedListener(new PlaceSearchWatcher(false));
        mPlacesClient = Places.createClient(this);
        // Search results are fetched inside the rectangle of US_SOUTH_WEST and US_NORTH_EAST.
        mLocationAdapter = new LocationAdapter(this, RectangularBounds.newInstance(US_SOUTH_WEST, US_NORTH_EAST), null);
        mLocationAdapter.setPlacesClient(mPlacesClient);
        mLocationAdapter.setmListener(this);
        rvLocations = findViewById(R.id.rvLocations);
        rvLocations.setLayoutManager(new LinearLayoutManager(this));
        rvLocations.setAdapter(mLocationAdapter);

        RecyclerView rvCars = findViewById(R.id.rvCars);
        rvCars.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter keeps VehicleRepo's list, which setVehicleList refills in place.
        mCarAdapter = new CarAdapter(this, VehicleRepo.getInstance().getVehicleList(), this, null);
        // The cars start in ride-now mode; Ride later switches the adapter over, and resetBooking
        // switches it back.
        mCarAdapter.isRideLater = false;
        rvCars.setAdapter(mCarAdapter);

        rbHourly = findViewById(R.id.rbHourly);
        spinnerHours = findViewById(R.id.spinnerHours);
        ArrayList<String> hours = new ArrayList<>();
        // One label per whole hour, from "2" to "12" through the main_hours string.
        for (int i = MIN_HOURS; i <= MAX_HOURS; i++) {
            hours.add(getString(R.string.main_hours, i));
        }
        spinnerHours.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, hours));
        ((RadioGroup) findViewById(R.id.rgBookingType)).setOnCheckedChangeListener((group, checkedId) ->
                spinnerHours.setVisibility(checkedId == R.id.rbHourly ? View.VISIBLE : View.GONE));

        llRideLater = findViewById(R.id.llRideLater);
        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);
        tvReturnDate = findViewById(R.id.tvReturnDate);
        tvReturnTime = findViewById(R.id.tvReturnTime);
        tvReturnDate.setOnClickListener(this);
        tvReturnTime.setOnClickListener(this);
        cbRoundTrip = findViewById(R.id.cbRoundTrip);
        // The return date and time are shown only for a round trip; isBookingReady and
        // setBookingType read them only then.
        cbRoundTrip.setOnCheckedChangeListener((button, isChecked) ->
                findViewById(R.id.llReturn).setVisibility(isChecked ? View.VISIBLE : View.GONE));
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        findViewById(R.id.btnConfirmLater).setOnClickListener(this);
        findViewById(R.id.btnRideNow).setOnClickListener(this);
        findViewById(R.id.btnRideLater).setOnClickListener(this);

        // A booking in progress outlives a re-created activity.
        mPickUpLocation = Booking.getBooking().getFromLocation();
    }

    /**
     * The search fields get back the names of the places chosen: that is no search.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The saved texts are written back inside super; the flag keeps the watchers from starting
        // a search or changing which end is searched.
        isSettingPlaceText = true;
        super.onRestoreInstanceState(savedInstanceState);
        isSettingPlaceText = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as the current activity with the application object.
        AppController.getApplication(getApplicationContext()).setCurrentActivity(this);
        refreshDrawerData();
        // Set by sign-in or the OTP screen when they were opened on the way to the fare estimate.
        if (AppController.otpToEstimatedFareCheck) {
            // Cleared before proceedFurther, so that the estimate starts once per return, even if
            // proceedFurther opens sign-in again.
            AppController.otpToEstimatedFareCheck = false;
            proceedFurther();
        }
        // Asked for on every resume, so following a driver starts again after onPause stopped it.
        getStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Following the driver starts again with the status asked for in onResume.
        mHandler.removeCallbacks(mDriverPositionsPoll);
        // With the id reset, showDriver sees a new booking on the next status and polls again from
        // "", which fetches every position.
        mTrackedBookingId = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRideNow:
                // Ride now: check, fill in the booking as a ride now, then go to the fare estimate
                // or to sign-in.
                if (isBookingReady()) {
                    setBookingType(true);
                    proceedFurther();
                }
                break;
            case R.id.btnRideLater:
                if (isBookingReady()) {
                    // Ride later only opens the date and time panel and the date picker; Confirm
                    // later finishes the booking.
                    llRideLater.setVisibility(View.VISIBLE);
                    mCarAdapter.isRideLater = true;
                    mCarAdapter.notifyDataSetChanged();
                    // The platform fragment manager, not the support one, is handed to the date
                    // picker helper.
                    UiHelpers.showDatePickerDialog(getFragmentManager(), tvDate, this);
                }
                break;
            case R.id.tvDate:
                UiHelpers.showDatePickerDialog(getFragmentManager(), tvDate, this);
                break;
            case R.id.tvTime:
                UiHelpers.showTimePickerDialog(this, tvTime);
                break;
            case R.id.tvReturnDate:
                UiHelpers.showDatePickerDialog(getFragmentManager(), tvReturnDate, this);
                break;
            case R.id.tvReturnTime:
                UiHelpers.showTimePickerDialog(this, tvReturnTime);
                break;
            case R.id.btnConfirmLater:
                // Reads the chosen date and time, then checks the booking again before it is made
                // a ride for later.
                confirmRideLater();
                break;
            case R.id.ivClose:
                startHomeScreen();
                break;
        }
    }

    /**
     * The pickers write "Mar 7 2024" and "03:07 pm".
     */
    private void confirmRideLater() {
        // A null result means readDate has already shown its error toast.
        Date pickUpDate = readDate(tvDate, tvTime);
        if (pickUpDate != null && isBookingReady()) {
            setBookingType(false);
            Booking.getBooking().setPickUpDate(pickUpDate);
            // The booking is now filled in; the dialog takes the flow on from here.
            new RideReminerDialog(this).show();
        }
    }

    private Date readDate(TextView date, TextView time) {
        try {
            // "Mar 7 2024" + " " + "03:07 pm" parses, with US month names and am/pm, to 7 March
            // 2024 at 15:07; text the pickers have not written yet fails to parse and gives the
            // toast and null.
            return new SimpleDateFormat("MMM d yyyy hh:mm a", Locale.US).parse(date.getText() + " " + time.getText());
        } catch (ParseException e) {
            mCustomToast.showToast(R.string.main_error_date_time);
            return null;
        }
    }

    /**
     * A ride needs a pick-up, a drop-off and a car, and a round trip its return date. Booking gives an unset drop-off as a
     * placeholder at 0,0.
     */
    private boolean isBookingReady() {
        // Checks run in order, and only the first one that fails shows its toast; a bad return
        // date gets its toast from readDate.
        if (Booking.getBooking().getFromLocation() == null) {
            mCustomToast.showToast(R.string.main_error_pickup);
        } else if (Booking.getBooking().getToLatLng().equals(new LatLng(0, 0))) {
            mCustomToast.showToast(R.string.main_error_dropoff);
        } else if (Booking.getBooking().getCurrentCar() == null) {
            mCustomToast.showToast(R.string.main_error_car);
        } else if (!cbRoundTrip.isChecked() || readDate(tvReturnDate, tvReturnTime) != null) {
            return true;
        }
        return false;
    }

    private void setBookingType(boolean isRideNow) {
        boolean isHourly = rbHourly.isChecked();
        Booking booking = Booking.getBooking();
        booking.setIsRideNow(isRideNow);
        // The server's booking type; the next line keeps a finer local code that also tells now
        // from later.
        booking.setBookingTypeId(isHourly ? Common.BookingType.Hourly_Type.getValue() : Common.BookingType.Transfer_Type.getValue());
        // 3221/3223: transfer now/later, 3222/3224: hourly now/later
        booking.setBookingTypeLocal(isRideNow ? (isHourly ? 3222 : 3221) : (isHourly ? 3224 : 3223));
        // Position 3 gives 2 + 3 = 5 hours; a transfer keeps 0.
        booking.setNoOfHours(isHourly ? MIN_HOURS + spinnerHours.getSelectedItemPosition() : 0);
        // A round trip's first leg; ThankYou starts the second, on the return date.
        booking.setRoundBack(cbRoundTrip.isChecked());
        // Each booking made here is trip 1.
        booking.setTripNumber(1);
        if (cbRoundTrip.isChecked()) {
            // Parses the return fields again; in both paths, isBookingReady has just checked that
            // they parse.
            booking.setReturnDate(readDate(tvReturnDate, tvReturnTime));
        }
    }

    /**
     * Goes on from the ride choice to the fare estimate; with no one logged in, sign-in comes
     * first and onResume comes back here.
     */
    public void proceedFurther() {
        if (AppController.getIsUserLogin(this)) {
            showEstimatedFareFragment();
        } else {
            // Sign-in is opened with the flag that leads back to the estimate.
            startSignInActivity(true);
        }
    }

    /**
     * The flag goes to SignIn, and from there to SignUp, as "EstFareCheck".
     */
    public void startSignInActivity(boolean isFromEstimatedFare) {
        Intent intent = new Intent(this, SignIn.class);
        intent.putExtra("EstFareCheck", isFromEstimatedFare);
        startActivity(intent);
    }

    /**
     * Promo codes are offered for rides booked for later.
     */
    public boolean checkRideNowForPromo() {
        // True for a ride later, false for a ride now.
        return !Booking.getBooking().getIsRideNow();
    }

    // ------------------------------------------------------------------ pick-up and drop-off

    private class PlaceSearchWatcher implements TextWatcher {
        private final boolean isPickUp;

        PlaceSearchWatcher(boolean isPickUp) {
            this.isPickUp = isPickUp;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text written by the code, such as a chosen place's name, must not reopen the results
            // list.
            if (isSettingPlaceText) return;
            isPickUpSearch = isPickUp;
            if (s.length() > 0) {
                rvLocations.setVisibility(View.VISIBLE);
                // The adapter filters on its own and fills the list; empty text hides the list
                // instead.
                mLocationAdapter.getFilter().filter(s);
            } else {
                rvLocations.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * A search result was tapped: its coordinates are fetched, then it becomes that end of the
     * booking.
     */
    @Override
    public void onClick(View view, int position) {
        // The end is copied now, so typing in the other field before the fetch returns cannot move
        // the place to the wrong end.
        final PlaceAutoCompleteModel place = mLocationAdapter.getItem(position);
        final boolean isPickUp = isPickUpSearch;
        // Only the coordinates are asked for; the name and address come from the search result
        // itself.
        mPlacesClient.fetchPlace(FetchPlaceRequest.newInstance(place.placeId, Collections.singletonList(Place.Field.LAT_LNG)))
                .addOnSuccessListener(response -> setPlace(place, response.getPlace().getLatLng(), isPickUp))
                .addOnFailureListener(e -> mCustomToast.showToast(e.getMessage()));
    }

    private void setPlace(PlaceAutoCompleteModel place, LatLng latLng, boolean isPickUp) {
        // Name, coordinates and secondary text become the booking's location.
        LocationM location = new LocationM(place.primaryLocation, latLng.latitude, latLng.longitude, place.secondaryLocation);
        // Kept as a recent place; once a ride is booked the last one kept is marked to be shown.
        place.date = DateHelper.getInstance().getDateString(new Date());
        // The place is stored with today's date as a recent place.
        place.save();
        rvLocations.setVisibility(View.GONE);
        UiHelpers.hideKeyboard(getCurrentFocus(), this);
        // The flag is raised around both setText calls, so the new name does not start a new
        // search.
        isSettingPlaceText = true;
        if (isPickUp) {
            mPickUpLocation = location;
            Booking.getBooking().setFromLocation(location);
            etPickUp.setText(location.getName());
            // Only the pick-up moves the camera and reloads the cars; the drop-off just gets its
            // marker.
            setPickUp(latLng);
        } else {
            Booking.getBooking().setToLocation(location);
            etDropOff.setText(location.getName());
            setDropOff(latLng);
        }
        isSettingPlaceText = false;
    }

    private void setDropOff(LatLng latLng) {
        // The first drop-off creates its marker; later ones move it and show it again, since
        // resetBooking hides it.
        if (mDropOffMarker == null) {
            mDropOffMarker = mMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dropoff_marker)));
        } else {
            mDropOffMarker.setPosition(latLng);
            mDropOffMarker.setVisible(true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // The custom style is applied only in night mode; the day theme keeps the default map.
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        }
        // Info windows come from MarkerSetUp; getDriverEta tags the car marker with the data for
        // its window.
        mMap.setInfoWindowAdapter(new MarkerSetUp(this, new ArrayList<>()));
        // With no pick-up chosen yet the map opens on a fixed city centre.
        LatLng pickUp = mPickUpLocation == null ? Constants.USA_CENTER_LOCATION
                : new LatLng(mPickUpLocation.getLatitude(), mPickUpLocation.getLongitude());
        // The one pick-up marker, created here and moved by every later setPickUp.
        mPickUpMarker = mMap.addMarker(new MarkerOptions().position(pickUp)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
        setPickUp(pickUp);
        // A booking kept through a re-created screen shows its drop-off again.
        if (!Booking.getBooking().getToLatLng().equals(new LatLng(0, 0))) {
            setDropOff(Booking.getBooking().getToLatLng());
        }
    }

    /**
     * Centres the map on the pick-up, stores it where the searching screen reads it, and lists
     * the cars near it.
     */
    private void setPickUp(LatLng latLng) {
        mPickUpMarker.setPosition(latLng);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MAP_ZOOM));
        AppController.setmCurrentPickerPosition(latLng);
        // Stored as the com.google.maps LatLng type, which is what the preferences take.
        mPreferenceManager.setLatLng(new com.google.maps.model.LatLng(latLng.latitude, latLng.longitude));
        // A new pick-up can change the region and the ETAs, so the car list is rebuilt.
        getNearbyVehicles(latLng);
    }

    // ------------------------------------------------------------------ cars

    /**
     * All vehicle types, kept by region; the address identifiers tell an address's region.
     */
    private void getVehicleTypes(final LatLng latLng) {
        mApiInterface.getVehicleType("GetVehicleType").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body is a JSON array of Car.
                    Car[] cars = new Gson().fromJson(response.body().string(), Car[].class);
                    HashMap<Integer, ArrayList<Car>> regionVehicleList = new HashMap<>();
                    HashMap<String, Integer> addressRegionList = new HashMap<>();
                    // Groups the cars by region; the address identifier maps are merged, so a key
                    // that appears twice keeps the region of the later car.
                    for (Car car : cars) {
                        if (!regionVehicleList.containsKey(car.getRegion())) {
                            regionVehicleList.put(car.getRegion(), new ArrayList<>());
                        }
                        regionVehicleList.get(car.getRegion()).add(car);
                        if (car.getAddressIdentifier() != null) {
                            addressRegionList.putAll(car.getAddressIdentifier());
                        }
                    }
                    // The setters chain, each returning the repo.
                    VehicleRepo.getInstance().setRegionVehicleList(regionVehicleList).setAddressRegionList(addressRegionList);
                    // The region map is now set, so getNearbyVehicles makes its call instead of
                    // coming back here.
                    getNearbyVehicles(latLng);
                } catch (IOException | JsonSyntaxException e) {
                    // A body that cannot be read or parsed leaves the region map unset, so the
                    // next pick-up asks for the types again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * The nearby vehicle types give each car's ETA to the pick-up.
     */
    private void getNearbyVehicles(final LatLng latLng) {
        // On the first use the types are loaded first, and getVehicleTypes then comes back here
        // with the same position.
        if (VehicleRepo.getInstance().getRegionVehicleList() == null) {
            getVehicleTypes(latLng);
            return;
        }
        mApiInterface.getAllNearbyVehicleTypes("GetAllNearbyVehicleTypes", latLng.latitude, latLng.longitude).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Car[] nearbyCars = new Gson().fromJson(response.body().string(), Car[].class);
                    // The nearby types carry only the ETAs; setVehicleList merges them into the
                    // region's cars.
                    setVehicleList(new ArrayList<>(Arrays.asList(nearbyCars)));
                } catch (IOException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Lists the cars of the pick-up's region with their ETA (-1 when none is near). The chosen
     * car stays chosen when its type is still listed.
     */
    private void setVehicleList(ArrayList<Car> nearbyCars) {
        // A region that has no cars gives null here and so an empty list.
        ArrayList<Car> regionCars = VehicleRepo.getInstance().getRegionVehicleList().get(getPickUpRegion(nearbyCars));
        Car currentCar = Booking.getBooking().getCurrentCar();
        Car selectedCar = null;
        ArrayList<Car> cars = new ArrayList<>();
        if (regionCars != null) {
            for (Car car : regionCars) {
                Car nearbyCar = Common.getCarFromId(nearbyCars, car.getVehicleTypeId());
                // Merged by type id; for example, a region car of type 4 with no nearby car of
                // type 4 gets -1.
                car.setNearestDriverTime(nearbyCar == null ? -1 : nearbyCar.getNearestDriverTime());
                // Matched by type id, so a car chosen in another region stays chosen if the new
                // region lists the same type.
                if (currentCar != null && currentCar.getVehicleTypeId() == car.getVehicleTypeId()) {
                    selectedCar = car;
                }
                // Only the matching car is flagged; if the chosen type is not listed, selectedCar
                // stays null and the booking loses its car.
                car.setSelected(car == selectedCar);
                cars.add(car);
            }
        }
        // Null when the chosen type is no longer listed, so the booking has to pick a car again.
        Booking.getBooking().setCurrentCar(selectedCar);
        // The list is refilled in place, the same list the adapter holds, so notifyDataSetChanged
        // is enough.
        VehicleRepo.getInstance().setVehicleList(cars);
        mCarAdapter.notifyDataSetChanged();
    }

    /**
     * The region whose address identifier the pick-up names; a pick-up not chosen yet (the
     * default position) takes the region of the cars near it.
     */
    private int getPickUpRegion(ArrayList<Car> nearbyCars) {
        if (mPickUpLocation != null) {
            // Matched without regard to case: an address holding "Springfield" matches the key
            // "springfield". When several keys occur, the HashMap's order decides which one wins.
            String address = mPickUpLocation.getCompleteAddress().toLowerCase(Locale.US);
            for (Map.Entry<String, Integer> entry : VehicleRepo.getInstance().getAddressRegionList().entrySet()) {
                if (address.contains(entry.getKey().toLowerCase(Locale.US))) {
                    return entry.getValue();
                }
            }
        }
        // When no key matches, the first nearby car's region is used, or DEFAULT_REGION when no
        // car is near.
        return nearbyCars.isEmpty() ? VehicleRepo.DEFAULT_REGION : nearbyCars.get(0).getRegion();
    }

    /**
     * CarAdapter has already flagged exactly this car as selected.
     */
    @Override
    public void onCarItemClick(View view, int position) {
        // A negative position means the adapter cleared the choice, so the booking has no car.
        Booking.getBooking().setCurrentCar(position < 0 ? null : mCarAdapter.getList().get(position));
    }

    // ------------------------------------------------------------------ screens and sheets

    /**
     * Pops one screen. A screen that calls this from its onDetach is already being popped.
     */
    public void popUpFragments() {
        // Popping again from inside a pop would remove a second screen.
        if (mDetachingFragment == null) {
            fragmentManager.popBackStack();
        }
    }

    private void onBackStackChanged() {
        // Any screen on the stack hides both sheets and shows the container, with its close icon.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            showHideCloseIcon(true);
            hideBookingSheet();
            showDriverSheet(false);
            fragmentContainer.setVisibility(View.VISIBLE);
        } else {
            showHomeViews();
        }
    }

    private void showHomeViews() {
        showHideCloseIcon(false);
        fragmentContainer.setVisibility(View.GONE);
        showBookingSheet();
        showDriverSheet(true);
        // The title follows the ride's status, with 0 when no ride is followed.
        setActionBarTitle(Helpers.getActionBarStatus(this, mBookingStatusModel == null ? 0 : mBookingStatusModel.getBookingStatusId()));
    }

    @Override
    public void startHomeScreen() {
        startHomeScreen(true);
    }

    /**
     * Back to the map with a new booking (the pick-up and car stay). false also asks for the
     * ride's status, to show the driver.
     */
    @Override
    public void startHomeScreen(boolean isOnBackPressed) {
        // A theme change only redraws the screen, so the booking in progress is kept.
        if (!isFromThemeChange) {
            // A real return home starts a fresh booking.
            resetBooking();
        }
        isFromThemeChange = false;
        // The retry dialog's No leaves the dialog open.
        if (mApiCallFailedDialog != null) {
            // Dismissed here, so a retry dialog left open does not stay over the home screen.
            mApiCallFailedDialog.dismiss();
        }
        // The drawer and the theme toggle are unlocked again.
        actionBarSetUp.onCarUpdated(true);
        // Clears the whole stack; the back-stack listener and the next line both bring back the
        // home views.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showHomeViews();
        if (!isOnBackPressed) {
            // The status is asked for on a non-back return, so a ride that is under way shows its
            // driver.
            getStatus();
        }
    }

    /**
     * A booking is done: home with a fresh booking.
     */
    public void refreshActivity() {
        startHomeScreen();
    }

    private void resetBooking() {
        // The car is read before the booking is dropped, so it can be copied into the new one.
        Car car = Booking.getBooking().getCurrentCar();
        // getBooking then hands out a new booking, which gets back the pick-up and the car.
        Booking.setBooking(null);
        Booking.getBooking().setFromLocation(mPickUpLocation);
        Booking.getBooking().setCurrentCar(car);
        // Clearing the drop-off text must not open an empty search.
        isSettingPlaceText = true;
        etDropOff.setText("");
        isSettingPlaceText = false;
        if (mDropOffMarker != null) {
            // Hidden, not removed, so setDropOff can reuse it.
            mDropOffMarker.setVisible(false);
        }
        llRideLater.setVisibility(View.GONE);
        mCarAdapter.isRideLater = false;
        mCarAdapter.notifyDataSetChanged();
    }

    @Override
    public void setActionBarTitle(String msg) {
        super.setActionBarTitle(msg);
        // Also written to the layout's own title view.
        tvTitle.setText(msg);
    }

    @Override
    public void showHideCloseIcon(boolean visible) {
        ivClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showBookingSheet() {
        llBookingSheet.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBookingSheet() {
        llBookingSheet.setVisibility(View.GONE);
    }

    /**
     * Shown only while a driver is allotted, and then in the booking sheet's place.
     */
    @Override
    public void showDriverSheet(boolean visiblity) {
        // mDriverSheet is set only between showDriver and stopFollowingDriver, so the sheet cannot
        // show outside a ride with a driver.
        boolean isShown = visiblity && mDriverSheet != null;
        flDriverSheet.setVisibility(isShown ? View.VISIBLE : View.GONE);
        if (isShown) {
            hideBookingSheet();
        }
    }

    // ------------------------------------------------------------------ ride status

    public void getStatus() {
        new GetBookingStatusHelper(mApiInterface, this).getStatus(false);
    }

    @Override
    public void afterGetStatus(BookingStatusModel bookingModel) {
        // Kept for the title, the retry decision in afterGetStatusFailed and the car icon.
        mBookingStatusModel = bookingModel;
        int status = bookingModel.getBookingStatusId();
        // Only a pending ride now is a driver search; a pending ride later falls through to the
        // last branch.
        boolean isSearching = status == Common.BookingStateType.Pending.getValue() && bookingModel.isRideNow();
        // The drawer and the theme toggle stay locked while a driver is searched for.
        actionBarSetUp.onCarUpdated(!isSearching);
        Fragment current = getCurrentFragment();
        // An open searching screen gets every status first, so no other branch runs under it.
        if (current instanceof SearchingDriverFragment) {
            // The searching screen goes home itself once the booking is no longer pending.
            ((SearchingDriverFragment) current).afterGetStatus(bookingModel);
        } else if (isSearching) {
            replaceWithSearchingDriverFragment(true);
        } else if (status == Common.BookingStateType.Accepted.getValue()
                || status == Common.BookingStateType.DriverIsOnTheWay.getValue()
                || status == Common.BookingStateType.DriverOnLocation.getValue()) {
            showDriver(bookingModel);
        } else if (status == Common.BookingStateType.PassengerOnBoard.getValue()) {
            stopFollowingDriver();
            // The ride map is created once; later on-board statuses leave it as it is.
            if (!(current instanceof MapLocationFragment)) {
                replaceWithMapFragment(MapLocationFragment.getInstance(bookingModel));
            }
        } else if (status == Common.BookingStateType.Completed.getValue() && Boolean.TRUE.equals(bookingModel.getIsFeedBackRequired())) {
            stopFollowingDriver();
            if (!(current instanceof Feedback)) {
                // Feedback pops one screen: nothing of the finished ride stays under it.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The feedback screen is shown once; later completed statuses find it on top and
                // do nothing.
                showFeedBackFragment(Feedback.getInstance(bookingModel));
            }
        } else {
            stopFollowingDriver();
            // With no ride followed, a failed status call shows no retry dialog.
            mBookingStatusModel = null;
        }
    }

    /**
     * Only a ride being followed asks for a retry: a passenger with no ride has no status to get.
     */
    @Override
    public void afterGetStatusFailed(String error) {
        if (mBookingStatusModel != null) {
            // Created once and shown again on each later failure.
            if (mApiCallFailedDialog == null) {
                mApiCallFailedDialog = new ApiCallFailedDialog(this);
            }
            mApiCallFailedDialog.show();
        }
    }

    private void showDriver(BookingStatusModel bookingModel) {
        // A new sheet with the latest status replaces the previous one on every status.
        mDriverSheet = DriverOnLocation.newInstance(bookingModel);
        setBottomSheetFragement(mDriverSheet);
        // The home views are refreshed only when no screen is on top; a screen keeps the sheet
        // hidden.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            showHomeViews();
        }
        // Enables the drawer option to see the driver.
        actionBarSetUp.enableDisbleOptions(R.string.see_my_driver, true);
        // Polling starts only for a new booking id, so repeated statuses for the same ride do not
        // start a second chain of polls.
        if (mTrackedBookingId != bookingModel.getBookingId()) {
            mTrackedBookingId = bookingModel.getBookingId();
            mLastPositionTime = "";
            getDriverPositions();
        }
    }

    private void stopFollowingDriver() {
        if (mDriverSheet != null) {
            // Committed allowing state loss, so a status that arrives after the state is saved
            // does not throw.
            fragmentManager.beginTransaction().remove(mDriverSheet).commitAllowingStateLoss();
            mDriverSheet = null;
            showDriverSheet(false);
            if (fragmentManager.getBackStackEntryCount() == 0) {
                // The booking sheet comes back only if no screen covers the map.
                showBookingSheet();
            }
        }
        actionBarSetUp.enableDisbleOptions(R.string.see_my_driver, false);
        // Cancels the pending poll; with the id at 0, a response already on its way is ignored and
        // schedules no more polls.
        mHandler.removeCallbacks(mDriverPositionsPoll);
        mTrackedBookingId = 0;
        if (mCarMarker != null) {
            // Hidden and forgotten, so the next followed ride creates a new marker and new
            // helpers.
            mCarMarker.setVisible(false);
            mCarMarker = null;
        }
    }

    /**
     * Asks for the driver's positions since the last one received ("" for all), moves the car
     * along them, and asks again every DRIVER_UPDATE_DURATION seconds.
     */
    private void getDriverPositions() {
        // Captured so the callbacks can tell whether this booking is still the one followed.
        final int bookingId = mTrackedBookingId;
        mApiInterface.getDriverPostions("GetDriverPositions", bookingId, mLastPositionTime).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A stale response neither moves the car nor schedules another poll, which ends
                // its chain.
                if (bookingId != mTrackedBookingId) return;
                try {
                    ResponseHelper.ResponceBody body = new ResponseHelper(response.body().string()).getResponseObject();
                    if (body.isSuccess && body.responcseJsonArr != null && body.responcseJsonArr.length() > 0) {
                        JSONArray positions = body.responcseJsonArr;
                        List<LatLng> points = new ArrayList<>();
                        for (int i = 0; i < positions.length(); i++) {
                            JSONObject position = positions.getJSONObject(i);
                            points.add(new LatLng(position.getDouble("Latitude"), position.getDouble("Longitude")));
                            // Overwritten on every entry, so the DateTime of the array's last
                            // entry is sent next time.
                            mLastPositionTime = position.getString("DateTime");
                        }
                        moveDriverMarker(points);
                        // The ETA is fetched only when new positions arrived.
                        getDriverEta(bookingId);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // Rescheduled after every response for the current booking, even an empty or
                // unreadable one; a duration of 2.5 seconds gives a 2500 ms delay.
                mHandler.postDelayed(mDriverPositionsPoll, (long) (AppController.DRIVER_UPDATE_DURATION * 1000));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (bookingId == mTrackedBookingId) {
                    // A failed call is retried after the same delay while the booking is still
                    // followed.
                    mHandler.postDelayed(mDriverPositionsPoll, (long) (AppController.DRIVER_UPDATE_DURATION * 1000));
                }
            }
        });
    }

    /**
     * The car marker starts at the first position; the Roads-snapped positions are then animated.
     */
    private void moveDriverMarker(List<LatLng> points) {
        if (mCarMarker == null) {
            // The icon is chosen by the ride's vehicle type name, with the default car's icon when
            // that name has none.
            Integer icon = VehicleRepo.getInstance().getIconMap().get(mBookingStatusModel.getVehicleType());
            if (icon == null) {
                icon = VehicleRepo.getInstance().getIconMap().get(VehicleRepo.DEFAULT_CAR_NAME);
            }
            // Flat and anchored at its centre, so turning the marker rotates it in place on the
            // map.
            mCarMarker = mMap.addMarker(new MarkerOptions().position(points.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(icon)).flat(true).anchor(0.5f, 0.5f));
            mAnimationHelper = new AnimationHelper(this, mCarMarker, mMap);
            mRoadApiHelper = new RoadApiHelper(mAnimationHelper, this, mGeoApiContext);
        }
        // RoadApiHelper snaps the points through the Roads API and passes them to the
        // AnimationHelper it was built with.
        mRoadApiHelper.callRoadApi(points);
    }

    /**
     * The driver's ETA (Time, in minutes) goes into the car marker's info window.
     */
    private void getDriverEta(final int bookingId) {
        mApiInterface.getDriverPreviewDetails("GetDriverPreviewDetails", bookingId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response is dropped when following has stopped or moved to another booking.
                if (bookingId != mTrackedBookingId || mCarMarker == null) return;
                try {
                    ResponseHelper.ResponceBody body = new ResponseHelper(response.body().string()).getResponseObject();
                    if (body.isSuccess && body.responseJsonObject != null) {
                        InfoWindowData infoWindowData = new InfoWindowData();
                        infoWindowData.setEta(UiHelpers.formatDriverTime(body.responseJsonObject.getString("Time")));
                        mCarMarker.setTag(infoWindowData);
                        // The window is opened again with each new ETA.
                        mCarMarker.showInfoWindow();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * The booking refused by the system, as FirebaseMessaging recorded it.
     */
    public void showRideCancelDialog() {
        // The booking id is read from what was stored when the refusal arrived.
        int bookingId = mPreferenceManager.getRefusedDetails().getBookingID();
        // OK returns home with a fresh booking.
        UiHelpers.showGenricDialog(this, "", getString(R.string.main_ride_refused, bookingId), getString(R.string.ok), "",
                (dialog, which) -> startHomeScreen(), null);
    }
}
