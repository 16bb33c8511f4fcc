/*
 * Holds one booking as the server reports it: booking and payment status, feedback flags, driver
 * and vehicle details, passenger contact values, pickup and drop-off coordinates and names, rating
 * and intermediate stops. Gson fills the private fields by matching each @SerializedName key
 * exactly and case-sensitively. There are no setters, so these values only arrive through
 * deserialization and are read back through the getters. getCompleteNumber is the one getter that
 * derives a value instead of returning a field. Because the class implements Serializable, Java
 * serialization of an instance also walks the stops list, so it succeeds only if that list's
 * elements are serializable.
 */
package com.dd.catablackcar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookingStatusModel implements Serializable {
    @SerializedName("PaymentStatusId")
    @Expose
    private Integer paymentStatusId;
    @SerializedName("IsFeedBackScreenUsed")
    @Expose
    private Boolean isFeedBackScreenUsed;
    @SerializedName("IsFeedBackRequired")
    @Expose
    private Boolean isFeedBackRequired;
    @SerializedName("DriverId")
    @Expose
    private Integer driverId;

    public Integer getBookingId() {
        return bookingId;
    }

    @SerializedName("BookingId")
    @Expose
    private Integer bookingId;
    @SerializedName("Driver")
    @Expose
    private String driver;
    @SerializedName("PassengerId")
    @Expose
    private Integer passengerId;
    /**
     * Typed as Object, so Gson stores whatever JSON value arrives (a String for text, a Double for
     * numbers, a map for objects, or null) and readers must check the type before casting; the
     * same holds for the next three passenger fields.
     */
    @SerializedName("PassengerFirstName")
    @Expose
    private Object passengerFirstName;
    @SerializedName("PassengerLastName")
    @Expose
    private Object passengerLastName;
    @SerializedName("PassengerEmail")
    @Expose
    private Object passengerEmail;
    @SerializedName("PassengerPhone")
    @Expose
    private Object passengerPhone;
    @SerializedName("BookingStatusId")
    @Expose
    private Integer bookingStatusId;
    @SerializedName("BookingStatus")
    @Expose
    private String bookingStatus;
    @SerializedName("BookingTypeId")
    @Expose
    private Integer bookingTypeId;
    @SerializedName("VehicleTypeId")
    @Expose
    private Integer vehicleTypeId;
    @SerializedName("VehicleType")
    @Expose
    private String vehicleType;
    @SerializedName("DriverPhone")
    @Expose
    private String driverPhone;
    @SerializedName("DriverPhotoPath")
    @Expose
    private String driverPhotoPath;
    @SerializedName("VehiclePhoto")
    @Expose
    private String vehiclePhoto;
    /**
     * The key is spelled exactly as it appears in the JSON; changing the annotation string would
     * leave this field null.
     */
    @SerializedName("VehilceLicense")
    @Expose
    private String vehilceLicense;
    @SerializedName("CountryCode")
    @Expose
    private String countryCode;
    @SerializedName("ToLatitude")
    @Expose
    private Double toLatitude;
    @SerializedName("ToLongitude")
    @Expose
    private Double toLongitude;
    @SerializedName("FromLatitude")
    @Expose
    private Double fromLatitude;
    @SerializedName("FromLongitude")
    @Expose
    private Double fromLongitude;
    /**
     * These four location keys begin in lower case, unlike the other keys, and must keep that
     * casing to match.
     */
    @SerializedName("toLocationName")
    @Expose
    private String toLocationName;
    @SerializedName("toLocationAddress")
    @Expose
    private String toLocationAddress;
    @SerializedName("fromLocationName")
    @Expose
    private String fromLocationName;
    @SerializedName("fromLocationAddress")
    @Expose
    private String fromLocationAddress;
    @SerializedName("Rating")
    @Expose
    private Double rating;

    public boolean isRideNow() {
        return isRideNow;
    }

    /**
     * A primitive, so a response without this key leaves it false, whereas the Boolean feedback
     * flags stay null.
     */
    @SerializedName("isRideNow")
    @Expose
    private boolean isRideNow;
    /**
     * Starts as an empty list, so a response without a Stops key still yields an empty list rather
     * than null.
     */
    @SerializedName("Stops")
    @Expose
    public List<LocationM> stops = new ArrayList<LocationM>();

    public Integer getPassengerId() {
        return passengerId;
    }

    public Integer getDriverId() {
        return driverId;
    }

    public String getDriver() {
        return driver;
    }

    public Object getPassengerFirstName() {
        return passengerFirstName;
    }

    public Object getPassengerLastName() {
        return passengerLastName;
    }

    public Object getPassengerEmail() {
        return passengerEmail;
    }

    public Object getPassengerPhone() {
        return passengerPhone;
    }

    public Integer getBookingStatusId() {
        return bookingStatusId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public Integer getBookingTypeId() {
        return bookingTypeId;
    }

    public Integer getPaymentStatusId() {
        return paymentStatusId;
    }

    /**
     * Returns the boxed value, which is null when the key was absent, so unboxing it into a
     * boolean throws a NullPointerException.
     */
    public Boolean getFeedBackScreenUsed() {
        return isFeedBackScreenUsed;
    }

    public Boolean getIsFeedBackRequired() {
        return isFeedBackRequired;
    }

    public Integer getVehicleTypeId() {
        return vehicleTypeId;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    /**
     * Joins the code and the number with one space, e.g. "+1" and "5551234" give "+1 5551234"; a
     * null part is written as the text "null".
     */
    public String getCompleteNumber() {
        return countryCode + " " + driverPhone;
    }

    public String getDriverPhotoPath() {
        return driverPhotoPath;
    }

    public String getVehiclePhoto() {
        return vehiclePhoto;
    }

    public String getVehilceLicense() {
        return vehilceLicense;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Double getToLatitude() {
        return toLatitude;
    }

    public Double getToLongitude() {
        return toLongitude;
    }

    public Double getFromLatitude() {
        return fromLatitude;
    }

    public Double getFromLongitude() {
        return fromLongitude;
    }

    public String getToLocationName() {
        return toLocationName;
    }

    public String getToLocationAddress() {
        return toLocationAddress;
    }

    public String getFromLocationName() {
        return fromLocationName;
    }

    public String getFromLocationAddress() {
        return fromLocationAddress;
    }

    public Double getRating() {
        return rating;
    }

    /**
     * Hands back the live list rather than a copy, so changes made by the caller alter this
     * model's stops.
     */
    public List<LocationM> getStops() {
        return stops;
    }


}
