/*
 * Lists the backend and map endpoints that Retrofit turns into Call objects. Most backend requests
 * go to servicehandler.ashx. There, the action value passed by the caller picks the operation, and
 * the other parameters carry its data: in the query string for GET, or in a form-encoded body for
 * POST. Relative paths resolve against the base URL of the Retrofit that created the proxy, so
 * backend methods need the backend client and directions/json needs the maps client. Most methods
 * return the raw ResponseBody, which the caller must parse and close.
 */
package com.dd.catablackcar.network;

import com.dd.catablackcar.models.LocationModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Provide all interface functionality of logic for network communication
 */

public interface IApiInterface {

    /**
     * The action value is not fixed here; each caller passes the one that names the operation.
     * Retrofit URL-encodes every query value, so a promo code containing spaces or symbols is
     * still sent intact.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> checkPromoCodeEligibilty(@Query("action") String action, @Query("passengerId") int passengerId, @Query("promoCode") String promoCode);

    /**
     * Sends only the action, so the request is servicehandler.ashx?action= followed by the value.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> getAirlineSuggestions(@Query("action") String action);

    @GET("servicehandler.ashx")
    Call<ResponseBody> getFaqs(@Query("action") String action);

    @GET("servicehandler.ashx")
    Call<ResponseBody> getAdditionalFeatures(@Query("action") String action);

    /**
     * Sends the booking, payment profile and customer profile ids together in the query string. A
     * null stripeCustomerProfileId is left out of the URL, because Retrofit skips null query
     * values.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> cancelRideWithCharges(@Query("action") String action, @Query("bookingid") int bookingid, @Query("paymentProfileId") int paymentProfileId, @Query("stripeCustomerProfileId") String stripeCustomerProfileId);

    /**
     * Uses the lower-case key bookingid, as several booking calls here do, while updateARide and
     * rateDriver use bookingId. Keep each spelling as written, because the key is sent exactly as
     * it appears.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> isRideCanCancelwithOutCharge(@Query("action") String action, @Query("bookingid") int bookingid);

    /**
     * A primitive int is always sent, so an id that was never set goes out as passengerId=0.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> getProfileInfo(@Query("action") String action, @Query("passengerId") int passengerId);

    @GET("servicehandler.ashx")
    Call<ResponseBody> isRideCanEdit(@Query("action") String action, @Query("bookingid") int bookingid);

    @GET("servicehandler.ashx")
    Call<ResponseBody> getDrivers(@Query("action") String action, @Query("vehicleTypeId") int vehicleTypeId);

    /**
     * Every booking field goes in the query string, so long comments or hourly data make the URL
     * longer. The Java parameter names differ from the keys, for example flightNo is sent as
     * flight and needMeetingGreet as meetInGreet. Primitive booleans are always sent as true or
     * false. The boxed isArrival is left out entirely when it is null.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> bookARide(@Query("action") String action, @Query("NumberOfPassenger") int noOfPassengers, @Query("fromLocationName") String fromLocationName,
                                 @Query("fromLocationAddress") String fromLocationAddress, @Query("fromLocationLatitude") double fromLocationLatitude,
                                 @Query("fromLocationLongitude") double fromLocationLongitude, @Query("toLocationName") String toLocationName,
                                 @Query("toLocationAddress") String toLocationAddress, @Query("toLocationLatitude") double toLocationLatitude,
                                 @Query("toLocationLongitude") double toLocationLongitude, @Query("pickupDate") String pickupDate,
                                 @Query("vehicleTypeId") int vehicleTypeId, @Query("airlineId") int airlineId, @Query("flight") String flightNo, @Query("meetInGreet") boolean needMeetingGreet,
                                 @Query("pickupSign") String pickUpSign, @Query("comments") String comments, @Query("carSeats") int carSeats,
                                 @Query("passengerId") int passengerId, @Query("passengerFirstName") String passengerFirstName, @Query("passengerLastName") String passengerLastName,
                                 @Query("passengerEmail") String passengerEmail, @Query("passengerPhone") String passengerPhone, @Query("contactPersonFirstName") String contactFirstName,
                                 @Query("contactPersonLastName") String contactLastName, @Query("contactPersonEmail") String contactEmail,
                                 @Query("contactPersonPhone") String contactPersonPhone, @Query("paymentProfileId") int paymentProfileId, @Query("noOfHours") int noOfHours, @Query("IsAirportSelected") boolean isAirportSelected, @Query("bookingTypeId") int bookingTypeId,
                                 @Query("HourlyBookingData") String hourlyBookingData, @Query("bookingDate") String bookingDate, @Query("carSeatType1") String carSeatType1,@Query("carSeatType2") String carSeatType2,@Query("promoCode") String promoCode,@Query("goldenMembershipDiscount") double goldenMembershipDiscount,
                                 @Query("needVehicleIn") String needVehicleIn, @Query("RoundBack") boolean isRoundBack,
                                 @Query("ReturnDateTime") String returnDateTime, @Query("IsRideNow") boolean isRideNow,@Query("IsArrival") Boolean isArrival,
                                 @Query("GateNo") String gate_no,@Query("IsBodyGuardSelected") boolean isBodyguardSelected);


    /**
     * A form-encoded POST, so the action and vehicle type id go in the request body rather than
     * the URL.
     */
    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> getAdditionalServiceByVehicle(@Field("action") String action, @Field("vehicleTypeId") int vehicleTypeId);

