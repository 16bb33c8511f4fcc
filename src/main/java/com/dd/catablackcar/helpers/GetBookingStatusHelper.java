/*
 * Fetches the signed-in passenger's current booking status and reports it to the context when that
 * context implements IAfterStatus. getStatus returns at once when there is no passenger. Otherwise
 * it can show a progress dialog and then queue the request. The body is unwrapped by
 * ResponseHelper, and a successful payload is mapped with Gson to a BookingStatusModel. Failure
 * paths hide the dialog and pass a message to afterGetStatusFailed.
 */
package com.dd.catablackcar.helpers;

import android.content.Context;

import com.dd.catablackcar.R;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.listeners.IAfterStatus;
import com.dd.catablackcar.models.BookingStatusModel;
import com.dd.catablackcar.network.IApiInterface;
import com.dd.catablackcar.network.ResponseHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetBookingStatusHelper {

    private IApiInterface mClient;
    private IAfterStatus mListener;
    private Context mCtx;

    public GetBookingStatusHelper(IApiInterface call, Context context) {

        this.mClient = call;
        this.mCtx = context;
        // When the context does not implement IAfterStatus, mListener stays null and every
        // listener call below is skipped.
        if (context instanceof IAfterStatus)
            this.mListener = (IAfterStatus) context;
    }


    public void getStatus(boolean showprogress) {

        // Returns before any dialog is shown or any request is made, so no callback follows.
        if (AppController.getPassenger() == null) return;
        int Pid = AppController.getPassenger().getPassengerId();
        Call<ResponseBody> call = mClient.getPassengerBookingStatus("GetPassengerCurrentBooking", Pid);

        if (showprogress)
            UiHelpers.showProgressDialog(mCtx, "", mCtx.getString(R.string.status_fetch_Ride));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-success response is reported as a failure, as an unreadable body is.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    // Only HTTP 200 is parsed. Any other success code ends without a callback.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        ResponseHelper helper = new ResponseHelper(response.body().string());
                        ResponseHelper.ResponceBody responseObject = helper.getResponseObject();
                        if (responseObject.isSuccess && responseObject.responseJsonObject!=null) {
                            Gson gson = new Gson();
                            BookingStatusModel model = gson.fromJson(responseObject.responseJsonObject.toString(), BookingStatusModel.class);
                            if (mListener != null)
                            {
                                boolean isRideNow=model.isRideNow();
                                // The model is passed on when it is a ride-now booking or its
                                // status is not Accepted. A scheduled booking in Accepted state is
                                // not delivered from here.
                                if(isRideNow||model.getBookingStatusId()!= Common.BookingStateType.Accepted.getValue())
                                {
                                    mListener.afterGetStatus(model);
                                    UiHelpers.hideProgressDialog();
                                }

                            }

                        }else {
                            // This covers both a failure declared by the server and a success
                            // without a JSON payload. The server's message is forwarded.
                            UiHelpers.hideProgressDialog();
                            if (mListener != null) {
                                mListener.afterGetStatusFailed(responseObject.message);
                            }
                        }


                    }

                } catch (IOException  e) {
                    // Both a non-success status and an unreadable body reach the listener as the
                    // fixed text "Error Parsing".
                    e.printStackTrace();
                    UiHelpers.hideProgressDialog();
                    if (mListener != null) {
                        mListener.afterGetStatusFailed("Error Parsing");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is reported using the throwable's text.
                UiHelpers.hideProgressDialog();
                if (mListener != null) {
                    mListener.afterGetStatusFailed(t.toString());
                }
            }
        });


    }
}
