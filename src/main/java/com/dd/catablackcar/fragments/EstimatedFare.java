/*
 * Shows the price estimate for the booking held in the shared Booking singleton and lets the rider
 * pick a passenger count before moving on. When the view is created it makes sure a car is chosen,
 * shows that car's image and name, and sends an asynchronous fare request built from the booking's
 * car, date and locations. The callback writes the fare, distance, time and, for a new booking,
 * the server's booking id back into Booking, then fills the screen through setViews. The passenger
 * spinner is sized by the car's seat count and stores the chosen count in Booking, and Book now
 * moves on only once that spinner is showing.
 */
package com.dd.catablackcar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.helpers.LogHelper;
import com.dd.catablackcar.helpers.VehicleRepo;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.FareModel;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EstimatedFare extends Fragment implements View.OnClickListener, IOnThemeChangeListener {

    private final String ACTION_BAR_TITLE = "Information";
    ScrollView svMain;

    TextView carDetails, estimatedTime, maxSize, fare, fromLocationAddress, toLocationAddress, distance, toHeader;
    TextView tvCarName;
    ImageView ivCarImage, ivInterchange;
    CustomToast ctoast;
    private PreferenceManager preferenceManager;
    Button cancel, bookNow;
    ProgressBar pbWait;
    RelativeLayout rlStop2Header;
    TextView stop2LocationName;
    TextView stop2LocationAddress;
    LinearLayout llStop2;
    Spinner spinnerNoOfPassengers;
    /**
     * True from the moment the spinner is built until the user picks an entry; while it is true,
     * onNothingSelected swaps the spinner back out for the maxSize label.
     */
    boolean istoHideSpinner;
    private InputMethodManager imm;
    /**
     * Set by onThemeChange just before the detach/attach and cleared again in onCreateView, so
     * isFromMenuTheme reports true only while the view is being rebuilt for a theme change.
     */
    private boolean fromThemeToggle = false;

    public EstimatedFare() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fromThemeToggle = false;
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes any keyboard left open by the previous screen; this relies on a non-null
        // container to supply the window token.
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
        // In night mode the decor view's system UI flags are replaced by layout-stable alone,
        // which clears any other flags set earlier.
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES)
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_estimated_fare, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initializeViews also starts the fare request, so every rebuild of the view, including
        // one after a theme change, sends a fresh request.
        initializeViews(view);

    }

    /**
     * Binds the views and click listeners and creates the toast and preference helpers. The
     * content stays in its layout state until setViews hides the progress bar and shows the scroll
     * view.
     */
    private void initializeViews(View view) {
        carDetails = view.findViewById(R.id.cardetail);
        carDetails.setOnClickListener(this);
        estimatedTime = view.findViewById(R.id.estimatedtime);
        maxSize = view.findViewById(R.id.maxsize);
        fare = view.findViewById(R.id.fare);
        fromLocationAddress = view.findViewById(R.id.pickup_address);
        toLocationAddress = view.findViewById(R.id.dropoff_address);
        distance = view.findViewById(R.id.distance);
        toHeader = view.findViewById(R.id.dropoff_header);
        stop2LocationName = view.findViewById(R.id.stop2locationname);
        stop2LocationAddress = view.findViewById(R.id.stop2locationaddress);
        rlStop2Header = view.findViewById(R.id.rl_stop2_header);
        llStop2 = view.findViewById(R.id.ll_stop2);

        spinnerNoOfPassengers = view.findViewById(R.id.spinner_nop);

        cancel = view.findViewById(R.id.cancel);
        bookNow = view.findViewById(R.id.book_now);

        ivCarImage = view.findViewById(R.id.carimagelargell);
        ivInterchange = view.findViewById(R.id.ivInterchange);
        ivInterchange.setVisibility(View.GONE);

        tvCarName = view.findViewById(R.id.carname);
        svMain = view.findViewById(R.id.sv_main);
        pbWait = view.findViewById(R.id.pb_Wait);

        cancel.setOnClickListener(this);
        bookNow.setOnClickListener(this);
        // Tapping the max-size label hides it and builds the passenger spinner in its place; see
        // onClick.
        maxSize.setOnClickListener(this);

        ctoast = new CustomToast(getActivity());
        preferenceManager = new PreferenceManager(getActivity());

        // When no car is chosen yet, the first vehicle from VehicleRepo is stored and priced. The
        // vehicle list must not be empty or get(0) throws.
        if(Booking.getBooking().getCurrentCar() == null) {
            Booking.getBooking().setCurrentCar(VehicleRepo.getInstance().getVehicleList().get(0));
        }
        // setViews fills in the rest from the fare response.
        Picasso.with(getContext()).load(Booking.getBooking().getCurrentCar().getVehicleTypeImage()).into(ivCarImage);
        tvCarName.setText(Booking.getBooking().getCurrentCar().getName());
        // Only the image and name are shown at this point; distance, time, fare and addresses stay
        // unset until the request's callback calls setViews.
        getFareEstimations();
    }


    @Override
    public void onThemeChange() {
        fromThemeToggle = true;
        // Detaching and reattaching in one transaction destroys and re-inflates the view, so it
        // picks up the new theme's resources and initializeViews runs again.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.detach(this);
        fragmentTransaction.attach(this);
        fragmentTransaction.commit();
    }

    public boolean isFromMenuTheme() {
        return fromThemeToggle;
    }


    /**
     * Sends the current vehicle type id and handles the reply exactly like getFareEstimations,
     * overwriting the estimated fare and, for a new booking, the booking id.
     */
    private void getAdditionalService() {
        IApiInterface request = ApiClient.getClient().create(IApiInterface.class);
        Call<ResponseBody> call = request.getAdditionalServiceByVehicle("GetAdditionalServiceByVehicleTypeId", Booking.getBooking().getCurrentCar().getVehicleTypeId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An HTTP error becomes an IOException so it lands in the same catch as parse
                    // errors, where it is only printed and the progress bar keeps showing.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    String serverResp = response.body().string();
                    LogHelper.informationLog(serverResp);
                    JSONObject mainJSON = new JSONObject(serverResp);
                    // A reply that carries a "Status" key is treated as giving no estimate, so
                    // Booking and the screen are left unchanged.
                    if(!mainJSON.has("Status")) {
                        double fare = mainJSON.getDouble("Fare");
                        double distance = mainJSON.getDouble("Distance");
                        double time = mainJSON.getDouble("Time");
                        int bookingID = mainJSON.getInt("BookingIdToBeInserted");

                        if (Booking.getBooking() != null) {
                            // An existing booking being edited keeps its own id; only a new
                            // booking takes the id the server proposes.
                            if (!Booking.getBooking().isEditBooking()) {
                                Booking.getBooking().setBookingID(bookingID);
                            }
                        }

                        FareModel fareModel = new FareModel(fare, distance, time);
                        Booking.getBooking().setEstimatedFare(fareModel);

                        // The reply can arrive after the user has left this screen, so Booking is
                        // updated in any case but the views are touched only while the fragment is
                        // attached and visible.
                        if(getActivity() != null) {
                            if(isVisible()) {
                                setViews();
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // After detachment there is no activity to host the dialog; otherwise the host is
                // cast to BaseActivity to show it.
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardetail:
                openCarDetailsScreen();
                break;

            case R.id.maxsize:
                // The label is hidden and setSpinnerNop shows the spinner in its place;
                // onNothingSelected can reverse this swap.
                v.setVisibility(View.GONE);
                setSpinnerNop();
                break;

            case R.id.book_now:
                onBookNow();
                break;

            case R.id.cancel:
                onCancel();
                break;
        }
    }

    private void onCancel() {
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).popUpFragments();
        }
    }

    private void onBookNow() {
        // A visible spinner is taken to mean a passenger count has been chosen. Otherwise a toast
        // asks for one, and the next screen depends on the stored preference: additional contact
        // when it is set, optional items when it is not.
        if (spinnerNoOfPassengers.getVisibility() == View.GONE) {
            ctoast.showToast(getString(R.string.message_no_NOP));
        } else {
            if(getActivity() instanceof  MainActivity) {
                if (preferenceManager.getAdditionalContact())
                    ((MainActivity) getActivity()).replaceWithAdditionalContactFragment();
                else
                    ((MainActivity) getActivity()).replaceWithOptioanlItemsFragment();
            }

        }
    }

    private void openCarDetailsScreen() {
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).replaceWithCarDetailsFragment();
        }
    }

    /**
     * Needs Booking's estimated fare to be set, which holds because it is called only from the
     * request callbacks right after setEstimatedFare.
     */
    private void setViews() {
        pbWait.setVisibility(View.GONE);
        svMain.setVisibility(View.VISIBLE);

        Booking booking = Booking.getBooking();
        if(booking.getToLocation() != null && booking.getFromLocation() != null) {
            toLocationAddress.setText(booking.getToLocation().getName());
            fromLocationAddress.setText(booking.getFromLocation().getName());

            // When a count was stored earlier, clicking the label in code rebuilds the spinner
            // with that count preselected and without opening the dropdown, since askCount is then
            // false.
            if (Booking.getBooking().getNoOfPassengers() != null)
                maxSize.performClick();
        }

        // Example: distance 12.3456 gives "12.35 MILES" and fare 42.5 gives "ESTIMATED FARE: $
        // 42.50", while %s prints the time double as it is, so 25.0 gives "25.0 min".
        distance.setText(String.format("%.2f"+" MILES",Booking.getBooking().getEstimatedFare().getDistance()));
        estimatedTime.setText(String.format("%s min", booking.getEstimatedFare().getTime()));
        fare.setText(String.format("ESTIMATED FARE: $ %.2f", booking.getEstimatedFare().getFare()));

        setStops();


    }

    /**
     * Builds one entry per seat of the current car, labelled through the plural resource with the
     * count, so the entry at position p stands for p + 1 passengers.
     */
    public void setSpinnerNop() {

        istoHideSpinner = true;

        spinnerNoOfPassengers.setVisibility(View.VISIBLE);

        int noOfSeats = Booking.getBooking().getCurrentCar().getNoOfSeats();

        List<String> list = new ArrayList<String>();
        // Example: a 4-seat car gives four entries, for 1, 2, 3 and 4 passengers.
        for (int i = 1; i <= noOfSeats; i++) {
            list.add(String.format(Locale.getDefault(), "%s", getContext().getResources().getQuantityString(R.plurals.persons, i, i)));
        }

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.passenger_dropdown, R.id.text1, list);

        dataAdapter.setDropDownViewResource(R.layout.passenger_dropdown_item);

        spinnerNoOfPassengers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Positions are zero-based, so picking position 2 stores 3 passengers; clearing
                // the flag then keeps the spinner on screen.
                Booking.getBooking().setNoOfPassengers(position + 1);
                istoHideSpinner = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                if (istoHideSpinner) {
                    spinnerNoOfPassengers.setVisibility(View.GONE);
                    maxSize.setVisibility(View.VISIBLE);
                }
            }
        });

        // With no earlier choice the dropdown is opened, once it has its entries, to ask for a count.
        boolean askCount = Booking.getBooking().getNoOfPassengers() == null;

        int nop;

        // Clamps the preselected count to the range 1 to seats: none stored gives 1, and 6 stored
        // on a 4-seat car gives 4. The value held in Booking is left as it is here.
        if (Booking.getBooking().getNoOfPassengers() == null)
            nop = 1;
        else if (Booking.getBooking().getNoOfPassengers() > Booking.getBooking().getCurrentCar().getNoOfSeats())
            nop = Booking.getBooking().getCurrentCar().getNoOfSeats();
        else
            nop = Booking.getBooking().getNoOfPassengers();

        spinnerNoOfPassengers.setAdapter(dataAdapter);
        // The index is nop - 1 because entry 0 means one passenger.
        spinnerNoOfPassengers.setSelection(nop - 1);
        if (askCount)
            spinnerNoOfPassengers.performClick();


    }

    private void setStops() {
        // For the two booking types tested here, the drop-off header is relabelled as the first
        // stop, and a second stop section is shown when Booking holds a stop-2 location, with only
        // a dash as its address.
        if (Booking.getBooking().getBookingTypeLocal() == 3224 || Booking.getBooking().getBookingTypeLocal() == 3222) {
            toHeader.setText(getString(R.string.first_stop_hint));
            if (Booking.getBooking().getStop2Location() != null) {
                rlStop2Header.setVisibility(View.VISIBLE);
                llStop2.setVisibility(View.VISIBLE);
                stop2LocationName.setText(getString(R.string.second_stop_hint));
                stop2LocationAddress.setText("-");
            }
        }
    }

    /**
     * Divides by 1609.344 metres per mile, so the int is widened to double first; for example,
     * 16093 metres gives about 10.0 miles.
     */
    private double getDistanceInMiles(int distanceInMeters) {
        return distanceInMeters / (1609.344);
    }

    /**
     * Builds the request from the current car's type id, the hours, the booking type id, a date,
     * and the name, address, latitude and longitude of both locations. The current car and both
     * locations must therefore be non-null.
     */
    public void getFareEstimations() {

        Booking booking = Booking.getBooking();
        IApiInterface apiInterface = ApiClient.getClient().create(IApiInterface.class);
        Call<ResponseBody> call;
        String date;

        // Only the second leg of a round trip is priced on the return date; every other trip uses
        // the pickup date.
        if (Booking.getBooking().getRoundBack() && Booking.getBooking().getTripNumber() == 2)
            date = booking.getReturnDate();
        else
            date = booking.getPickUpDate();


        call = apiInterface.getFareEstimations("GetEstimateFare", booking.getCurrentCar().getVehicleTypeId(), booking.getNoOfHours(), booking.getBookingTypeId(), date
                , booking.getFromLocation().getName()
                , booking.getFromLocation().getAddress()
                , booking.getFromLocation().getLatitude()
                , booking.getFromLocation().getLongitude()
                , booking.getToLocation().getName()
                , booking.getToLocation().getAddress()
                , booking.getToLocation().getLatitude()
                , booking.getToLocation().getLongitude());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    String serverResp = response.body().string();
                    LogHelper.informationLog(serverResp);
                    JSONObject mainJSON = new JSONObject(serverResp);
                    // As in getAdditionalService, a "Status" key means there is no estimate;
                    // otherwise all four fields must be present, or getDouble/getInt throws and
                    // nothing is stored.
                    if(!mainJSON.has("Status")) {
                        double fare = mainJSON.getDouble("Fare");
                        double distance = mainJSON.getDouble("Distance");
                        double time = mainJSON.getDouble("Time");
                        int bookingID = mainJSON.getInt("BookingIdToBeInserted");

                        if (Booking.getBooking() != null) {
                            if (!Booking.getBooking().isEditBooking()) {
                                Booking.getBooking().setBookingID(bookingID);
                            }
                        }

                        FareModel fareModel = new FareModel(fare, distance, time);
                        Booking.getBooking().setEstimatedFare(fareModel);

                        if(getActivity() != null) {
                            if(isVisible()) {
                                setViews();
                            }
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());

            }
        });
    }
}
