/*
 * Shows the driver allotted to a booking, which arrives as a serialized BookingStatusModel:
 * newInstance puts it in the arguments, onCreate reads it back, and onViewCreated fills the labels
 * and the photo from it. The ETA label gets the arrived text when the booking status is
 * DriverOnLocation; otherwise it is filled later from the GetDriverPreviewDetails reply. Call
 * dials the stored phone number. Cancel hands the booking id to MyRides.checkCancelRide, with
 * MainActivity.getStatus as the follow-up.
 */
package com.dd.catablackcar.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.models.BookingStatusModel;
import com.dd.catablackcar.models.DriverModel;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.dd.catablackcar.network.ResponseHelper;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver sheet, shown in the bottom sheet container while a driver is allotted: the driver's
 * name, photo, car, licence plate, phone and ETA, with call and cancel actions.
 */
public class DriverOnLocation extends Fragment implements View.OnClickListener {

    /**
     * The same key is used when newInstance writes the model and when onCreate reads it.
     */
    private static final String KEY_BOOKING_STATUS = "key_booking_status";
    private BookingStatusModel mBookingStatusModel;
    private TextView tvEta;

    public static DriverOnLocation newInstance(BookingStatusModel bookingStatusModel) {
        DriverOnLocation fragment = new DriverOnLocation();
        Bundle args = new Bundle();
        // Kept in the arguments as a Serializable, so the model is still there when the fragment
        // is recreated from them.
        args.putSerializable(KEY_BOOKING_STATUS, bookingStatusModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so the model is set before onViewCreated uses it.
        mBookingStatusModel = (BookingStatusModel) getArguments().getSerializable(KEY_BOOKING_STATUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_on_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.dol_driver_name)).setText(mBookingStatusModel.getDriver());
        ((TextView) view.findViewById(R.id.dol_car)).setText(mBookingStatusModel.getVehicleType());
        ((TextView) view.findViewById(R.id.dol_licence)).setText(mBookingStatusModel.getVehilceLicense());
        ((TextView) view.findViewById(R.id.dol_phone)).setText(mBookingStatusModel.getCompleteNumber());
        // Kept as a field because the ETA callback writes to it after the view has been built.
        tvEta = view.findViewById(R.id.dol_eta);
        view.findViewById(R.id.dol_call).setOnClickListener(this);
        view.findViewById(R.id.dol_cancel).setOnClickListener(this);

        // The photo is loaded only when a path is present; otherwise the layout's own image stays,
        // and the placeholder shows while loading.
        if (!TextUtils.isEmpty(mBookingStatusModel.getDriverPhotoPath())) {
            Picasso.with(getContext())
                    .load(Common.getDisplayPath(mBookingStatusModel.getDriverPhotoPath()))
                    .placeholder(R.drawable.driver_placeholder)
                    .into((ImageView) view.findViewById(R.id.dol_driver_photo));
        }

        // A driver on location has arrived, so no ETA is asked for.
        if (mBookingStatusModel.getBookingStatusId() == Common.BookingStateType.DriverOnLocation.getValue()) {
            tvEta.setText(R.string.driver_Arrived);
        } else {
            getDriverEta();
        }
    }

    /**
     * GetDriverPreviewDetails answers with the allotted driver in Response; its Time is the ETA in
     * whole minutes.
     */
    private void getDriverEta() {
        IApiInterface apiInterface = ApiClient.getClient().create(IApiInterface.class);
        // Each call builds a new API interface; the request is keyed by the booking id alone.
        apiInterface.getDriverPreviewDetails("GetDriverPreviewDetails", mBookingStatusModel.getBookingId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply can arrive after the fragment is detached or its view destroyed; the
                // result is then dropped rather than written to a view that is gone.
                if (getActivity() == null || getView() == null) return;
                try {
                    ResponseHelper.ResponceBody body = new ResponseHelper(response.body().string()).getResponseObject();
                    if (body.isSuccess && body.responseJsonObject != null) {
                        // Gson maps the Response object onto DriverModel; time becomes a string
                        // for formatDriverTime, so 7 is passed as "7".
                        DriverModel driver = new Gson().fromJson(body.responseJsonObject.toString(), DriverModel.class);
                        tvEta.setText(UiHelpers.formatDriverTime(String.valueOf(driver.time)));
                    }
                } catch (IOException e) {
                    // A body that cannot be read leaves the ETA label as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The sheet keeps an empty ETA; the status refresh builds a new sheet.
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dol_call:
                // Dials the same number that is shown in dol_phone.
                Helpers.phoneIntent(getContext(), mBookingStatusModel.getCompleteNumber());
                break;
            case R.id.dol_cancel:
                // After a free cancel the status is asked again; a charged cancel goes through
                // UseCreditCard, which calls MainActivity's onResume.
                final MainActivity activity = (MainActivity) getActivity();
                // The host is cast to MainActivity, so the fragment must be attached to it when
                // cancel is tapped.
                MyRides.checkCancelRide(activity, mBookingStatusModel.getBookingId(), activity::getStatus);
                break;
        }
    }
}
