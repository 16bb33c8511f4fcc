package com.dd.catablackcar;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Test support: one backend stand-in for the whole run, with the app's setting pointed at it. */
public final class Backend {

    public static final String PASSWORD = "Secret12";

    private static Object application;

    private Backend() {
    }

    public static String url() {
        String url = System.getProperty("catablackcar.server");
        if (url == null) {
            // The host is a device: Retrofit hands its callbacks to the main thread only on Dalvik.
            System.setProperty("java.vm.name", "Dalvik");
            url = "http://127.0.0.1:" + BackendServer.start(0).getAddress().getPort();
            System.setProperty("catablackcar.server", url);
        }
        // Each test has its own application, and starts on the server's seeded state.
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            // A new process on a device: no activity of an earlier test is left for a theme change to re-create.
            try {
                Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
                delegates.setAccessible(true);
                ((Collection<?>) delegates.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            try {
                ((HttpURLConnection) new URL(url + "/admin/reset").openConnection()).getResponseCode();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return url;
    }

    /** Lets the calls under way answer and runs what they hand to the main thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * From now on the server answers an action (or a path) with HTTP status code; code 0 drops the connection, and a
     * negative code answers as usual again.
     */
    public static void fail(String action, int code) throws IOException {
        ((HttpURLConnection) new URL(url() + "/admin/fail?action=" + action + (code < 0 ? "" : "&code=" + code))
                .openConnection()).getResponseCode();
    }

    /** Calls an action directly, e.g. the admin action that stands in for a driver's side. */
    public static JSONObject call(String query) throws Exception {
        try (InputStream in = new URL(url() + "/service/servicehandler.ashx?" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * A new passenger, signed up with the OTP the server printed and logged in, stored as the sign-in screen stores
     * it. Returns the email; the password is PASSWORD.
     */
    public static String logIn(Context context) throws Exception {
        String email = "p" + System.nanoTime() + "@example.com";
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            call("action=CreatePassenger&firstName=Ann&lastName=Lee&email=" + email + "&password=" + PASSWORD
                    + "&contactNumber=3055550100&countryCode=%2B1&isAccountForSomeoneElse=false");
        } finally {
            System.setOut(console);
        }
        Matcher otp = Pattern.compile("OTP for " + Pattern.quote(email) + ": (\\d+)").matcher(printed.toString());
        otp.find();
        call("action=VerifyOtp&email=" + email + "&otp=" + otp.group(1));
        JSONObject passenger = call("action=GetUserLoginInfo&email=" + email + "&password=" + PASSWORD);
        PreferenceManager preferences = new PreferenceManager(context);
        preferences.setPassengerPreference(passenger.toString(), "FromLogin");
        preferences.setIsUserLogin(true);
        AppController.setmPassenger(null);
        return email;
    }

    /** The texts of the shown text views under a view, one per line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
