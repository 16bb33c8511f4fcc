/*
 * Shows the passenger's booked rides and carries out the actions a row offers. When the view is
 * created, it asks the server for all of the current passenger's bookings and parses the JSON
 * array into Ride objects. It then gives them to a new MyRidesAdapter, which calls back into the
 * public methods for details, edit, cancel and delete. Each request runs as an asynchronous
 * Retrofit call, and its callback checks that the fragment or activity is still there before it
 * touches views. Cancelling is static so a screen that has only a MainActivity can start it. The
 * fromThemeToggle flag links onThemeChange to onDetach.
 */
package com.dd.catablackcar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.adapters.MyRidesAdapter;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.GetBookingHelper;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.models.Ride;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.dd.catablackcar.network.ResponseHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the passenger's rides. MyRidesAdapter calls back here for a row's details, edit, cancel
 * and delete.
 */
public class MyRides extends Fragment implements IOnThemeChangeListener {

    /**
     * The rows the adapter shows. deleteRide removes from this same list before notifying the
     * adapter, so both must keep sharing one instance. It stays null until the first successful
     * fetch.
     */
    private ArrayList<Ride> list;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on every successful fetch rather than updated in place.
     */
    private MyRidesAdapter myRidesAdapter;
    private ProgressBar pbWait;
    private IApiInterface mApiClient;
    private CustomToast ctoast;
    /**
     * Set by onThemeChange before the detach that a theme rebuild causes. onDetach reads it to
     * decide whether to pop MainActivity's fragments, then clears it.
     */
    private boolean fromThemeToggle = false;

