/*
 * Holds a refused booking: its status code, its id and the time it was cancelled, each of which
 * can be replaced through a setter.
 */
package com.dd.catablackcar.models;

public class RideRefusedModel {
    private int bookingStatus;
    private int bookingID;
    private long rideCancelledTimeStamp;

    /**
     * The rideTimeStamp argument is stored as rideCancelledTimeStamp. The caller decides its unit
     * and clock.
     */
    public RideRefusedModel(int bookingStatus, int bookingID, long rideTimeStamp) {
        this.bookingStatus = bookingStatus;
        this.bookingID = bookingID;
        this.rideCancelledTimeStamp = rideTimeStamp;
    }

    public int getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(int bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public int getBookingID() {
        return bookingID;
    }

    public void setBookingID(int bookingID) {
        this.bookingID = bookingID;
    }

    public long getRideCancelledTimeStamp() {
        return rideCancelledTimeStamp;
    }

    public void setRideCancelledTimeStamp(long rideCancelledTimeStamp) {
        this.rideCancelledTimeStamp = rideCancelledTimeStamp;
    }
}
