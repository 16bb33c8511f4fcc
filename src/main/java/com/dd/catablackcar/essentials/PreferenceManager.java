/*
 * Wraps one SharedPreferences file to store the logged-in passenger, login and feedback flags,
 * ride-refusal details, a timed duration pair, a location, the theme mode, the first-launch flag
 * and a profile image URL. The passenger is stored as a raw JSON string plus a source marker, and
 * getPassenger turns it back into a Passenger object, picking contact fields by that marker.
 * Ride-refusal details and the location go through Gson. Each setter opens a fresh editor; most
 * write with apply (asynchronous), while the additional-contact flag, the login flag and passenger
 * removal use commit (synchronous).
 */
package com.dd.catablackcar.essentials;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.dd.catablackcar.models.Passenger;
import com.dd.catablackcar.models.RideRefusedModel;
import com.google.gson.Gson;
import com.google.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager {
    /**
     * Points at the default file until setPreferenceName switches it for all later reads and
     * writes.
     */
    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private Context context;
    private String defaultName = "CataBlack";

    private static final String ARG_THEME = "mode";
    private static final String ARG_IS_FIRST_LAUNCH = "isFirstLaunch";
    private static final String ARG_PROFILE_IMAGE = "profileImage";

    public PreferenceManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(defaultName, Context.MODE_PRIVATE);
    }

    public void setPreferenceName(String name) {
        // Only affects this instance; other PreferenceManager objects keep reading the default
        // file.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setPassengerPreference(String phone, String from) {
        editor = preferences.edit();
        // Stores the passenger JSON under "Passenger" and its source under "isFrom"; getPassenger
        // needs both.
        editor.putString("Passenger", phone);
        editor.putString("isFrom", from);
        editor.apply();
    }


    public Passenger getPassenger() {
        JSONObject jsonObject = null;
        Passenger passenger = null;


        try {
            // An empty or missing entry makes this constructor throw JSONException, so the method
            // returns null.
            jsonObject = new JSONObject(preferences.getString("Passenger", ""));
            // When the source is "FromLogin", contact details come from the ContactPerson* fields;
            // for any other source the passenger's own name, email and phone stand in as contact.
            if ("FromLogin".equals(preferences.getString("isFrom", ""))) {

                String contactPersonName = jsonObject.getString("ContactPersonFirstName") + " " +
                        jsonObject.getString("ContactPersonLastName");
                // An empty first name blanks the whole contact name, even when a last name exists.
                if (jsonObject.getString("ContactPersonFirstName").isEmpty())
                    contactPersonName = "";

                String contact_person_phone = jsonObject.getString("ContactPersonPhone");
                // Splits at the first dash only, then strips further dashes and spaces:
                // "+1-555-010 0" gives "+1" and "555-010 0", which becomes "+1-5550100". A phone
                // with no dash is kept unchanged.
                String[] items = contact_person_phone.split("-", 2);

                if (items.length >= 2) {
                    contact_person_phone = items[0] + "-" + items[1].replace("-", "");
                    contact_person_phone = contact_person_phone.replace(" ", "");
                }

                passenger = new Passenger(
                        jsonObject.getString("FirstName") +
                                " " + jsonObject.getString("LastName"),
                        jsonObject.getString("Phone"),
                        jsonObject.getString("Email"),
                        jsonObject.getInt("PassengerId"), jsonObject.getInt("PaymentGateWay"),
                        jsonObject.getString("CountryCode"), contactPersonName,
                        jsonObject.getString("ContactPersonEmail"),
                        contact_person_phone);
            } else {
                String contactPersonName = jsonObject.getString("FirstName") + " " +
                        jsonObject.getString("LastName");
                if (jsonObject.getString("FirstName").isEmpty())
                    contactPersonName = "";

                String contact_person_phone = jsonObject.getString("Phone");
                String[] items = contact_person_phone.split("-", 2);

                if (items.length >= 2) {
                    contact_person_phone = items[0] + "-" + items[1].replace("-", "");
                    contact_person_phone = contact_person_phone.replace(" ", "");
                }

                passenger = new Passenger(
                        jsonObject.getString("FirstName") +
                                " " + jsonObject.getString("LastName"),
                        jsonObject.getString("Phone"),
                        jsonObject.getString("Email"),
                        jsonObject.getInt("PassengerId"), jsonObject.getInt("PaymentGateWay"),
                        jsonObject.getString("CountryCode"), contactPersonName,
                        jsonObject.getString("Email"),
                        contact_person_phone);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return passenger;
    }

    public void setAdditionalContact(boolean yes) {
        editor = preferences.edit();
        editor.putBoolean("isadditionalContact", yes);
        // commit writes synchronously, so the flag is on disk before the method returns.
        editor.commit();
    }

    public boolean getAdditionalContact() {
        return preferences.getBoolean("isadditionalContact", false);
    }

    public void setIsUserLogin(boolean isLogin) {
        editor = preferences.edit();
        editor.putBoolean("isLogin", isLogin);
        editor.commit();
    }

    public boolean getIsUserLogin() {
        return preferences.getBoolean("isLogin", false);
    }


    public void setRideRefusedDetails(RideRefusedModel rideRefusedDetails) {
        editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(rideRefusedDetails);
        editor.putString("rideRefusedDetails", json);
        editor.apply();
    }

    public RideRefusedModel getRefusedDetails() {
        Gson gson = new Gson();
        String json = preferences.getString("rideRefusedDetails", "");
        // Gson returns null for the empty default, so callers get null when nothing was saved.
        RideRefusedModel rideRefusedModel = gson.fromJson(json, RideRefusedModel.class);
        return rideRefusedModel;
    }

    //-----------------------------------------------

    public void removeUserObject() {
        editor = preferences.edit();
        // Clears only the passenger JSON; the "isFrom" marker and the login flag stay.
        editor.remove("Passenger");
        editor.commit();
    }

    //-----------------------------------------------


    public void setUserProvidedFeedBackOnPlaySTore(boolean yes) {
        editor = preferences.edit();
        editor.putBoolean("feedBackProvidedToPlayStore", yes);
        editor.apply();
    }
    public boolean getUserProvidedFeedBackOnPlaySTore() {
        return preferences.getBoolean("feedBackProvidedToPlayStore", false);

    }

    //-----------------------------------------------

    public void setDuration(long duration, long extensionDuration) {
        editor = preferences.edit();
        editor.putLong("duration", duration);
        // Stores the end limit as a sum: duration 300 with extension 120 stores 420.
        editor.putLong("limitDuration", duration + extensionDuration);
        editor.apply();
    }

    public void removeDuration() {
        editor = preferences.edit();
        editor.remove("duration");
        editor.remove("limitDuration");
        editor.apply();
    }

    public long getDuration() {
        // Both duration getters return 0 when nothing is stored; use containDuration to tell a
        // missing value from a stored 0.
        return preferences.getLong("duration", 0);
    }

    public long getLimitDuration() {
        return preferences.getLong("limitDuration", 0);
    }

    public boolean containDuration() {
        if (preferences.contains("duration")) {
            return true;
        }
        return false;
    }

    /**
     * Takes the Maps services LatLng type, not the Android maps one used elsewhere.
     */
    public void setLatLng(LatLng currentLocation) {
        editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(currentLocation);
        editor.putString("LatLng", json);
        editor.apply();
    }

    public LatLng getLatLng() {
        Gson gson = new Gson();
        String json = preferences.getString("LatLng", "");
        // Returns null when no location was stored, as the empty default gives Gson no input.
        LatLng currentLocation = gson.fromJson(json, LatLng.class);
        return currentLocation;
    }


    //-------------------------------------------------
    public void setThemeMode(int themeMode) {
        editor = preferences.edit();
        editor.putInt(ARG_THEME, themeMode);
        editor.apply();
    }

    public int getThemeMode() {
        // Defaults to MODE_NIGHT_NO when no theme was saved.
        return preferences.getInt(ARG_THEME, AppCompatDelegate.MODE_NIGHT_NO);
    }
    //-------------------------------------------------


    public void setIsFirstLaunch(Boolean isFirstLaunch) {
        editor = preferences.edit();
        editor.putBoolean(ARG_IS_FIRST_LAUNCH, isFirstLaunch);
        editor.apply();
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a new install counts as a first launch until false is stored.
        return preferences.getBoolean(ARG_IS_FIRST_LAUNCH, true);
    }

    //-------------------------------------------------

    public void setProfileImage(String imageUrl) {
        editor = preferences.edit();
        editor.putString(ARG_PROFILE_IMAGE, imageUrl);
        editor.apply();
    }

    public String getProfileImage() {
        return preferences.getString(ARG_PROFILE_IMAGE, "");
    }

}