    public MyRides() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A freshly built view starts unflagged, so a later detach pops fragments unless another
        // theme change is signalled first.
        fromThemeToggle = false;
        return inflater.inflate(R.layout.fragment_my_rides, container, false);
    }

    /**
     * The view is rebuilt when the passenger comes back from the details, edit or cancel screens,
     * so the list is fetched again each time.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_my_rides);
        pbWait = view.findViewById(R.id.pb_my_rides);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The API client and toast are created before the fetch because the fetch's callbacks use
        // them.
        mApiClient = ApiClient.getClient().create(IApiInterface.class);
        ctoast = new CustomToast(getActivity());
        // Called last, once pbWait, recyclerView and ctoast exist, because the reply touches all
        // three.
        getAllBookedRides();
    }

    @Override
    public void onResume() {
        // Set on every resume, so the title is restored when this screen shows again over other
        // fragments.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.myrides));
    }

    @Override
    public void onDetach() {
        // Like the other drawer screens, leaving pops MainActivity's fragments unless a theme
        // toggle caused the detach.
        if (!fromThemeToggle)
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).popUpFragments();
            }
        // Cleared here too, so one theme change only protects one detach.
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
     * Sends the action name with the logged-in passenger's id. A success that carries an array
     * gets a fresh adapter; any other reply shows the server's errorMessage.
     */
    private void getAllBookedRides() {
        pbWait.setVisibility(View.VISIBLE);
        mApiClient.getAllBookedRides("GetAllBookedRides", AppController.getPassenger().getPassengerId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply can arrive after the passenger has left the screen. Without this
                // check, getContext would be null and the views would belong to a destroyed
                // layout.
                if (getActivity() == null || getView() == null) return;
                pbWait.setVisibility(View.GONE);
                try {
                    ResponseHelper.ResponceBody body = new ResponseHelper(response.body().string()).getResponseObject();
                    // A success flag with no array falls into the else branch and shows
                    // errorMessage.
                    if (body.isSuccess && body.responcseJsonArr != null) {
                        list = getRides(body.responcseJsonArr);
                        myRidesAdapter = new MyRidesAdapter(list, getContext(), MyRides.this);
                        recyclerView.setAdapter(myRidesAdapter);
                    } else {
                        ctoast.showToast(body.errorMessage);
                    }
                } catch (IOException | JSONException e) {
                    // A malformed row aborts the whole parse, so nothing new is shown and the
                    // previous adapter, if any, stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Stops are read for hourly rides only, as GetBookingHelper does.
     */
    private ArrayList<Ride> getRides(JSONArray array) throws JSONException {
        // Every key read here is required: getString, getInt and getDouble throw JSONException
        // when a key is missing, which discards the entire list rather than skipping one row.
        ArrayList<Ride> rides = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Ride ride = new Ride(new LocationM(obj.getString("FromLocationName"), obj.getString("FromLocationAddress")),
                    new LocationM(obj.getString("ToLocationName"), obj.getString("ToLocationAddress")),
                    obj.getInt("BookingId"), obj.getInt("BookingStatusId"), obj.getInt("PaymentStatusId"), obj.getInt("BookingTypeId"),
                    obj.getString("BookingStatus"), obj.getString("PickupDateTimeString"), obj.getDouble("TotalAmount"));
            // For an hourly ride, "Stops" must be present or the whole parse fails. Other booking
            // types never read it.
            if (ride.getBookingTypeId() == Common.BookingType.Hourly_Type.getValue()) {
                ArrayList<LocationM> stops = new ArrayList<>();
                JSONArray jsonStops = obj.getJSONArray("Stops");
                for (int j = 0; j < jsonStops.length(); j++) {
                    stops.add(new LocationM(jsonStops.getJSONObject(j).getString("LocationName"), jsonStops.getJSONObject(j).getString("LocationAddress")));
                }
                ride.setStops(stops);
            }
            rides.add(ride);
        }
        return rides;
    }

    /**
     * GetBookingHelper stores the fetched booking as the preview booking, which RideDetails shows.
     */
    public void getBookingDetailsFormServer(int bookingId) {
        // The fetched booking is not used here; the callback only switches to the details screen,
        // and only while still attached.
        new GetBookingHelper(mApiClient, bookingId, booking -> {
            if (getActivity() != null)
                ((MainActivity) getActivity()).replaceWithRideDeatilFragment();
        }).getBookingDetails();
    }

    /**
     * An allowed edit answers with the booking in Response. It becomes the current booking in edit
     * mode and goes through the fare estimate, optional items, card and preview again.
     */
    public void checkIsRideCanEdit(int bookingId) {
        // The dialog is hidden at the start of both callbacks, before the attached check, so it
        // never outlives the request.
        UiHelpers.showProgressDialog(getContext(), "", getString(R.string.rides_progress_check));
        mApiClient.isRideCanEdit("IsRideCanEdit", bookingId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                UiHelpers.hideProgressDialog();
                if (getActivity() == null) return;
                try {
                    ResponseHelper.ResponceBody body = new ResponseHelper(response.body().string()).getResponseObject();
                    // The success path needs an object. A success with a null object shows
                    // errorMessage like a refusal does.
                    if (body.isSuccess && body.responseJsonObject != null) {
                        new GetBookingHelper(body.responseJsonObject, booking -> {
                            booking.setEditBooking(true);
                            // Any type other than Transfer_Type counts as hourly. For example, an
                            // hourly booking for later gives isTransfer false and getIsRideNow
                            // false, so the local type becomes 3224.
                            boolean isTransfer = booking.getBookingTypeId() == Common.BookingType.Transfer_Type.getValue();
                            // 3221/3223: transfer now/later, 3222/3224: hourly now/later
                            booking.setBookingTypeLocal(booking.getIsRideNow() ? (isTransfer ? 3221 : 3222) : (isTransfer ? 3223 : 3224));
                            ((MainActivity) getActivity()).showEstimatedFareFragment();
                        }).setBookingDateFromJson();
                    } else {
                        ctoast.showToast(body.errorMessage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                UiHelpers.hideProgressDialog();
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * The list is fetched again only after a free cancel succeeds, and only if the view still
     * exists, since the dialogs and two calls can outlast it.
     */
    public void showCancelRideDialog(int bookingId) {
        checkCancelRide((MainActivity) getActivity(), bookingId, () -> {
            if (getActivity() != null && getView() != null)
                getAllBookedRides();
        });
    }

    /**
     * Shared by a row's cancel and the driver sheet's cancel. IsRideCanCancelWithoutCharge
     * decides: a free cancel asks to confirm, sends CancelRide and runs afterCancel; a charged one
     * shows the server's message and opens UseCreditCard in cancel mode, whose confirm sends the
     * cancel with charges and then calls MainActivity's onResume and popUpFragments.
     */
    public static void checkCancelRide(final MainActivity activity, final int bookingId, final Runnable afterCancel) {
        // The method builds its own client and toast from the activity instead of using fragment
        // fields, so it needs no MyRides instance.
        final IApiInterface apiClient = ApiClient.getClient().create(IApiInterface.class);
        final CustomToast toast = new CustomToast(activity);
        UiHelpers.showProgressDialog(activity, "", activity.getString(R.string.rides_progress_check));
        apiClient.isRideCanCancelwithOutCharge("IsRideCanCancelWithoutCharge", bookingId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                UiHelpers.hideProgressDialog();
                // This is static code with no fragment to test, so a finishing activity is the
                // signal to drop the reply.
                if (activity.isFinishing()) return;
                try {
                    ResponseHelper.ResponceBody body = new ResponseHelper(response.body().string()).getResponseObject();
                    // A failed request, or a success with no object, ends with the server's
                    // errorMessage and no dialog.
                    if (!body.isSuccess || body.responseJsonObject == null) {
                        toast.showToast(body.errorMessage);
                    } else if (body.responseJsonObject.getBoolean("IsCancelWithoutCharge")) {
                        UiHelpers.showGenricDialog(activity, "", activity.getString(R.string.rides_cancel_confirm),
                                activity.getString(R.string.rides_yes), activity.getString(R.string.rides_no),
                                (dialog, which) -> cancelRide(activity, apiClient, toast, bookingId, afterCancel), null);
                    } else {
                        // On this charged path afterCancel is never run; the card screen takes
                        // over the rest of the cancel.
                        UiHelpers.showGenricDialog(activity, "", body.message,
                                activity.getString(R.string.rides_yes), activity.getString(R.string.rides_no),
                                (dialog, which) -> activity.replaceWithUseCardFragment(UseCreditCard.newInstance(bookingId, true)), null);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                UiHelpers.hideProgressDialog();
                activity.showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Shows its own progress dialog and runs afterCancel only when the server reports success; a
     * refusal just shows errorMessage.
     */
    private static void cancelRide(final MainActivity activity, IApiInterface apiClient, final CustomToast toast, int bookingId, final Runnable afterCancel) {
        UiHelpers.showProgressDialog(activity, "", activity.getString(R.string.rides_progress_cancel));
        apiClient.cancelRide("CancelRide", bookingId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                UiHelpers.hideProgressDialog();
                if (activity.isFinishing()) return;
                try {
                    ResponseHelper.ResponceBody body = new ResponseHelper(response.body().string()).getResponseObject();
                    // A cancel that succeeds but whose reply cannot be read (IOException) skips
                    // both the toast and afterCancel.
                    if (body.isSuccess) {
                        toast.showToast(body.message);
                        afterCancel.run();
                    } else {
                        toast.showToast(body.errorMessage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                UiHelpers.hideProgressDialog();
                activity.showNoConnectivityDialog(t.toString());
            }
        });
    }

    /**
     * Nothing is sent until the passenger confirms; the null listener makes "no" just close the
     * dialog.
     */
    public void showDeleteRideDialog(final int bookingId) {
        UiHelpers.showGenricDialog(getContext(), "", getString(R.string.rides_delete_confirm),
                getString(R.string.rides_yes), getString(R.string.rides_no),
                (dialog, which) -> deleteRide(bookingId), null);
    }

    /**
     * On success, removes only the local row instead of fetching again, so the other rows keep
     * their positions and the removal animates.
     */
    private void deleteRide(final int bookingId) {
        UiHelpers.showProgressDialog(getContext(), "", getString(R.string.rides_progress_delete));
        mApiClient.deleteRide("DeleteRide", bookingId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                UiHelpers.hideProgressDialog();
                // The same attached check as the fetch, because the row list and adapter belong to
                // the current view.
                if (getActivity() == null || getView() == null) return;
                try {
                    ResponseHelper.ResponceBody body = new ResponseHelper(response.body().string()).getResponseObject();
                    if (body.isSuccess) {
                        ctoast.showToast(body.message);
                        // The first row whose id matches is removed, and the loop stops at once,
                        // so the index given to notifyItemRemoved is still valid. If no row
                        // matches, the list is left as it was.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getBookingId() == bookingId) {
                                list.remove(i);
                                myRidesAdapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                    } else {
                        ctoast.showToast(body.errorMessage);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                UiHelpers.hideProgressDialog();
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }
}