    /**
     * Latitude and longitude are sent as text, converted the way Java converts a double to a
     * string.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> getNearByVehicle(@Query("action") String action, @Query("vehicleTypeId") int vehicleTypeId, @Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("servicehandler.ashx")
    Call<ResponseBody> getBookingDetails(@Query("action") String action, @Query("bookingid") int bookingId);

    /**
     * Matches bookARide, with a bookingId key added and without RoundBack and ReturnDateTime.
     * Changes to booking fields usually need to be made in both methods.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> updateARide(@Query("action") String action, @Query("bookingId") int bookingId, @Query("NumberOfPassenger") int noOfPassengers, @Query("fromLocationName") String fromLocationName,
                                             @Query("fromLocationAddress") String fromLocationAddress, @Query("fromLocationLatitude") double fromLocationLatitude,
                                             @Query("fromLocationLongitude") double fromLocationLongitude, @Query("toLocationName") String toLocationName,
                                             @Query("toLocationAddress") String toLocationAddress, @Query("toLocationLatitude") double toLocationLatitude,
                                             @Query("toLocationLongitude") double toLocationLongitude, @Query("pickupDate") String pickupDate,
                                             @Query("vehicleTypeId") int vehicleTypeId, @Query("airlineId") int airlineId, @Query("flight") String flightNo, @Query("meetInGreet") boolean needMeetingGreet,
                                             @Query("pickupSign") String pickUpSign, @Query("comments") String comments, @Query("carSeats") int carSeats,
                                             @Query("passengerId") int passengerId, @Query("passengerFirstName") String passengerFirstName, @Query("passengerLastName") String passengerLastName,
                                             @Query("passengerEmail") String passengerEmail, @Query("passengerPhone") String passengerPhone, @Query("contactPersonFirstName") String contactFirstName,
                                             @Query("contactPersonLastName") String contactLastName, @Query("contactPersonEmail") String contactEmail,
                                             @Query("contactPersonPhone") String contactPersonPhone, @Query("paymentProfileId") int paymentProfileId, @Query("noOfHours") int noOfHours, @Query("IsAirportSelected") boolean isAirportSelected, @Query("bookingTypeId") int bookingTypeId,
                                             @Query("HourlyBookingData") String hourlyBookingData, @Query("bookingDate") String bookingDate,@Query("carSeatType1") String carSeatType1,@Query("carSeatType2") String carSeatType2,@Query("promoCode") String promoCode,@Query("goldenMembershipDiscount") double goldenMembershipDiscount,
                                             @Query("needVehicleIn") String needVehicleIn, @Query("IsRideNow") boolean isRideNow,@Query("IsArrival") Boolean isArrival,
                                             @Query("GateNo") String gate_no,@Query("IsBodyGuardSelected") boolean isBodyguardSelected);

    @GET("servicehandler.ashx")
    Call<ResponseBody> getAllBookedRides(@Query("action") String action, @Query("passengerId") int passengerId);

    /**
     * Sends the email, country code and number together. The Java parameter phoneNumber is sent
     * under the key contactNumber.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> resendOtp(@Query("action") String action, @Query("email") String email, @Query("countryCode") String countryCode, @Query("contactNumber") String phoneNumber);

    /**
     * The key here is PassengerId with a capital P, unlike the other passenger calls.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> getPassengerBookingStatus(@Query("action") String action, @Query("PassengerId") int passengerId);

    @GET("servicehandler.ashx")
    Call<ResponseBody> cancelRide(@Query("action") String action, @Query("bookingid") int bookingId);

    /**
     * The email and the one-time code are both sent in the query string.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> verifyOtp(@Query("action") String action, @Query("email") String email, @Query("otp") String otp);

    @GET("servicehandler.ashx")
    Call<ResponseBody> forgotPassowrd(@Query("action") String action, @Query("email") String email);

    /**
     * A form-encoded POST, so the credentials travel in the request body. A null device token for
     * either platform is left out of the body, because Retrofit skips null field values.
     */
    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> getUserLoginInfo(@Field("action") String action, @Field("email") String email, @Field("password") String password,
                                        @Field("deviceToken") String deviceToken, @Field("deviceTokenIphone") String deviceTokenForIphone);

