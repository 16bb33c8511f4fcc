/*
 * Mutable ride booking state, shared process-wide through a lazily created static instance plus a
 * separate preview instance. Setters that take a Date store it as a string formatted by
 * DateHelper. Several getters substitute defaults for null fields: the current date string, a
 * placeholder destination or stop, or the name and phone of AppController.getPassenger(). The
 * phone and name getters split those resolved strings on '-' and ' ' to give the country code,
 * local number, first name and last name.
 */
package com.dd.catablackcar.models;

import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.helpers.DateHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class Booking {

    /**
     * Public, so it can be read or written directly as well as through getBodyGuardCharges and
     * setBodyGuardCharges.
     */
    public double bodyGuardCharges;

    private LocationM fromLocation, toLocation,stop2Location;
    private CreditCardModel creditCard;
    /**
     * Boxed, so it stays null until setNoOfPassengers is called, and getNoOfPassengers can return
     * null.
     */
    private Integer noOfPassengers;
    private boolean isRideNow, roundBack,isEditBooking;
    private Car currentCar;
    private DriverModel currentDriver;
    private int  vehicleTypeId;
    private Passenger passenger;
    private String pickUpDate;
    /**
     * Trip number starts at 0 explicitly; the other ints default to 0 until set.
     */
    private int noOfHours, tripNumber = 0,bookingStatusId,bookingID;
    private FareModel estimatedFare;
    private double goldMembershipDiscount;
    private int bookingTypeId;
    private String bookingDate,returnDate,vehicleName,passengerNumber,passengerName;
    private OptionalItemModel optionalItemModel;
    private int bookingTypeLocal;
    private ContactPersonModel contactPerson;
    /**
     * Public like bodyGuardCharges, so it bypasses isBodyGuardRequired and setBodyGuardRequired
     * when accessed directly.
     */
    public boolean isBodyGuardRequired;
    /**
     * booking is created on demand by getBooking and replaced by setBooking; previewBooking stays
     * null until setPreviewBooking is called.
     */
    private static Booking booking, previewBooking;


    public void setNoOfPassengers(int noOfPassengers) {
        this.noOfPassengers = noOfPassengers;
    }

    public Integer getNoOfPassengers() {
        return noOfPassengers;
    }

    public void setPickUpDate(Date pickUpDate) {
        this.pickUpDate = DateHelper.getInstance().getDateString(pickUpDate);
    }

    /**
     * Stores the string exactly as given, with no DateHelper formatting, unlike the Date overload.
     */
    public void setPickUpDate(String pickUp) {
        pickUpDate = pickUp;
    }

    /**
     * Ride-now bookings always report the current time and ignore any stored pick-up date; a null
     * date also falls back to now. The fallback is computed on each call, so two calls can return
     * different strings.
     */
    public String getPickUpDate() {

        if (pickUpDate == null || isRideNow) {
            return getCurrentDate();
        } else
            return pickUpDate;
    }

    public void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setIsRideNow(boolean isNow) {
        isRideNow = isNow;
    }

    public boolean getIsRideNow() {
        return isRideNow;
    }

    public void setPassenger(Passenger passenger) {
        this.passenger = passenger;
    }

    public Passenger getPassenger() {
        return passenger;
    }

    public void setNoOfHours(int noOfHours) {
        this.noOfHours = noOfHours;
    }

    public int getNoOfHours() {
        return noOfHours;
    }

    public void setBookingTypeId(int bookingTypeId) {
        this.bookingTypeId = bookingTypeId;
    }

    public int getBookingTypeId() {
        return bookingTypeId;
    }

    public void setBookingDate(Date bookingDate) {
        this.bookingDate = DateHelper.getInstance().getDateString(bookingDate);
    }

    /**
     * Only the Date setter exists for this field, so a stored value is always
     * DateHelper-formatted; null falls back to the current date.
     */
    public String getBookingDate() {
        if (bookingDate != null)
            return bookingDate;
        else return getCurrentDate();
    }

    public void setGoldMembershipDiscount(double discount) {
        goldMembershipDiscount = discount;
    }

    public double getGoldMembershipDiscount() {
        return goldMembershipDiscount;
    }

    public void setRoundBack(boolean roundBack) {
        this.roundBack = roundBack;
    }

    public boolean getRoundBack() {
        return roundBack;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = DateHelper.getInstance().getDateString(returnDate);
    }

    public String getReturnDate() {
        if (returnDate != null)
            return returnDate;

        else
            return getCurrentDate();
    }

    public void setToLocation(LocationM destination) {
        toLocation = destination;
    }

    public void setFromLocation(LocationM fromLocation) {
        this.fromLocation = fromLocation;
    }

    public void setCreditCard(CreditCardModel creditCard) {
        this.creditCard = creditCard;
    }

    /**
     * Never returns null. With no destination it builds a fresh placeholder at 0,0 on every call,
     * so edits made to that placeholder are not kept.
     */
    public LocationM getToLocation() {
        if (toLocation != null)
            return toLocation;
        else
            return new LocationM("No Stop Selected", 0, 0, "");
    }

    /**
     * Unlike getToLocation, this can return null.
     */
    public LocationM getFromLocation() {
        return fromLocation;
    }

    /**
     * A missing pickup maps to LatLng(0, 0), which callers cannot tell apart from a real point at
     * 0,0.
     */
    public LatLng getFromLatLng() {
        if (fromLocation != null)
            return new LatLng(fromLocation.latitude, fromLocation.longitude);
        else
            return new LatLng(0, 0);
    }

    public LatLng getToLatLng() {
        if (toLocation != null)
            return new LatLng(toLocation.latitude, toLocation.longitude);
        else
            return new LatLng(0, 0);
    }



    public CreditCardModel getCreditCard() {
        return creditCard;
    }

    /**
     * Creates the shared booking on the first call and returns the same object afterwards. After
     * setBooking(null), the next call creates a fresh one.
     */
    public static Booking getBooking(){

        Booking.booking = Booking.booking == null?new Booking():Booking.booking;
        return booking;
    }

    public Car getCurrentCar() {
        return currentCar;
    }
    public void setCurrentCar(Car currentCar){
        this.currentCar = currentCar;
    }
    public DriverModel getCurrentDriver() {
        return currentDriver;
    }
    public void setCurrentDriver(DriverModel currentDriver){
        this.currentDriver = currentDriver;
    }

    private String getCurrentDate() {

        Date date = new Date();
        return DateHelper.getInstance().getDateString(date);
    }

    public FareModel getEstimatedFare() {
        return estimatedFare;
    }

    public void setEstimatedFare(FareModel estimatedFare) {
        this.estimatedFare = estimatedFare;
    }

    public OptionalItemModel getOptionalItemModel() {
        return optionalItemModel;
    }

    public void setOptionalItemModel(OptionalItemModel optionalItemModel) {
        this.optionalItemModel = optionalItemModel;
    }

    public int getBookingTypeLocal() {
        return bookingTypeLocal;
    }

    public void setBookingTypeLocal(int bookingTypeLocal) {
        this.bookingTypeLocal = bookingTypeLocal;
    }

    /**
     * Unlike getToLocation, the placeholder is created once and stored, so later calls return that
     * same object and edits to it persist.
     */
    public LocationM getStop2Location() {
        if (stop2Location == null){
            stop2Location = new LocationM("As Directed By Passenger","As Directed By Passenger");
        }
        return stop2Location;
    }


    public void setStop2Location(LocationM stop2Location) {
        this.stop2Location = stop2Location;
    }

    public ContactPersonModel getContactPerson() {
        return contactPerson;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public static void setBooking(Booking aBooking){
        booking = aBooking;
    }

    public int getBookingStatusId() {
        return bookingStatusId;
    }

    public void setBookingStatusId(int mBookingStatusId) {
        this.bookingStatusId = mBookingStatusId;
    }

    public int getBookingID() {
        return bookingID;
    }

    public void setBookingID(int bookingID) {
        this.bookingID = bookingID;
    }

    public boolean isEditBooking() {
        return isEditBooking;
    }

    public void setEditBooking(boolean editBooking) {
        isEditBooking = editBooking;
    }

    public int getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(int tripNumber) {
        this.tripNumber = tripNumber;
    }

    /**
     * Returns null until setPreviewBooking has been called.
     */
    public static Booking getPreviewBooking() {
        return previewBooking;
    }

    public static void setPreviewBooking(Booking value) {
        previewBooking = value;
    }

    /**
     * A null number falls back to the passenger's complete phone number on every call and is not
     * cached here.
     */
    public String getPassengerNumber() {
        if (passengerNumber == null){
            return AppController.getPassenger().getCompletePhoneNumber();
        }
        return passengerNumber;
    }

    public void setPassengerNumber(String passengerNumber) {
        this.passengerNumber = passengerNumber;
    }

    public String getPassengerCountryCode(){

        // Returns the text before the first '-': '1-234-567' gives '1', and a number with no '-'
        // is returned whole.
        String countryCode = getPassengerNumber().split("-")[0];
        return countryCode;
    }

    /**
     * Joins the second and third '-' pieces and drops any after them. '1-234-567-89' gives
     * '234567', '1-234' gives '234', and a number with no '-' gives an empty string.
     */
    public String getPassengerNumberWithoutCOuntryCode(){

        String[] numberWithoutCode = getPassengerNumber().split("-");
        String number = "";
        if (numberWithoutCode.length > 2){
            number = numberWithoutCode[1] + numberWithoutCode[2];
        }
        else if(numberWithoutCode.length > 1){
            number = numberWithoutCode[1] ;
        }
        return number;
    }

    /**
     * A null name falls back to AppController.getPassenger().getName() on every call.
     */
    public String getPassengerName() {
        if (passengerName == null){
            return AppController.getPassenger().getName();
        }
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    /**
     * Returns the text before the first space: 'first middle last' gives 'first'. A leading space
     * or an empty name gives an empty string.
     */
    public String getFirstName(){
        return getPassengerName().split(" ")[0];
    }

    /**
     * Returns everything after the first space, so 'first middle last' gives 'middle last', and a
     * name without a space gives an empty string. getPassengerName is resolved up to four times
     * here, each time possibly falling back to AppController.
     */
    public String getLastName(){

        if (getPassengerName().contains(" ")){
            return getPassengerName().substring( getPassengerName().indexOf(" ") + 1, getPassengerName().length());
        }
        else{
            return "";
        }
    }

    public boolean isBodyGuardRequired() {
        return isBodyGuardRequired;
    }

    public void setBodyGuardRequired(boolean bodyGuardRequired) {
        isBodyGuardRequired = bodyGuardRequired;
    }

    public double getBodyGuardCharges() {
        return bodyGuardCharges;
    }

    public void setBodyGuardCharges(double bodyGuardCharges) {
        this.bodyGuardCharges = bodyGuardCharges;
    }
}
