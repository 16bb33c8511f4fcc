package com.dd.catablackcar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One place of a ride: pick-up, drop-off or stop. Gson reads it under the same keys the booking
 * JSON uses for stops ("LocationName", "LocationAddress", "Latitude", "Longitude").
 */
public class LocationM implements Serializable {

    @SerializedName("LocationName")
    @Expose
    private String name;
    @SerializedName("LocationAddress")
    @Expose
    private String address;
    @SerializedName("Latitude")
    @Expose
    public double latitude;
    @SerializedName("Longitude")
    @Expose
    public double longitude;

    public LocationM(String name, double latitude, double longitude, String address) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    /**
     * A place known only by text; its coordinates stay 0,0.
     */
    public LocationM(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Name and address joined by ", ", e.g. "Heathrow Airport, Longford TW6, UK". An empty part,
     * or an address equal to the name, is not repeated.
     */
    public String getCompleteAddress() {
        if (address == null || address.isEmpty() || address.equals(name))
            return name;
        if (name.isEmpty())
            return address;
        return name + ", " + address;
    }
}