    /**
     * The main details and the optional extra contact go as separate form fields.
     * isAccountForSomeoneElse is sent as true or false, and the coordinates are sent as double
     * text.
     */
    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> registerPassenger(@Field("action") String action, @Field("firstName") String firstName, @Field("lastName") String lastName,
                                         @Field("email") String email, @Field("password") String password, @Field("contactNumber") String phoneNumber,
                                         @Field("additionalContactFirstName") String aFirstName, @Field("additionalContactLastName") String aLastName,
                                         @Field("additionalContactEmail") String aEmail, @Field("additionalContactNumber") String aPhoneNumber,
                                         @Field("deviceToken") String deviceToken, @Field("deviceTokenIphone") String deviceTokenForIphone,
                                         @Field("latitude") double latitude, @Field("longitude") double longitude,
                                         @Field("isAccountForSomeoneElse") boolean isAccountForSomeoneElse,
                                         @Field("countryCode") String countryCode);

    /**
     * Unlike updateProfile, this sends the contact person's details in the query string of a GET.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> additionalContactInformation(@Query("action") String action, @Query("passengerId") int passengerId,
                                                    @Query("contactPersonFirstName") String contactPersonFirstName, @Query("contactPersonLastName") String contactPersonLastName,
                                                    @Query("contactPersonEmail") String contactPersonEmail, @Query("contactPersonPhone") String contactPersonPhone);

    /**
     * All card and billing fields go in the form body. The format of expirationDate is whatever
     * the caller passes.
     */
    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> addCreditCard(@Field("action") String action, @Field("firstName") String firstName, @Field("lastName") String lastName,
                                     @Field("cardType") String cardType, @Field("cardNumber") String cardNumber, @Field("cvv") String cvv,
                                     @Field("zipCode") String zipCode, @Field("passengerId") int passengerId, @Field("expirationDate") String expirationDate,
                                     @Field("billingAddress") String billingAddress, @Field("billingCity") String billingCity,
                                     @Field("billingState") String billingState, @Field("billingCountry") String billingCountry);

    @GET("servicehandler.ashx")
    Call<ResponseBody> getTotalRefrelCount(@Query("action") String action, @Query("passengerId") int passengerId);

    @GET("servicehandler.ashx")
    Call<ResponseBody> deleteRide(@Query("action") String action, @Query("bookingid") int bookingId);

