/*
 * Holds process-wide state for the app: static fields carry the pickup position, chosen place,
 * pickup text, current passenger and several flags between screens, while theme mode, passenger
 * and feedback state are backed by a PreferenceManager created in onCreate. Static accessors that
 * use that manager need onCreate to have run first. onCreate also initializes the Places client,
 * MultiDex and Stetho. Each instance also tracks the foreground Activity, which setCurrentActivity
 * sets and refreshActivity clears.
 */
package com.dd.catablackcar.essentials;

import android.app.Activity;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.dd.catablackcar.R;
import com.dd.catablackcar.helpers.LogHelper;
import com.dd.catablackcar.models.Passenger;
import com.facebook.stetho.Stetho;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.orm.SugarApp;

public class AppController extends SugarApp {
    public static final double DRIVER_UPDATE_DURATION = 5;
    public static final double NEARBY_DRIVERS_UPDATE_DURATION = 60;
    /**
     * Picker position, place and pickup text live only in memory, so they are lost when the
     * process ends.
     */
    private static LatLng mCurrentPickerPosition;
    private static Place place;
    private static String mPickUpLocation;
    private static Passenger mPassenger;
    public static boolean otpToEstimatedFareCheck = false;
    private Activity currentActivity;
    private static boolean isToFinishSignIn = false;
    private static boolean isFeedBackProvided = false;
    private static boolean isToCheckGpsCheck = false;
    private static int themeMode = 0;
    /**
     * Assigned in onCreate and shared by getPassenger, the theme accessors and the feedback
     * accessors.
     */
    private static PreferenceManager manager;



    public static LatLng getmCurrentPickerPosition() {
        return mCurrentPickerPosition;
    }


    public static void setmCurrentPickerPosition(LatLng mCurrentPickerPosition) {
        AppController.mCurrentPickerPosition = mCurrentPickerPosition;

    }

    public static Place getPlace() {
        return place;
    }

    public static void setPlace(Place place) {
        AppController.place = place;
    }

    public static String getmPickUpLocation() {
        return mPickUpLocation;
    }


    public static void setmPickUpLocation(String mPickUpLocation) {
        AppController.mPickUpLocation = mPickUpLocation;
    }

    public static Passenger getPassenger() {
        // Loads the stored passenger lazily on first use; when preferences yield null (nothing
        // stored or unparsable JSON), the next call tries again.
        if (mPassenger == null) {
            mPassenger = manager.getPassenger();
        }
        return mPassenger;
    }

    public static void setmPassenger(Passenger mPassenger) {
        AppController.mPassenger = mPassenger;
    }


    public static void setThemeMode(int themeMode) {
        // Writes through to preferences first so the mode survives a restart, then caches it for
        // later reads.
        manager.setThemeMode(themeMode);
        AppController.themeMode = themeMode;
    }

    public static int getThemeMode() {
        // Zero means "not yet set in this process", so reads fall back to the stored mode (default
        // MODE_NIGHT_NO) until setThemeMode caches another value.
        if (themeMode == 0) {
            return manager.getThemeMode();
        }
        return themeMode;
    }

    public static boolean getIsUserLogin(Context context) {
        // Builds its own PreferenceManager from the given context, so it works even before
        // onCreate has assigned the shared one.
        PreferenceManager manager = new PreferenceManager(context);
        return manager.getIsUserLogin();
    }


    public static boolean isToFinishSignIn() {
        return isToFinishSignIn;
    }

    public static void setIsToFinishSignIn(boolean isToFinish) {
        AppController.isToFinishSignIn = isToFinish;
    }


    public static AppController getApplication(Context context) {
        // The context must be this application object itself, for example from
        // getApplicationContext(); any other Context throws ClassCastException.
        return ((AppController) context);
    }

    public static boolean isToCheckGpsCheck() {
        return isToCheckGpsCheck;
    }

    public static boolean getIsFeedBackPlayStoreProvided() {
        // Rereads preferences on every call; the static field only mirrors the last value read.
        isFeedBackProvided = manager.getUserProvidedFeedBackOnPlaySTore();
        return isFeedBackProvided;
    }

    public static void setIsFeedBackPlayStoreProvided(boolean isFeedBackProvidedToPlayStore) {
        manager.setUserProvidedFeedBackOnPlaySTore(isFeedBackProvidedToPlayStore);
    }

    public static void setIsToCheckGpsCheck(boolean isToCheckGpsCheck) {
        AppController.isToCheckGpsCheck = isToCheckGpsCheck;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The guard stops a second initialize call when Places was already set up in this process.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_maps_key_live));
        }
        MultiDex.install(this);
        Stetho.initializeWithDefaults(this);
        manager = new PreferenceManager(this);
    }


    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
        // The argument must be non-null because its class name is logged; use refreshActivity to
        // clear the reference.
        LogHelper.debugLog(currentActivity.getClass().getSimpleName());
    }

    public void refreshActivity() {
        LogHelper.debugLog("Activity is set to null ");
        this.currentActivity = null;
    }

}
