/*
 * Holds one booked ride: its start and end points, status text and ids, pickup timestamp text,
 * fare and an optional list of stops. After construction only the status text, the status id, the
 * total amount and the stops can be changed. The pickup date and time are not parsed; they are cut
 * out of the stored string by splitting on spaces each time they are asked for.
 */
package com.dd.catablackcar.models;

import java.util.ArrayList;

public class Ride {

    private LocationM fromLocation, toLocation;
    private String bookingStatus, pickUpDateTimeString;
    private int bookingId, bookingStatusId, paymentStatusId, bookingTypeId;
    /**
     * The constructor does not set this field, so it stays null until setStops is called.
     */
    private ArrayList<LocationM> stops;
    private double totalAmount;

    public Ride(LocationM fromLocation, LocationM toLocation, int bookingId, int bookingStatusId, int paymentStatusId, int bookingTypeId, String bookingStatus, String pickUpDateTimeString, double totalAmount) {
        this.fromLocation = fromLocation;
        this.toLocation = toLocation;
        this.bookingId = bookingId;
        this.bookingStatusId = bookingStatusId;
        this.paymentStatusId = paymentStatusId;
        this.bookingTypeId = bookingTypeId;
        this.bookingStatus = bookingStatus;
        this.pickUpDateTimeString = pickUpDateTimeString;
        this.totalAmount = totalAmount;
    }

    public LocationM getFromLocation() {
        return fromLocation;
    }

    public LocationM getToLocation() {
        return toLocation;
    }


    public String getBookingStatus() {
        return bookingStatus;
    }

    /**
     * Returns the text before the first space. A string with no space comes back whole.
     */
    public String getPickUpDateString() {
        String dateTime[] = pickUpDateTimeString.split(" ");
        return dateTime[0];
    }

    /**
     * Takes the second space-separated part, so "X Y Z" gives "Y". The inner split changes
     * nothing, because that part has no spaces. A string with no space, or only a trailing one,
     * has no second part and throws ArrayIndexOutOfBoundsException.
     */
    public String getPickUpTimeString() {
        String dateTime[] = pickUpDateTimeString.split(" ");
        String time[] = dateTime[1].split(" ");
        return time[0];
    }

    public int getBookingId() {
        return bookingId;
    }

    public int getBookingStatusId() {
        return bookingStatusId;
    }

    public void setBookingStatusId(int bookingStatusId) {
        this.bookingStatusId = bookingStatusId;
    }

    public int getPaymentStatusId() {
        return paymentStatusId;
    }

    public int getBookingTypeId() {
        return bookingTypeId;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getAmPm(){
        return "";
    }

    public double getTotalAmount() { return this.totalAmount;}
    public void setTotalAmount(double amount) { this.totalAmount = amount; }
    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this ride.
     */
    public ArrayList<LocationM> getStops() {
        return this.stops;
    }

    public void setStops(ArrayList<LocationM> stops) {
        this.stops = stops;
    }
}
