/*
 * Holds a passenger's profile and one extra contact person, and works out display and request
 * values from the stored strings each time they are asked for. Names are split at the first space
 * into first and last parts. The contact phone is cut at hyphens into a code before the first
 * hyphen and digits after it, with parentheses removed. Only the payment gateway, the payment
 * profile id and the customer profile id can change after construction, through their setters.
 */
package com.dd.catablackcar.models;

import android.util.Log;

import com.dd.catablackcar.helpers.UiHelpers;

public class Passenger {
    private String name, phoneNumber, email, passengerImage;
    private int passengerId,paymentGateway,paymentProfileID;
    private boolean isFirstRide;
    private String additionalPersonName, additionalPersonEmail, additionalPersonPhone, photo;
    private String countryCode;
    /**
     * Starts as an empty string, so the getter returns "" rather than null until a value is set.
     */
    private String stripeCustomerProfileId = "";

    public Passenger(String name, String phoneNumber, String email, int passengerId,
                     int paymentGateway, String countryCode,
                     String additionalPersonName, String additionalPersonEmail, String additionalPersonPhone) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.passengerId = passengerId;
        this.paymentGateway = paymentGateway;
        this.countryCode = countryCode;
        this.photo=photo;
        this.additionalPersonName = additionalPersonName;
        Log.i("ab","name:"+additionalPersonName);
        this.additionalPersonEmail = additionalPersonEmail;
        Log.i("ab","email"+additionalPersonEmail);
        // additionalPersonPhone must not be null here, because isEmpty is called on it. An empty
        // value is stored as "1 ". getAdditionalCountryCode then returns that whole, and for a
        // registered passenger the one-argument getter turns it into "" because its length, 2, is
        // under 5.
        if (additionalPersonPhone.isEmpty()) {
            this.additionalPersonPhone = "1 ";
        } else {
            this.additionalPersonPhone = additionalPersonPhone;
        }
        // Logs the argument rather than the field, so an empty input shows as empty even though "1
        // " was stored.
        Log.i("ab","phone"+additionalPersonPhone);
    }
    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int getPassengerId() {
        return passengerId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Joins the country code as returned by UiHelpers.appendPlus, a hyphen and the stored number.
     * The number is used as stored, with no formatting removed.
     */
    public String getCompletePhoneNumber(){
        return UiHelpers.appendPlus(this.countryCode)+"-"+getPhoneNumber();
    }

    public String getPassengerImage() {
        return photo;
    }
    public boolean isFirstRide() {
        return isFirstRide;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAdditionalPersonName() {
        return additionalPersonName;
    }

    public String getAdditionalPersonEmail() {
        return additionalPersonEmail;
    }

    public String getAdditionalPersonPhone() {
        return additionalPersonPhone.replace("(","").replace(")","");
    }

    /**
     * Removes parentheses like the no-argument version. For a registered passenger, any result
     * shorter than 5 characters becomes "", so "(1) " turns into "1 " and then "".
     */
    public String getAdditionalPersonPhone(boolean isRegistered) {
        String aPhone = additionalPersonPhone.replace("(","").replace(")","");
        if(isRegistered && aPhone.length()<5)
            aPhone = "";
        return aPhone;
    }

    /**
     * Returns the text before the first hyphen, so "1-555-0100" gives "1". With no hyphen the
     * whole string comes back, and parentheses are not removed here.
     */
    public String getAdditionalCountryCode() {
        return additionalPersonPhone.split("-")[0];
    }

    public String getFirstName(){
        return name.split(" ")[0];
    }

    /**
     * split drops trailing empty strings, so "A " yields one part and returns "". Otherwise
     * everything after the first space is kept, so "A B C" gives "B C".
     */
    public String getLastName(){
        if(name.split(" ").length>1)
            return name.substring(name.indexOf((" "))+1,name.length());
        return "";
    }

    public String getAdditionalPersonFirstName(){
        return additionalPersonName.split(" ")[0];
    }

    public String getAdditionalPersonLastName(){
        if(additionalPersonName.split(" ").length>1)
            return additionalPersonName.substring(additionalPersonName.indexOf((" "))+1,additionalPersonName.length());
        return "";
    }

    public void setPaymentGateway(int paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    public int getPaymentGateway() {
        return paymentGateway;
    }

    public void setPaymentProfileID(int paymentProfileID) {
        this.paymentProfileID = paymentProfileID;
    }

    public int getPaymentProfileID() {
        return paymentProfileID;
    }

    /**
     * Needs at least two hyphen-separated parts. It then takes everything after the first hyphen
     * and removes the other hyphens, so "1-555-0100" gives "5550100". "1-" splits to one part and
     * gives "".
     */
    public String getAdditionalPersonPhoneSplit() {
        return additionalPersonPhone.split("-").length>=2?additionalPersonPhone.substring(additionalPersonPhone.indexOf("-") + 1).replace("-", ""):"";
    }

    public void setStripeCustomerProfileId(String stripeCustomerProfileId) {
        this.stripeCustomerProfileId = stripeCustomerProfileId;
    }

    public String getStripeCustomerProfileId() {
        return stripeCustomerProfileId;
    }
}
