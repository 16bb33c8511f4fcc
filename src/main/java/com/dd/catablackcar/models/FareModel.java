package com.dd.catablackcar.models;

/**
 * Fare estimate of a booking. A booking read back from the server only knows its base fare, so
 * distance and time stay 0 there.
 */
public class FareModel {

    private double fare;
    private double distance;
    private double time;

    public FareModel(double fare) {
        this.fare = fare;
    }

    public FareModel(double fare, double distance, double time) {
        this.fare = fare;
        this.distance = distance;
        this.time = time;
    }

    public double getFare() {
        return fare;
    }

    /**
     * In miles.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * In minutes.
     */
    public double getTime() {
        return time;
    }
}
