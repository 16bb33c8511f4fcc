/*
 * Shared constants: server base addresses, a help phone number, default map positions and country
 * code, payment gateway ids, key strings for logins and contact fields, a phone-format region and
 * build flavor names.
 */
package com.dd.catablackcar.essentials;

import com.google.android.gms.maps.model.LatLng;

public class Constants {

    public static final String CATA_LOG = "CataTAG";

    public static final String BASE_URL = "https://newversion.rideapp.example";
    public static final String BETA_URL = "http://203.0.113.10:83";
    public static final String LIVE_URL = "http://newversion.rideapp.example";

    public static final String PHONE_NO_HELP = "0800-555-0100";


    /**
     * Two fallback map positions, given as latitude/longitude pairs.
     */
    public static final LatLng CHIGAGO_LOCATION = new LatLng(41.850033, -87.6500523);
    public static final LatLng USA_CENTER_LOCATION = new LatLng(25.7616822, -80.1917946);
    public static final String DEFAULT_COUNTRY_CODE = "+1";

    //PAYAMENT GATEWAY IDS
    public static final int PAYMENT_GATEWAY_ANET = 1;
    /**
     * Ids 1 and 2 tell the two payment gateways apart and are meant to be compared against a
     * passenger's stored gateway value.
     */
    public static final int PAYMENT_GATEWAY_STRIPE = 2;


    //Check Login User
    public static String USER_LOGIN_KEY = "isUserLogin";

    /**
     * Short key strings shared by screens that pass or read login source and contact details.
     */
    public static final String FROM_LOGIN = "fromLogin";

    public static final String EMAIL = "email";
    public static final String PHONE = "phone";

    public static final String CC = "cc";


    //DEFAULT COUNTRY PHONE FORMAT
    public static final String PHONE_FORMAT_DEFAULT = "US";

    //FLAVORS
    public static final String FLAVOR_CATA = "original";
    public static final String FLAVOR_GOBLAC = "goBlac";
    public static final String FLAVOR_LUX24HR = "lux24HR";

}
