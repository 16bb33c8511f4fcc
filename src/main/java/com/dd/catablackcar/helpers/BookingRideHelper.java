/*
 * Builds the Retrofit call that creates or updates a ride booking on the server.
 * getBookingCallResponce picks one of six builders from a case code and the booking's edit flag.
 * Each builder reads the Booking and Passenger captured by the constructor and passes their fields
 * positionally to IApiInterface.bookARide or updateARide. Hourly builders send empty drop-off
 * fields and carry the destination and optional stop in a JSON array from getHourlyDataJson. The
 * returned call is not executed here; the caller enqueues or executes it.
 */
package com.dd.catablackcar.helpers;

import android.content.Context;

import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.models.Passenger;
import com.dd.catablackcar.network.IApiInterface;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class BookingRideHelper {

    /**
     * Service name sent with new bookings; edits send "UpdateBooking" instead.
     */
    private static final String SERVICE_NAME = "CreateBooking";
    private Passenger mPassenger;
    private Booking mBooking;
    /**
     * API whose bookARide and updateARide methods build the calls; nothing in this class executes
     * them.
     */
    private IApiInterface mApiClient;

    /**
     * Reads the current Booking and Passenger once, so builders see later changes to those same
     * objects but not an object returned by a later getBooking or getPassenger call. The Context
     * argument is not kept.
     */
    public BookingRideHelper(IApiInterface apiInterface, Context ctx) {
        mApiClient = apiInterface;
        mBooking = Booking.getBooking();
        mPassenger = AppController.getPassenger();
    }

    /**
     * get response for booking ride
     *
     * @param bookingCase the case of booking
     * @return response
     */
    public Call<ResponseBody> getBookingCallResponce(int bookingCase) {
        // Case codes pair with builders as 3221 ride-now transfer, 3222 ride-now hourly, 3223
        // ride-later transfer and 3224 ride-later hourly. In edit mode both transfer codes share
        // the transfer update builder and both hourly codes share the hourly update builder, so an
        // edit never reaches a create call. Example: code 3222 with isEditBooking false gives
        // getRideNowHourlyBooking.
        switch (bookingCase) {
            case 3221:
                return mBooking.isEditBooking() ? getRideLaterTransferUpdateBooking() : getRideNowTransferBooking();

            case 3222:
                return mBooking.isEditBooking() ? getRideLaterHourlyUpdateBooking() : getRideNowHourlyBooking();

            case 3223:
                return mBooking.isEditBooking() ? getRideLaterTransferUpdateBooking() : getRideLaterTransferBooking();

            case 3224:
                return mBooking.isEditBooking() ? getRideLaterHourlyUpdateBooking() : getRideLaterHourlyBooking();
        }
        // Any other code yields null, so callers must check the result before enqueueing it.
        return null;
    }


    /**
     * Ride now Transfer call
     *
     * @return responce
     */
    private Call<ResponseBody> getRideNowTransferBooking() {
        // Transfer create for ride now: sends the drop-off location, the time chosen by
        // getPickUpTime, 0 as the car seat count with empty car-seat types, empty hourly data, and
        // the arrival flag and gate number.
        return mApiClient.bookARide(SERVICE_NAME, mBooking.getNoOfPassengers(), mBooking.getFromLocation().getName(), mBooking.getFromLocation().getAddress(), mBooking.getFromLocation().getLatitude(), mBooking.getFromLocation().getLongitude(),
                mBooking.getToLocation().getName(), mBooking.getToLocation().getAddress(), mBooking.getToLocation().getLatitude(), mBooking.getToLocation().getLongitude(), getPickUpTime(),
                mBooking.getCurrentCar().getVehicleTypeId(), mBooking.getOptionalItemModel().getAirlineId(), mBooking.getOptionalItemModel().getFlight(), mBooking.getOptionalItemModel().isMeetNGreet(),
                mBooking.getOptionalItemModel().getPickUpSign(), mBooking.getOptionalItemModel().getComments(), 0, mPassenger.getPassengerId(), mBooking.getFirstName(), mBooking.getLastName(), mPassenger.getEmail(),
                mBooking.getPassengerNumber(), mPassenger.getAdditionalPersonFirstName(), mPassenger.getAdditionalPersonLastName(), mPassenger.getAdditionalPersonEmail(), mPassenger.getAdditionalPersonPhone(true),
                mPassenger.getPaymentProfileID(), mBooking.getNoOfHours(), mBooking.getOptionalItemModel().isAirport(), mBooking.getBookingTypeId(), "", mBooking.getBookingDate(), "", "", mBooking.getOptionalItemModel().getPromoCodeUsed(),
                mBooking.getGoldMembershipDiscount(), "", false, "", mBooking.getIsRideNow(), mBooking.getOptionalItemModel().isArrival(), mBooking.getOptionalItemModel().getGateNo(), mBooking.getOptionalItemModel().isBodyguard());
    }

    /**
     * Ride now Hourly call
     *
     * @return responce
     */
    private Call<ResponseBody> getRideNowHourlyBooking() {
        // Hourly create for ride now: the drop-off name, address and coordinates go as empty
        // strings and 0.0, the pickup date is sent unchanged, and the drop-off point travels
        // inside the hourly JSON instead.
        return mApiClient.bookARide(SERVICE_NAME, mBooking.getNoOfPassengers(), mBooking.getFromLocation().getName(), mBooking.getFromLocation().getAddress(), mBooking.getFromLocation().getLatitude(), mBooking.getFromLocation().getLongitude(),
                "", "", 0.0, 0.0, mBooking.getPickUpDate(), mBooking.getCurrentCar().getVehicleTypeId(), mBooking.getOptionalItemModel().getAirlineId(), mBooking.getOptionalItemModel().getFlight(), mBooking.getOptionalItemModel().isMeetNGreet(),
                mBooking.getOptionalItemModel().getPickUpSign(), mBooking.getOptionalItemModel().getComments(), 0, mPassenger.getPassengerId(), mBooking.getFirstName(), mBooking.getLastName(), mPassenger.getEmail(),
                mBooking.getPassengerNumber(), mPassenger.getAdditionalPersonFirstName(), mPassenger.getAdditionalPersonLastName(), mPassenger.getAdditionalPersonEmail(), mPassenger.getAdditionalPersonPhone(true),
                mPassenger.getPaymentProfileID(), mBooking.getNoOfHours(), mBooking.getOptionalItemModel().isAirport(), mBooking.getBookingTypeId(), getHourlyDataJson(), mBooking.getBookingDate(), "", "", mBooking.getOptionalItemModel().getPromoCodeUsed(),
                mBooking.getGoldMembershipDiscount(), "", false, "", mBooking.getIsRideNow(), mBooking.getOptionalItemModel().isArrival(), mBooking.getOptionalItemModel().getGateNo(), mBooking.getOptionalItemModel().isBodyguard());
    }

    /**
     * Ride later Transfer call
     *
     * @return responce
     */
    private Call<ResponseBody> getRideLaterTransferBooking() {
        // Differs from the ride-now transfer call by sending the car seat count and both car-seat
        // types, and null for the arrival flag and gate number.
        return mApiClient.bookARide(SERVICE_NAME, mBooking.getNoOfPassengers(), mBooking.getFromLocation().getName(), mBooking.getFromLocation().getAddress(), mBooking.getFromLocation().getLatitude(), mBooking.getFromLocation().getLongitude(),
                mBooking.getToLocation().getName(), mBooking.getToLocation().getAddress(), mBooking.getToLocation().getLatitude(), mBooking.getToLocation().getLongitude(), getPickUpTime(),
                mBooking.getCurrentCar().getVehicleTypeId(), mBooking.getOptionalItemModel().getAirlineId(), mBooking.getOptionalItemModel().getFlight(), mBooking.getOptionalItemModel().isMeetNGreet(),
                mBooking.getOptionalItemModel().getPickUpSign(), mBooking.getOptionalItemModel().getComments(), mBooking.getOptionalItemModel().getCarSeat(), mPassenger.getPassengerId(), mBooking.getFirstName(), mBooking.getLastName(), mPassenger.getEmail(),
                mBooking.getPassengerNumber(), mPassenger.getAdditionalPersonFirstName(), mPassenger.getAdditionalPersonLastName(), mPassenger.getAdditionalPersonEmail(), mPassenger.getAdditionalPersonPhone(true),
                mPassenger.getPaymentProfileID(), mBooking.getNoOfHours(), mBooking.getOptionalItemModel().isAirport(), mBooking.getBookingTypeId(), "", mBooking.getBookingDate(), mBooking.getOptionalItemModel().getCarSeatType1(),
                mBooking.getOptionalItemModel().getCarSeatType2(), mBooking.getOptionalItemModel().getPromoCodeUsed(), mBooking.getGoldMembershipDiscount(), "", false, "", mBooking.getIsRideNow(), null, null, mBooking.getOptionalItemModel().isBodyguard());
    }

    /**
     * Ride later Hourly call
     *
     * @return responce
     */
    private Call<ResponseBody> getRideLaterHourlyBooking() {
        // Uses the same empty drop-off fields and hourly JSON as the ride-now hourly call, plus
        // the car seat data, and sends null for the arrival flag and gate number.
        return mApiClient.bookARide(SERVICE_NAME, mBooking.getNoOfPassengers(), mBooking.getFromLocation().getName(), mBooking.getFromLocation().getAddress(), mBooking.getFromLocation().getLatitude(), mBooking.getFromLocation().getLongitude(),
                "", "", 0.0, 0.0, mBooking.getPickUpDate(), mBooking.getCurrentCar().getVehicleTypeId(), mBooking.getOptionalItemModel().getAirlineId(), mBooking.getOptionalItemModel().getFlight(), mBooking.getOptionalItemModel().isMeetNGreet(),
                mBooking.getOptionalItemModel().getPickUpSign(), mBooking.getOptionalItemModel().getComments(), mBooking.getOptionalItemModel().getCarSeat(), mPassenger.getPassengerId(), mBooking.getFirstName(), mBooking.getLastName(), mPassenger.getEmail(),
                mBooking.getPassengerNumber(), mPassenger.getAdditionalPersonFirstName(), mPassenger.getAdditionalPersonLastName(), mPassenger.getAdditionalPersonEmail(), mPassenger.getAdditionalPersonPhone(true),
                mPassenger.getPaymentProfileID(), mBooking.getNoOfHours(), mBooking.getOptionalItemModel().isAirport(), mBooking.getBookingTypeId(), getHourlyDataJson(), mBooking.getBookingDate(), mBooking.getOptionalItemModel().getCarSeatType1(),
                mBooking.getOptionalItemModel().getCarSeatType2(), mBooking.getOptionalItemModel().getPromoCodeUsed(), mBooking.getGoldMembershipDiscount(), "", false, "", mBooking.getIsRideNow(), null, null, mBooking.getOptionalItemModel().isBodyguard());
    }


    /**
     * update an existing ride call
     *
     * @return responce
     */
    private Call<ResponseBody> getRideLaterTransferUpdateBooking() {
        // Edit call for transfers: adds the booking ID and always sends the pickup date, never the
        // return date. It also has no slot for the boolean that the create calls pass as false, so
        // its argument order is not a copy of bookARide's.
        return mApiClient.updateARide("UpdateBooking", mBooking.getBookingID(), mBooking.getNoOfPassengers(), mBooking.getFromLocation().getName(), mBooking.getFromLocation().getAddress(), mBooking.getFromLocation().getLatitude(), mBooking.getFromLocation().getLongitude(),
                mBooking.getToLocation().getName(), mBooking.getToLocation().getAddress(), mBooking.getToLocation().getLatitude(), mBooking.getToLocation().getLongitude(), mBooking.getPickUpDate(),
                mBooking.getCurrentCar().getVehicleTypeId(), mBooking.getOptionalItemModel().getAirlineId(), mBooking.getOptionalItemModel().getFlight(), mBooking.getOptionalItemModel().isMeetNGreet(),
                mBooking.getOptionalItemModel().getPickUpSign(), mBooking.getOptionalItemModel().getComments(), mBooking.getOptionalItemModel().getCarSeat(), mPassenger.getPassengerId(), mBooking.getFirstName(), mBooking.getLastName(), mPassenger.getEmail(),
                mBooking.getPassengerNumber(), mPassenger.getAdditionalPersonFirstName(), mPassenger.getAdditionalPersonLastName(), mPassenger.getAdditionalPersonEmail(), mPassenger.getAdditionalPersonPhone(true),
                mPassenger.getPaymentProfileID(), mBooking.getNoOfHours(), mBooking.getOptionalItemModel().isAirport(), mBooking.getBookingTypeId(), "", mBooking.getBookingDate(), mBooking.getOptionalItemModel().getCarSeatType1(),
                mBooking.getOptionalItemModel().getCarSeatType2(), mBooking.getOptionalItemModel().getPromoCodeUsed(), mBooking.getGoldMembershipDiscount(), "", mBooking.getIsRideNow(), mBooking.getOptionalItemModel().isArrival(), mBooking.getOptionalItemModel().getGateNo(), mBooking.getOptionalItemModel().isBodyguard());
    }

    /**
     * Edit call for hourly bookings: combines the update arguments of the transfer edit with the
     * empty drop-off fields and hourly JSON of the hourly create calls.
     */
    private Call<ResponseBody> getRideLaterHourlyUpdateBooking() {
        return mApiClient.updateARide("UpdateBooking", mBooking.getBookingID(), mBooking.getNoOfPassengers(), mBooking.getFromLocation().getName(), mBooking.getFromLocation().getAddress(), mBooking.getFromLocation().getLatitude(), mBooking.getFromLocation().getLongitude(),
                "", "", 0.0, 0.0, mBooking.getPickUpDate(), mBooking.getCurrentCar().getVehicleTypeId(), mBooking.getOptionalItemModel().getAirlineId(), mBooking.getOptionalItemModel().getFlight(), mBooking.getOptionalItemModel().isMeetNGreet(), mBooking.getOptionalItemModel().getPickUpSign(),
                mBooking.getOptionalItemModel().getComments(), mBooking.getOptionalItemModel().getCarSeat(), mPassenger.getPassengerId(), mBooking.getFirstName(), mBooking.getLastName(), mPassenger.getEmail(),
                mBooking.getPassengerNumber(), mPassenger.getAdditionalPersonFirstName(), mPassenger.getAdditionalPersonLastName(), mPassenger.getAdditionalPersonEmail(), mPassenger.getAdditionalPersonPhone(true),
                mPassenger.getPaymentProfileID(), mBooking.getNoOfHours(), mBooking.getOptionalItemModel().isAirport(), mBooking.getBookingTypeId(), getHourlyDataJson(), mBooking.getBookingDate(), mBooking.getOptionalItemModel().getCarSeatType1(),
                mBooking.getOptionalItemModel().getCarSeatType2(), mBooking.getOptionalItemModel().getPromoCodeUsed(), mBooking.getGoldMembershipDiscount(), "", mBooking.getIsRideNow(), mBooking.getOptionalItemModel().isArrival(), mBooking.getOptionalItemModel().getGateNo(), mBooking.getOptionalItemModel().isBodyguard());
    }


    /**
     * select the pick up time depending on the trip numbers (return trip or not)
     *
     * @return pickup time
     */
    private String getPickUpTime() {
        // Returns the return date only for the second leg of a round trip. Example: a round trip
        // with trip number 2 gives getReturnDate, while trip number 1 or a one-way booking gives
        // getPickUpDate. The trip number comes from a fresh Booking.getBooking() call, not from
        // mBooking.
        return (mBooking.getRoundBack() && Booking.getBooking().getTripNumber() == 2) ? mBooking.getReturnDate() : mBooking.getPickUpDate();
    }

    /**
     * collect all the hourly data, to be added in booking call (ex. end destination, stops, etc)
     *
     * @return array string
     */
    private String getHourlyDataJson() {
        // Order matters: the destination is always element 0, and the second stop, when not null,
        // is element 1; only the stop is null-checked. Example: a booking with no stop gives a
        // one-element array string.
        JSONArray jArr = new JSONArray();
        //get last destination
        jArr.put(getJSONFromLocationM(mBooking.getToLocation()));
        //add stop if found
        if (mBooking.getStop2Location() != null)
            jArr.put(getJSONFromLocationM(mBooking.getStop2Location()));
        return jArr.toString();
    }

    /**
     * parse each location object in to json object
     *
     * @param locationM object
     * @return json object
     */
    private JSONObject getJSONFromLocationM(LocationM locationM) {
        // Produces keys such as
        // {"LocationName":"A","LocationAddress":"B","Latitude":1.5,"Longitude":2.5}. If a put
        // throws, for example on a NaN or infinite coordinate, the stack trace is printed and the
        // object is returned holding only the keys set before the failure.
        JSONObject locJ = new JSONObject();
        try {
            locJ.put("LocationName", locationM.getName());
            locJ.put("LocationAddress", locationM.getAddress());
            locJ.put("Latitude", locationM.getLatitude());
            locJ.put("Longitude", locationM.getLongitude());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locJ;
    }
}