    /**
     * Sends the email to refer together with the senderId in the query string.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> referThisEmail(@Query("action") String action, @Query("email") String email, @Query("senderId") int senderId);

    @GET("servicehandler.ashx")
    Call<ResponseBody> getCreditCardInfo(@Query("action") String action, @Query("passengerId") int passengerId);

    /**
     * utcTime is sent under the key datetime, and its format is set by the caller.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> getDriverPostions(@Query("action") String action, @Query("bookingid") int bookingId, @Query("datetime") String utcTime);

    /**
     * Sends only the action and a coordinate pair; no vehicle type is given.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> getAllNearbyVehicleTypes(@Query("action") String action, @Query("latitude") double latitude, @Query("longitude") double longitude);

    /**
     * Uses the same location and pickup keys as bookARide, but sends no passenger or payment
     * fields.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> getFareEstimations(@Query("action") String action, @Query("vehicleTypeId") int vehicleTypeId, @Query("noOfHours") int noOfHours,
                                          @Query("bookingTypeId") int bookingTypeId,
                                          @Query("pickupDate") String pickupDate,
                                          @Query("fromLocationName") String fromLocationName,
                                          @Query("fromLocationAddress") String fromLocationAddress, @Query("fromLocationLatitude") double fromLocationLatitude,
                                          @Query("fromLocationLongitude") double fromLocationLongitude, @Query("toLocationName") String toLocationName,
                                          @Query("toLocationAddress") String toLocationAddress, @Query("toLocationLatitude") double toLocationLatitude,
                                          @Query("toLocationLongitude") double toLocationLongitude);


    /**
     * Only the action field is sent, in the form body.
     */
    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> getVehicleType(@Field("action") String action);

    /**
     * Resolved against the maps base URL, this gives maps/api/directions/json. Origin and
     * destination are strings formatted by the caller, the API key is sent as the key query value,
     * and the three booleans are sent as true or false.
     */
    @GET("directions/json")
    Call<ResponseBody> getMapsPoints(@Query("origin") String fromLatLng, @Query("destination") String toLatLg,
                                     @Query("key") String mapApiKey, @Query("sensor") boolean sensor, @Query("optimizeWaypoints") boolean optimizeWaypoint,
                                     @Query("alternatives") boolean alternatives);


    //This is for getting driver complete profile information
    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> getDriverProfile(@Field("action") String action, @Field("driverId") int driverId);


    /**
     * Both the old and the new password go in the form body along with the passenger id.
     */
    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> changePassword(@Field("action") String action, @Field("oldPassword") String oldPassword,
                                      @Field("newPassword") String newPassword, @Field("passengerId") int passengerId);

    //updateProfile
    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> updateProfile(@Field("action") String action, @Field("passengerId") int passengerId, @Field("firstName") String firstName,
                                     @Field("lastName") String lastName, @Field("email") String email, @Field("contactNumber") String contactNumber,
                                     @Field("countryCode") String country_code, @Field("contactPersonFirstName") String contactPersonFirstName,
                                     @Field("contactPersonLastName") String contactPersonLastName, @Field("contactPersonEmail") String contactPersonEmail,
                                     @Field("contactPersonPhone") String contactPersonPhone,
                                     @Field("profilePhoto") String imagePathString);

    /**
     * Sends the action and passenger id in the query string.
     */
    @GET("servicehandler.ashx")
    Call<ResponseBody> checkGoldMemberShipEligibily(@Query("action") String action,@Query("passengerId") int passengerId);

    /**
     * Unlike the others, this returns a LocationModel, which the Gson converter installed in both
     * clients builds from the JSON. The relative GetPositions path is resolved against the base
     * URL of whichever Retrofit made the proxy.
     */
    @GET("GetPositions")
    Call<LocationModel> getLocationCoordinates(@Query("rideId") int rideId, @Query("lastPositionId") int lastLocationId);


    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> getDriverPreviewDetails(@Field("action") String action,@Field("bookingid") int bookingId);

    /**
     * The rating is a float sent as text, so 4.5f goes out as 4.5. The comments are sent in the
     * form body.
     */
    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> rateDriver(@Field("action") String action, @Field("bookingId") int bookingId, @Field("driverId") int driverId,
                                      @Field("passengerId") int passengerId, @Field("rating") float rating,
                                      @Field("comments") String comments);

    /**
     * Sends the action and the lower-case bookingid key in the form body.
     */
    @FormUrlEncoded
    @POST("servicehandler.ashx")
    Call<ResponseBody> updateFeedBackBit(@Field("action") String action, @Field("bookingid") int bookingid);

    @GET
    Call<ResponseBody> directionApi(@Url String url);
}
