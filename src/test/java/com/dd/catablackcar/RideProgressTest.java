/*
 * Robolectric tests that follow a ride-now booking from pending through completion and feedback,
 * with the driver's side played by the server's admin action through Backend. start logs in,
 * optionally books, and starts MainActivity; move sets a status, triggers the activity's getStatus
 * and settles, so each step can be asserted on screen. The field `id` is the current booking and
 * is replaced each time book runs. Other tests cover push messages through FirebaseMessaging, the
 * retry dialog, the ride-later reminder, and the car animation, where time is advanced by hand on
 * the main looper.
 */
package com.dd.catablackcar;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dd.catablackcar.design.ApiCallFailedDialog;
import com.dd.catablackcar.design.RideReminerDialog;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.fragments.EstimatedFare;
import com.dd.catablackcar.fragments.Feedback;
import com.dd.catablackcar.fragments.MapLocationFragment;
import com.dd.catablackcar.fragments.SearchingDriverFragment;
import com.dd.catablackcar.helpers.AnimationHelper;
import com.dd.catablackcar.helpers.GetBookingStatusHelper;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.RoadApiHelper;
import com.dd.catablackcar.helpers.VehicleRepo;
import com.dd.catablackcar.logical.AsynTaskSnapToRoad;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.models.Passenger;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.dd.catablackcar.services.FirebaseMessaging;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.messaging.RemoteMessage;
import com.google.maps.GeoApiContext;
import com.google.maps.android.SphericalUtil;
import com.google.maps.model.SnappedPoint;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: a ride now followed from pending to completed, with the driver's side played by the admin action. */
@RunWith(RobolectricTestRunner.class)
public class RideProgressTest {

    /**
     * Pickup and drop-off used by each booking here. The driver is placed 0.01 degrees south of
     * the pickup.
     */
    static final double FROM_LAT = 25.7784, FROM_LNG = -80.1866, TO_LAT = 25.7959, TO_LNG = -80.287;
    MainActivity a;
    int id;

    /** A new passenger with a ride now booked through the server, then the app started. */
    void start(boolean book) throws Exception {
        Backend.url();
        // Backend is set up before login. The booking and preview booking are then cleared so
        // nothing from an earlier test reaches the new activity.
        Backend.logIn(RuntimeEnvironment.getApplication());
        Booking.setBooking(null);
        Booking.setPreviewBooking(null);
        if (book) {
            book();
        }
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
    }

    void book() throws Exception {
        // Each call books a new ride-now with vehicle type 11 and replaces `id`, so later helpers
        // act on the newest ride.
        id = Backend.call("action=CreateBooking&passengerId=" + AppController.getPassenger().getPassengerId()
                + "&vehicleTypeId=11&IsRideNow=true&bookingTypeId=1&NumberOfPassenger=1&fromLocationName=Bayside&fromLocationAddress="
                + "Bayside%20Marketplace&fromLocationLatitude=" + FROM_LAT + "&fromLocationLongitude=" + FROM_LNG + "&toLocationName=MIA"
                + "&toLocationAddress=Miami%20Airport&toLocationLatitude=" + TO_LAT + "&toLocationLongitude=" + TO_LNG).getInt("BookingId");
    }

    /** The driver's side: a status (0 keeps it) and a position. */
    JSONObject admin(int status, double lat, double lng) throws Exception {
        // The status parameter is left out when status is 0 or less, so only the driver's position
        // changes.
        return Backend.call("action=AdminSetBookingStatus&bookingId=" + id + (status > 0 ? "&status=" + status : "")
                + "&driverLat=" + lat + "&driverLng=" + lng).getJSONObject("Response");
    }

    JSONObject move(int status) throws Exception {
        JSONObject booking = admin(status, FROM_LAT - 0.01, FROM_LNG);
        // getStatus stands in for the app's own status check, and settling lets the screen change
        // it causes finish.
        a.getStatus();
        Backend.settle();
        return booking;
    }

    JSONObject server() throws Exception {
        return Backend.call("action=GetBookingDetails&bookingId=" + id);
    }

