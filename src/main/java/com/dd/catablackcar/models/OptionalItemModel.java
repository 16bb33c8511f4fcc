/*
 * Collects the optional extras chosen for a booking. Gson reads the child-seat and meet-and-greet
 * prices, while airline, flight, gate, pickup sign, comments, car seats, promo code, discount,
 * arrival and bodyguard choices are set by code. Only the two price setters return this for
 * chaining; the other setters return nothing. The getters for flight, pickup sign, comments and
 * airline name replace a null or empty string with placeholder text. The remaining string getters
 * return the raw value.
 */
package com.dd.catablackcar.models;

import com.google.gson.annotations.SerializedName;

public class OptionalItemModel {

    public int getChildSeatPrice() {
        return childSeatPrice;
    }

    public OptionalItemModel setChildSeatPrice(int childSeatPrice) {
        this.childSeatPrice = childSeatPrice;
        return this;
    }

    public Double getMeetNGreetPrice() {
        return meetNGreetPrice;
    }

    /**
     * Returns this, like setChildSeatPrice, so both prices can be set in one chained expression.
     */
    public OptionalItemModel setMeetNGreetPrice(Double meetNGreetPrice) {
        this.meetNGreetPrice = meetNGreetPrice;
        return this;
    }

    @SerializedName("ChildSeatPrice")
    private int childSeatPrice;

    private AdditionalFeatureModel additionalFeatureModel;
    /**
     * Boxed, so it stays null when the key is missing, whereas childSeatPrice falls back to 0.
     */
    @SerializedName("MeetNGreetPrice")
    private Double meetNGreetPrice;

    private int airlineId;
    private boolean meetNGreet, isAirport, isPromoCode;
    private String pickUpSign, comments, flight, carSeatType1, carSeatType2;
    private int carSeat;
    private int discountPercentange;
    private String promoCodeUsed;
    private String airlineName, gateNo;
    private Boolean isArrival;

    public int getAirlineId() {
        return airlineId;
    }

    public String getFlight() {
        // Only null or zero length triggers the placeholder: "" gives "No flight", but "  " is
        // returned unchanged.
        return flight == null || flight.length() <= 0 ? "No flight" : flight;
    }

    public boolean isMeetNGreet() {
        return meetNGreet;
    }

    public String getPickUpSign() {
        return pickUpSign == null || pickUpSign.length() <= 0 ? "No Sign" : pickUpSign;
    }

    public String getComments() {
        return comments == null || comments.length() <= 0 ? "No Comment" : comments;
    }

    public boolean isAirport() {
        return isAirport;
    }

    public String getCarSeatType1() {
        // Returns the raw value, which can be null, unlike the placeholder getters.
        return carSeatType1;
    }

    public String getCarSeatType2() {
        return carSeatType2;
    }

    public int getCarSeat() {
        return carSeat;
    }

    public String getAirlineName() {
        return airlineName == null || airlineName.length() <= 0 ? "No Airline" : airlineName;
    }

    public boolean isPromoCode() {
        return isPromoCode;
    }

    public double getDiscountPercentange() {
        // The int field is widened to double, e.g. 15 becomes 15.0; the setter accepts only whole
        // numbers.
        return discountPercentange;
    }

    public String getPromoCodeUsed() {
        return promoCodeUsed;
    }

    public void setAirlineId(int airlineId) {
        this.airlineId = airlineId;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public void setMeetNGreet(boolean meetNGreet) {
        this.meetNGreet = meetNGreet;
    }

    public void setPickUpSign(String pickUpSign) {
        this.pickUpSign = pickUpSign;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setAirport(boolean airport) {
        this.isAirport = airport;
    }

    public void setCarSeatType1(String carSeatType1) {
        this.carSeatType1 = carSeatType1;
    }

    public void setCarSeatType2(String carSeatType2) {
        this.carSeatType2 = carSeatType2;
    }

    public void setCarSeat(int carSeat) {
        this.carSeat = carSeat;
    }

    public void setPromoCode(boolean promoCode) {
        isPromoCode = promoCode;
    }

    public void setDiscountPercentange(int discountPercentange) {
        this.discountPercentange = discountPercentange;
    }

    public void setPromoCodeUsed(String promoCodeUsed) {
        this.promoCodeUsed = promoCodeUsed;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

    public void setGateNo(String gateNo) {
        this.gateNo = gateNo;
    }

    /**
     * Returns the raw gate value, with no placeholder, unlike getAirlineName.
     */
    public String getGateNo() {
        return gateNo;
    }

    /**
     * Returns the boxed flag, which is null until setArrival is called, so unboxing it in a
     * condition throws a NullPointerException.
     */
    public Boolean isArrival() {
        return isArrival;
    }

    public void setArrival(Boolean arrival) {
        isArrival = arrival;
    }

    //bodyguard stuff implementation

    private boolean isBodyguard;

    /**
     * Defaults to false until setBodyguard is called.
     */
    public boolean isBodyguard() {
        return isBodyguard;
    }

    public void setBodyguard(boolean bodyguard) {
        isBodyguard = bodyguard;
    }


    public AdditionalFeatureModel getAdditionalFeatureModel() {
        return additionalFeatureModel;
    }

    public void setAdditionalFeatureModel(AdditionalFeatureModel additionalFeatureModel) {
        this.additionalFeatureModel = additionalFeatureModel;
    }
}
