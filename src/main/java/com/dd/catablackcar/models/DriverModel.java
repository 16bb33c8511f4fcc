/*
 * Maps one driver record from JSON through public fields and has no methods. The fields cover
 * status, contact, vehicle, position, distance, seats, active bookings and a time value. Boxed
 * fields stay null when their key is missing, while the primitive time defaults to 0.
 */
package com.dd.catablackcar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverModel {
    @SerializedName("IsActive")
    @Expose
    public Boolean isActive;

    @SerializedName("PhoneNumber")
    @Expose
    public String phoneNumber;

    @SerializedName("VehicleLicense")
    @Expose
    public String vehicleLicense;

    /**
     * Typed as Object, like the two position-string fields below, so Gson stores whichever JSON
     * type arrives and readers must check it before use.
     */
    @SerializedName("CountryCode")
    @Expose
    public Object countryCode;

    @SerializedName("CurrentLatitude")
    @Expose
    public Double currentLatitude;

    @SerializedName("CurrentLongitude")
    @Expose
    public Double currentLongitude;

    @SerializedName("CurrentLatitudeString")
    @Expose
    public Object currentLatitudeString;

    @SerializedName("CurrentLongitudeString")
    @Expose
    public Object currentLongitudeString;

    @SerializedName("DriverStatusId")
    @Expose
    public Integer driverStatusId;

    @SerializedName("DriverStatus")
    @Expose
    public String driverStatus;

    @SerializedName("Id")
    @Expose
    public Integer id;

    @SerializedName("FirstName")
    @Expose
    public String firstName;

    @SerializedName("LastName")
    @Expose
    public String lastName;

    @SerializedName("Email")
    @Expose
    public String email;

    @SerializedName("VehicleTypeId")
    @Expose
    public Integer vehicleTypeId;

    @SerializedName("VehicleType")
    @Expose
    public String vehicleType;

    @SerializedName("VehicleName")
    @Expose
    public String vehicleName;


    public String photoPath;

    @SerializedName("Distance")
    @Expose
    public Double distance;

    @SerializedName("DistanceString")
    @Expose
    public String distanceString;

    @SerializedName("NoOfSeats")
    @Expose
    public Integer noOfSeats;

    @SerializedName("ActiveBookings")
    @Expose
    public Integer activeBookings;

    public String timeInString;


    @SerializedName("Time")
    @Expose
    public int time;

    @SerializedName("IsDeleted")
    @Expose
    public Boolean isDeleted;
}