    String title() {
        return ((TextView) a.findViewById(R.id.actionbarbtitle)).getText().toString();
    }

    String text(View root, int view) {
        return ((TextView) root.findViewById(view)).getText().toString();
    }

    static String toast() {
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    static void later(int seconds) throws Exception {
        // Advances the main looper's clock so delayed posts, such as polls, run; settling then
        // lets the calls they start finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Backend.settle();
    }

    static void frames(int ms) {
        // 16 ms steps give animations in-between frames. For example, frames(2000) runs 125 steps.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not those
        // inherited.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The stand-in map of a SupportMapFragment, its markers and polylines. */
    static GoogleMap map(Fragment mapFragment) throws Exception {
        // The lambda cannot assign a local variable, so the map is caught in a one-slot array.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment).getMapAsync(m -> map[0] = m);
        Backend.settle();
        return map[0];
    }

    static void near(LatLng expected, LatLng actual) {
        // A tolerance of 1e-6 degrees allows for rounding in animated positions.
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    @Test
    public void statusShowsEachStepOfTheRide() throws Exception {
        start(true);
        assertTrue(a.getCurrentFragment() instanceof SearchingDriverFragment);
        // No driver yet: the drawer and the theme toggle are locked.
        assertFalse(a.findViewById(R.id.menuicon).isEnabled() || a.findViewById(R.id.cbDarkTheme).isEnabled());

        // Status 2 (Accepted) swaps the search screen for the driver's bottom sheet.
        JSONObject booking = move(2);
        View sheet = a.findViewById(R.id.fragmentcontainer_bottomsheet);
        assertTrue(sheet.isShown() && a.getCurrentFragment() == null);
        // The search's countdown ended with its screen.
        assertFalse(new PreferenceManager(a).containDuration());
        assertEquals(booking.getString("Driver"), text(sheet, R.id.dol_driver_name));
        assertEquals("Lux Sedan", text(sheet, R.id.dol_car));
        assertEquals(booking.getString("VehilceLicense"), text(sheet, R.id.dol_licence));
        // The phone is shown with a "+1 " prefix before the number the server returns.
        assertEquals("+1 " + booking.getString("DriverPhone"), text(sheet, R.id.dol_phone));
        int eta = Backend.call("action=GetDriverPreviewDetails&bookingId=" + id).getJSONObject("Response").getInt("Time");
        // The ETA line uses the minutes from GetDriverPreviewDetails, followed by a line break.
        assertEquals(eta + " mins \nETA", text(sheet, R.id.dol_eta));
        assertEquals("Driver Accepted Your Ride", title());
        assertTrue(a.findViewById(R.id.menuicon).isEnabled() && a.findViewById(R.id.cbDarkTheme).isEnabled());

        // Statuses 3 and 9 change only the title; the sheet's ETA line turns into the arrival
        // text.
        move(3);
        assertEquals("Driver Is On The Way", title());
        move(9);
        assertEquals("Driver Has Arrived", title());
        assertEquals("Driver Has Arrived", text(a.findViewById(R.id.fragmentcontainer_bottomsheet), R.id.dol_eta));

        // Status 4 (Passenger On Board) hides the sheet and opens the ride map.
        move(4);
        Fragment ride = a.getCurrentFragment();
        assertTrue(ride instanceof MapLocationFragment);
        assertFalse(a.findViewById(R.id.fragmentcontainer_bottomsheet).isShown());
        assertEquals("Enjoy your Ride", title());
        GoogleMap map = map(ride.getChildFragmentManager().findFragmentById(R.id.map_fragment));
        List<Marker> markers = field(map, "markers");
        List<LatLng> ends = Arrays.asList(new LatLng(FROM_LAT, FROM_LNG), new LatLng(TO_LAT, TO_LNG));
        // The first two markers are the ride's ends, pickup first.
        assertEquals(ends, Arrays.asList(markers.get(0).getPosition(), markers.get(1).getPosition()));
        List<Polyline> route = field(map, "polylines");
        // The first polyline's points equal the two ends.
        assertEquals(ends, route.get(0).getPoints());

        // Status 5 (Completed) opens Feedback with the driver's name.
        move(5);
        assertTrue(a.getCurrentFragment() instanceof Feedback);
        assertEquals(booking.getString("Driver"), text(a.getCurrentFragment().getView(), R.id.drivername));
    }

    @Test
    public void rideMapWithoutDirectionsShowsTheEnds() throws Exception {
        start(true);
        // Directions fail with a 500, yet the map still gets its two end markers.
        Backend.fail("/maps/api/directions/json", 500);
        move(4);
        Fragment ride = a.getCurrentFragment();
        assertTrue(ride instanceof MapLocationFragment);
        List<Marker> markers = field(map(ride.getChildFragmentManager().findFragmentById(R.id.map_fragment)), "markers");
        assertEquals(2, markers.size());
    }

    @Test
    public void failedStatusAsksToRetry() throws Exception {
        start(true);
        move(4);
        Passenger passenger = AppController.getPassenger();
        // A passenger the server doesn't know: GetPassengerCurrentBooking fails.
        Passenger unknown = new Passenger("Nobody", "3055550199", "nobody@example.com", 999999, 0, "+1", "", "", "");
        AppController.setmPassenger(unknown);
        a.getStatus();
        Backend.settle();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry instanceof ApiCallFailedDialog && retry.isShowing());

        // Yes asks again: the ride completed meanwhile.
        AppController.setmPassenger(passenger);
        // The ride is completed on the server before Yes, so the retried check lands on Feedback.
        admin(5, FROM_LAT, FROM_LNG);
        retry.findViewById(R.id.api_allow).performClick();
        Backend.settle();
        assertFalse(retry.isShowing());
        assertTrue(a.getCurrentFragment() instanceof Feedback);

        // No goes home.
        AppController.setmPassenger(unknown);
        a.getStatus();
        Backend.settle();
        assertTrue(retry.isShowing());
        retry.findViewById(R.id.api_deny).performClick();
        Backend.settle();
        assertFalse(retry.isShowing());
        assertNull(a.getCurrentFragment());
        // Choosing No clears the current fragment and hides the close icon.
        assertEquals(View.GONE, a.findViewById(R.id.ivClose).getVisibility());

        // A server error asks again too; a dropped connection also hides the progress dialog shown for the request.
        Backend.fail("GetPassengerCurrentBooking", 500);
        a.getStatus();
        Backend.settle();
        assertTrue(retry.isShowing());
        retry.dismiss();
        Backend.fail("GetPassengerCurrentBooking", 0);
        // A helper is built directly so the call with true can be watched. The progress dialog is
        // taken before settling, while the request is still pending.
        new GetBookingStatusHelper(ApiClient.getClient().create(IApiInterface.class), a).getStatus(true);
        Dialog progress = ShadowDialog.getLatestDialog();
        Backend.settle();
        assertFalse(progress.isShowing());
        // After a dropped connection the progress dialog closes and the retry dialog shows again.
        assertTrue(retry.isShowing());
    }

    @Test
    public void carMarkerFollowsTheDriver() throws Exception {
        start(true);
        move(2);
        // The car is the last marker on the activity's main map.
        List<Marker> markers = field(map(a.getSupportFragmentManager().findFragmentById(R.id.map)), "markers");
        Marker car = markers.get(markers.size() - 1);
        LatLng last = null;
        for (int k = 1; k <= 3; k++) {
            last = new LatLng(FROM_LAT - 0.01 + 0.002 * k, FROM_LNG + 0.001 * k);
            // Three positions are set without getStatus. The car moves only when the app polls, so
            // it is not at the last one yet.
            admin(0, last.latitude, last.longitude);
        }
        assertFalse(last.equals(car.getPosition()));
        // The two waits run in order: first the poll, then the animation.
        later(5); // the next poll of GetDriverPositions
        later(8); // the animation along the snapped points
        near(last, car.getPosition());
        int eta = Backend.call("action=GetDriverPreviewDetails&bookingId=" + id).getJSONObject("Response").getInt("Time");
        assertTrue(car.isInfoWindowShown());
        // The car's info window shows the server's minutes, without the line break used in the
        // sheet.
        assertEquals(eta + " mins", text(field(car, "infoWindow"), R.id.tv_eta));
    }

    @Test
    public void feedbackRatesTheDriverOrIsSkipped() throws Exception {
        start(true);
        move(2);
        move(4);
        move(5);
        View form = a.getCurrentFragment().getView();
        // Submitting without a rating gives the first feedback error, and the server still wants
        // feedback.
        form.findViewById(R.id.submit).performClick();
        Backend.settle();
        assertEquals(a.getString(R.string.feedback_error_1), toast());
        assertTrue(server().getBoolean("IsFeedBackRequired"));

        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(5);
        ((TextView) form.findViewById(R.id.comments)).setText("Smooth ride");
        form.findViewById(R.id.submit).performClick();
        Backend.settle();
        assertFalse(server().getBoolean("IsFeedBackRequired"));
        // Full stars: the store dialog; "No, thanks" closes the screen.
        Dialog store = ShadowDialog.getLatestDialog();
        assertTrue(store.isShowing());
        store.findViewById(R.id.no).performClick();
        Backend.settle();
        assertNull(a.getCurrentFragment());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_booking_sheet).getVisibility());

        // A second ride, its feedback skipped.
        book();
        // The second ride is set to status 2 through the admin action only, with no getStatus;
        // move(4) then picks it up.
        admin(2, FROM_LAT, FROM_LNG);
        move(4);
        move(5);
        a.getCurrentFragment().getView().findViewById(R.id.btn_cancel).performClick();
        Backend.settle();
        assertNull(a.getCurrentFragment());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_booking_sheet).getVisibility());
        JSONObject skipped = server();
        // A skipped screen is marked as used while feedback is still required.
        assertTrue(skipped.getBoolean("IsFeedBackScreenUsed") && skipped.getBoolean("IsFeedBackRequired"));
    }

    @Test
    public void feedbackSurvivesAServerErrorAndALeaveBeforeTheAnswer() throws Exception {
        start(true);
        move(2);
        move(4);
        move(5);
        View form = a.getCurrentFragment().getView();
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(4);
        // After a 500 reply the Feedback screen stays open.
        Backend.fail("RateDriver", 500);
        form.findViewById(R.id.submit).performClick();
        Backend.settle();
        assertTrue(a.getCurrentFragment() instanceof Feedback);
        // The user skips while the rating is under way; then the connection drops.
        Backend.fail("RateDriver", 0);
        // Skip is tapped before the pending rating replies. The screen must close and the late
        // failure must not bring it back.
        form.findViewById(R.id.submit).performClick();
        form.findViewById(R.id.btn_cancel).performClick();
        Backend.settle();
        assertNull(a.getCurrentFragment());
    }

    static void push(String... keysAndValues) throws Exception {
        push(Robolectric.setupService(FirebaseMessaging.class), keysAndValues);
    }

    static void push(FirebaseMessaging service, String... keysAndValues) throws Exception {
        Bundle bundle = new Bundle();
        // Values are taken in key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int k = 0; k < keysAndValues.length; k += 2) {
            bundle.putString(keysAndValues[k], keysAndValues[k + 1]);
        }
        // The message is given straight to the service's onMessageReceived, then settled so status
        // checks it starts finish.
        service.onMessageReceived(new RemoteMessage(bundle));
        Backend.settle();
    }

    String info(int status) {
        // The info payload is a one-element JSON array with the status and the current booking id.
        return "[{\"bookingStatus\":" + status + ",\"bookingId\":" + id + "}]";
    }

    static List<Notification> posted() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static boolean postedText(String text) {
        for (Notification n : posted()) {
            // String.valueOf turns a missing text into "null", which matches no expected text.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
        }
        return false;
    }

    @Test
    public void pushRejectsOrRefreshesTheRide() throws Exception {
        start(true);
        // Status 7 (Rejected) is set on the server before the push about it arrives.
        admin(7, FROM_LAT, FROM_LNG);
        push("body", "No driver could take your ride", "info", info(7));
        assertTrue(postedText("No driver could take your ride"));
        // The rejected booking is saved in preferences, and a dialog shows its id.
        assertEquals(id, new PreferenceManager(a).getRefusedDetails().getBookingID());
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(cancelled.isShowing() && Backend.screenText(cancelled.getWindow().getDecorView()).contains(String.valueOf(id)));
        cancelled.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        assertNull(a.getCurrentFragment());

        // Another status: the screen follows it with getStatus.
        book();
        admin(2, FROM_LAT, FROM_LNG);
        push("body", "Your driver accepted", "info", info(2));
        assertTrue(postedText("Your driver accepted"));
        assertEquals("Driver Accepted Your Ride", title());
        assertTrue(a.findViewById(R.id.fragmentcontainer_bottomsheet).isShown());

        // A push carrying only gcm.n.* keys still posts its body.
        push("gcm.n.e", "1", "gcm.n.body", "Your driver is here");
        assertTrue(postedText("Your driver is here"));
    }

    @Test
    public void firebaseMessagingBranches() throws Exception {
        Backend.url();
        PreferenceManager preferences = new PreferenceManager(RuntimeEnvironment.getApplication());
        // Logged out, a rejection is recorded in preferences but no notification is posted.
        preferences.setIsUserLogin(false);
        push("body", "Logged out", "info", "[{\"bookingStatus\":7,\"bookingId\":41}]");
        // Logged out: recorded, but no notification.
        assertTrue(posted().isEmpty());
        assertEquals(41, preferences.getRefusedDetails().getBookingID());
        preferences.setIsUserLogin(true);
        // Without a booking id nothing is recorded; the message still posts.
        push("body", "Odd info", "info", "[{\"bookingStatus\":7}]");
        assertEquals(41, preferences.getRefusedDetails().getBookingID());
        assertTrue(postedText("Odd info"));
        // Not a rejection: nothing recorded.
        push("body", "On the way", "info", "[{\"bookingStatus\":3,\"bookingId\":42}]");
        assertEquals(41, preferences.getRefusedDetails().getBookingID());
        // Pushes to one service: only the rejection's notification is tagged as cancelled.
        FirebaseMessaging service = Robolectric.setupService(FirebaseMessaging.class);
        push(service, "body", "Rejected", "info", "[{\"bookingStatus\":7,\"bookingId\":43}]");
        push(service, "body", "Accepted", "info", "[{\"bookingStatus\":2,\"bookingId\":43}]");
        assertTrue(postedText("Accepted"));
        for (Notification n : posted()) {
            assertEquals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).equals("Rejected"),
                    shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra(FirebaseMessaging.IS_RIDE_CANCELED, false));
        }
    }

    @Test
    public void rideLaterReminderGoesOnToTheFare() throws Exception {
        start(false);
        Booking booking = Booking.getBooking();
        booking.setFromLocation(new LocationM("Bayside", FROM_LAT, FROM_LNG, "Bayside Marketplace"));
        booking.setToLocation(new LocationM("MIA", TO_LAT, TO_LNG, "Miami Airport"));
        // With both ends and the first vehicle set, the ride-later screens can finish.
        booking.setCurrentCar(VehicleRepo.getInstance().getVehicleList().get(0));
        a.findViewById(R.id.btnRideLater).performClick();
        ((TextView) a.findViewById(R.id.tvDate)).setText("Mar 7 2030");
        ((TextView) a.findViewById(R.id.tvTime)).setText("03:07 pm");
        a.findViewById(R.id.btnConfirmLater).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        // Confirming a later time shows the reminder dialog before going on.
        assertTrue(reminder instanceof RideReminerDialog && reminder.isShowing());
        reminder.findViewById(R.id.ok).performClick();
        Backend.settle();
        assertFalse(reminder.isShowing());
        assertTrue(a.getCurrentFragment() instanceof EstimatedFare);
        // After OK the booking's local type is expected to be 3223.
        assertEquals(3223, Booking.getBooking().getBookingTypeLocal());
    }

    @Test
    public void driverSheetCallsAndCancels() throws Exception {
        start(true);
        JSONObject booking = move(2);
        View sheet = a.findViewById(R.id.fragmentcontainer_bottomsheet);
        sheet.findViewById(R.id.dol_call).performClick();
        // The call button starts a dial intent with the shown number, not a direct call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 " + booking.getString("DriverPhone"), dial.getData().toString());

        sheet.findViewById(R.id.dol_cancel).performClick();
        Backend.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        assertEquals(6, server().getInt("BookingStatusId"));
        assertFalse(sheet.isShown());
        assertTrue(a.findViewById(R.id.ll_booking_sheet).isShown());
    }

    @Test
    public void actionBarStatusNamesTheDriverSteps() {
        Context c = RuntimeEnvironment.getApplication();
        // Only statuses 2, 3 and 9 have their own titles; every other one from 0 to 10 shows the
        // app name.
        for (int status = 0; status <= 10; status++) {
            String expected = status == 2 ? "Driver Accepted Your Ride" : status == 3 ? "Driver Is On The Way"
                    : status == 9 ? "Driver Has Arrived" : c.getString(R.string.app_name);
            assertEquals(expected, Helpers.getActionBarStatus(c, status));
        }
    }

    /** RoadApiHelper's snapped points (Roads stand-in) animated by AnimationHelper, frame by frame. */
    @Test
    public void roadsPathAnimatesTheCar() throws Exception {
        Backend.url();
        // With the choreographer paused, frames advance only as the looper's clock moves, so
        // frames() controls the animation.
        ShadowChoreographer.setPaused(true);
        Context c = RuntimeEnvironment.getApplication();
        GeoApiContext roadsContext = ApiClient.getRoadsContext(c.getString(R.string.google_maps_key_live));
        // p0 to p1 is 0.01 degrees north, and p1 to p2 is 0.01 degrees east.
        LatLng p0 = new LatLng(25.77, -80.19), p1 = new LatLng(25.78, -80.19), p2 = new LatLng(25.78, -80.18);
        Marker car = new Marker(new MarkerOptions().position(p0), m -> null);
        RoadApiHelper roads = new RoadApiHelper(new AnimationHelper(c, car, null), c, roadsContext);
        // Two points are queued but do not start the car.
        roads.callRoadApi(Arrays.asList(p1, p2));
        later(8);
        near(p0, car.getPosition());
        car = new Marker(new MarkerOptions().position(p0), m -> null);
        roads = new RoadApiHelper(new AnimationHelper(c, car, null), c, roadsContext);
        // 7 s over 4 points: 1750 ms each; the still point's time is carried (halved) to the next move.
        roads.callRoadApi(Arrays.asList(p0, p0, p1, p2));
        Backend.settle();
        frames(2000);
        assertTrue(car.getPosition().latitude > p0.latitude && car.getPosition().latitude < p1.latitude);
        frames(1200);
        assertEquals(p1.latitude, car.getPosition().latitude, 1e-6);
        assertTrue(car.getPosition().longitude < p2.longitude);
        frames(1800);
        near(p2, car.getPosition());
        // At the end the car faces along the last leg, from p1 to p2.
        assertEquals(SphericalUtil.computeHeading(p1, p2), car.getRotation(), 1e-3);
        // One point: the car is put there, turned 45 degrees.
        roads.callRoadApi(p0);
        Backend.settle();
        near(p0, car.getPosition());
        assertEquals(45f, car.getRotation(), 0);
        // Many points go in overlapping pages and come back once each, in order.
        List<LatLng> path = new ArrayList<>();
        // 230 points, 1e-4 degrees apart in latitude, more than one page of the roads request.
        for (int k = 0; k < 230; k++) {
            path.add(new LatLng(25.7 + k * 1e-4, -80.2));
        }
        List<SnappedPoint> snapped = new ArrayList<>();
        new AsynTaskSnapToRoad(path, roadsContext, c, snapped::addAll).execute();
        Backend.settle();
        // Overlapping pages must not duplicate points: exactly 230 come back, in the order sent.
        assertEquals(230, snapped.size());
        for (int k = 0; k < 230; k++) {
            assertEquals(path.get(k).latitude, snapped.get(k).location.lat, 1e-6);
        }
    }
}
