/*
 * Runs the passenger flow against the local backend server, sending each request through the app's
 * own IApiInterface and reading each reply with the app's own parsers. The first test is one
 * chain: sign-up, OTP check and login create the passenger; the vehicle lists and fare estimates
 * pick a car and a price; BookingRideHelper books the ride; the booking readers read it back. Ids
 * and objects from each step feed the next. The second test checks directions parsing and road
 * snapping. Three helpers run a Call synchronously and return its body as a string, a JSONObject
 * or a ResponseHelper result.
 */
package com.dd.catablackcar;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.helpers.BookingRideHelper;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.DirectionJsonParser;
import com.dd.catablackcar.helpers.GetBookingHelper;
import com.dd.catablackcar.helpers.VehicleRepo;
import com.dd.catablackcar.logical.AsynTaskSnapToRoad;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.BookingStatusModel;
import com.dd.catablackcar.models.Car;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.models.OptionalItemModel;
import com.dd.catablackcar.models.Passenger;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.dd.catablackcar.network.ResponseHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.model.SnappedPoint;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;
import retrofit2.Call;

import static org.junit.Assert.*;

/**
 * The backend stand-in on this machine, called through the app's own IApiInterface and read back by the app's own
 * parsing: the keys SignUp, SignIn, EstimatedFare and PreviewBooking read, ResponseHelper, PreferenceManager,
 * Gson into Car and BookingStatusModel, GetBookingHelper, DirectionJsonParser, AsynTaskSnapToRoad.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {

    /**
     * Three fixed places. The first is the origin of every fare estimate and of the booking below;
     * the other two serve as a near destination and a far one.
     */
    private static final LocationM AIRPORT = new LocationM("Miami International Airport", 25.7959, -80.2870, "2100 NW 42nd Ave, Miami, FL");
    private static final LocationM DOWNTOWN = new LocationM("Bayside Marketplace", 25.7784, -80.1868, "401 Biscayne Blvd, Miami, FL");
    private static final LocationM BEACH = new LocationM("Fort Lauderdale Beach", 26.1224, -80.1033, "Fort Lauderdale, FL");

    /**
     * Only the first test sets this, and fare() reads it, so fare() must not be called before the
     * assignment.
     */
    private IApiInterface api;

    @Test
    public void signUpOtpLoginCarsFareAndBooking() throws Exception {
        // Starts the server on first use, records its address in the catablackcar.server property
        // and resets it to seeded data for this test's application, so this call must come before
        // any request.
        Backend.url();
        api = ApiClient.getClient().create(IApiInterface.class);
        Context context = RuntimeEnvironment.getApplication();
        // nanoTime keeps the email unique across runs against the same server, so sign-up never
        // meets an existing account.
        String email = "s" + System.nanoTime() + "@example.com";

        // The server prints the OTP to standard output, so System.out goes to a buffer while
        // sign-up runs; the finally block restores the console even if the call throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        JSONObject signUp;
        try {
            signUp = json(api.registerPassenger("CreatePassenger", "Ann", "Lee", email, Backend.PASSWORD, "3055550100",
                    "", "", "", "", "device", "", 0.0, 0.0, false, "+1"));
        } finally {
            System.setOut(console);
        }
        // Sign-up and login replies are expected to carry a Status key only when they fail.
        assertFalse(signUp.toString(), signUp.has("Status"));
        // Binding the pattern to this exact email means printed codes for other accounts cannot
        // match; the code must be exactly six digits.
        Matcher otp = Pattern.compile("OTP for " + Pattern.quote(email) + ": (\\d{6})").matcher(printed.toString());
        assertTrue(printed.toString(), otp.find());

        // The wrong code is built so it always differs from the real one: 000001 if the printed
        // OTP is 000000, otherwise 000000.
        ResponseHelper.ResponceBody verified = body(api.verifyOtp("VerifyOtp", email, otp.group(1).equals("000000") ? "000001" : "000000"));
        assertFalse(verified.isSuccess);
        assertTrue(verified.errorMessage, verified.errorMessage.startsWith("Invalid code"));
        // The real code still succeeds after the rejected attempt.
        assertTrue(body(api.verifyOtp("VerifyOtp", email, otp.group(1))).isSuccess);
        PreferenceManager preferences = new PreferenceManager(context);
        // Stores the sign-up reply marked FromSignUp, to check that PreferenceManager builds the
        // full name from that reply's shape.
        preferences.setPassengerPreference(signUp.toString(), "FromSignUp");
        assertEquals("Ann Lee", preferences.getPassenger().getName());

        JSONObject login = json(api.getUserLoginInfo("GetUserLoginInfo", email, "Wrong123", "device", ""));
        assertEquals("Invalid email or password.", login.getString("ErrorMessage"));
        login = json(api.getUserLoginInfo("GetUserLoginInfo", email, Backend.PASSWORD, "device", ""));
        assertFalse(login.toString(), login.has("Status"));
        // Clearing AppController's passenger makes getPassenger below answer from the login reply
        // just stored, which the id, email and phone checks confirm.
        preferences.setPassengerPreference(login.toString(), "FromLogin");
        AppController.setmPassenger(null);
        Passenger passenger = AppController.getPassenger();
        assertEquals(signUp.getInt("PassengerId"), passenger.getPassengerId());
        assertEquals(email, passenger.getEmail());
        // The complete number is the country code, a hyphen, then the number: "+1" and
        // "3055550100" give "+1-3055550100".
        assertEquals("+1-3055550100", passenger.getCompletePhoneNumber());

        // cars, kept by region as MainActivity keeps them; the nearby ones with their ETA
        HashMap<Integer, ArrayList<Car>> regions = new HashMap<>();
        // computeIfAbsent creates a region's list the first time a car of that region appears, so
        // every car lands in exactly one list.
        for (Car car : new Gson().fromJson(string(api.getVehicleType("GetVehicleType")), Car[].class))
            regions.computeIfAbsent(car.getRegion(), r -> new ArrayList<>()).add(car);
        VehicleRepo.getInstance().setRegionVehicleList(regions);
        assertEquals("Lux Sedan", Common.getCarFromId(regions.get(1), 1).getName());
        // getAddressIdentifier maps an address word to a number; for car 11 in region 2 the key
        // Miami must give 2.
        assertEquals(Integer.valueOf(2), Common.getCarFromId(regions.get(2), 11).getAddressIdentifier().get("Miami"));
        List<Car> nearby = Arrays.asList(new Gson().fromJson(
                string(api.getAllNearbyVehicleTypes("GetAllNearbyVehicleTypes", AIRPORT.latitude, AIRPORT.longitude)), Car[].class));
        assertEquals(3, nearby.size());
        // eta starts at -1 and keeps the largest nearest-driver time, so the check after the loop
        // proves at least one non-negative time came back.
        int eta = -1;
        for (Car car : nearby) {
            assertEquals(2, car.getRegion());
            eta = Math.max(eta, car.getNearestDriverTime());
        }
        assertTrue(eta >= 0);
        // The sedan found here by name is the car for both estimates and for the booking; the
        // details read back later show vehicle type 11.
        Car sedan = Common.getCarFromName(new ArrayList<>(nearby), "Lux Sedan");

        // fares grow with the distance
        JSONObject near = fare(sedan, DOWNTOWN), far = fare(sedan, BEACH);
        // The near trip must be about 6.3 in distance, within 0.3; the far trip must be more than
        // three times longer, with a higher fare and a longer time.
        assertEquals(6.3, near.getDouble("Distance"), 0.3);
        assertTrue(far.toString(), far.getDouble("Distance") > 3 * near.getDouble("Distance"));
        assertTrue(far.toString(), far.getDouble("Fare") > near.getDouble("Fare") && near.getDouble("Fare") > 0);
        assertTrue(far.getDouble("Time") > near.getDouble("Time"));

        // a ride later booked through BookingRideHelper, read back as RideDetails and the status reader read it
        Booking.setBooking(null);
        Booking booking = Booking.getBooking();
        booking.setFromLocation(AIRPORT);
        booking.setToLocation(DOWNTOWN);
        booking.setCurrentCar(sedan);
        booking.setOptionalItemModel(new OptionalItemModel());
        booking.setNoOfPassengers(2);
        booking.setBookingTypeId(Common.BookingType.Transfer_Type.getValue());
        // Month 0 is the first month; the details below read this back as "2030-01-15 14:30:00".
        booking.setPickUpDate(new GregorianCalendar(2030, 0, 15, 14, 30).getTime());
        JSONObject made = json(new BookingRideHelper(api, context).getBookingCallResponce(3223));
        assertEquals(made.toString(), "Success", made.getString("Status"));
        assertEquals(Common.BookingStateType.Pending.getValue(), made.getInt("BookingStatusId"));
        // The id the near estimate announced as BookingIdToBeInserted is the id the booking
        // receives.
        assertEquals(near.getInt("BookingIdToBeInserted"), made.getInt("BookingId"));

        Booking[] details = new Booking[1];
        // The details answer arrives asynchronously, so settle() must run before details[0] is
        // read; the one-element array lets the lambda store its result.
        new GetBookingHelper(api, made.getInt("BookingId"), b -> details[0] = b).getBookingDetails();
        Backend.settle();
        assertEquals(made.getInt("BookingId"), details[0].getBookingID());
        assertEquals(AIRPORT.getName(), details[0].getFromLocation().getName());
        assertEquals(DOWNTOWN.getLatitude(), details[0].getToLocation().getLatitude(), 1e-9);
        assertEquals("2030-01-15 14:30:00", details[0].getPickUpDate());
        assertEquals(Integer.valueOf(2), details[0].getNoOfPassengers());
        assertEquals(11, details[0].getCurrentCar().getVehicleTypeId());
        assertEquals("Ann Lee", details[0].getPassengerName());
        // a null promo code is no promo code; a server error reports nothing and throws nothing
        JSONObject fetched = Backend.call("action=GetBookingDetails&bookingId=" + made.getInt("BookingId")).put("PromoCode", JSONObject.NULL);
        new GetBookingHelper(fetched, b -> details[0] = b).setBookingDateFromJson();
        assertFalse(details[0].getOptionalItemModel().isPromoCode());
        // From now on GetBookingDetails answers 500; details[0] staying null proves the callback
        // never runs and nothing is thrown.
        Backend.fail("GetBookingDetails", 500);
        details[0] = null;
        new GetBookingHelper(api, made.getInt("BookingId"), b -> details[0] = b).getBookingDetails();
        Backend.settle();
        assertNull(details[0]);

        // The booking just made is the passenger's current one; Gson maps the reply onto
        // BookingStatusModel, which must show status 1, the drop-off name and ride-later.
        ResponseHelper.ResponceBody status = body(api.getPassengerBookingStatus("GetPassengerCurrentBooking", passenger.getPassengerId()));
        BookingStatusModel model = new Gson().fromJson(status.responseJsonObject.toString(), BookingStatusModel.class);
        assertEquals(Integer.valueOf(made.getInt("BookingId")), model.getBookingId());
        assertEquals(Integer.valueOf(1), model.getBookingStatusId());
        assertEquals(DOWNTOWN.getName(), model.getToLocationName());
        assertFalse(model.isRideNow());
    }

    private JSONObject fare(Car car, LocationM to) throws Exception {
        // Estimates a trip from the first place to the given one for the car's vehicle type, with
        // the other arguments fixed; an error reply fails the test at once.
        JSONObject fare = json(api.getFareEstimations("GetEstimateFare", car.getVehicleTypeId(), 0, 1, "2030-01-15 14:30:00",
                AIRPORT.getName(), AIRPORT.getAddress(), AIRPORT.latitude, AIRPORT.longitude, to.getName(), to.getAddress(), to.latitude, to.longitude));
        assertFalse(fare.toString(), fare.has("Status"));
        return fare;
    }

    @Test
    public void directionsAndRoads() throws Exception {
        Backend.url();
        Context context = RuntimeEnvironment.getApplication();
        // The map client asks for a route to a distant literal coordinate pair, and the parser
        // must return exactly one route whose first point is the origin and whose last point is
        // the destination.
        JSONObject reply = new JSONObject(string(ApiClient.getMapClient().create(IApiInterface.class)
                .getMapsPoints(AIRPORT.latitude + "," + AIRPORT.longitude, "-33.8688,151.2093", "", true, true, true)));
        List<List<HashMap<String, String>>> routes = new DirectionJsonParser().parse(reply);
        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        assertEquals(AIRPORT.latitude, Double.parseDouble(path.get(0).get("lat")), 1e-9);
        assertEquals(AIRPORT.longitude, Double.parseDouble(path.get(0).get("lng")), 1e-9);
        assertEquals(-33.8688, Double.parseDouble(path.get(path.size() - 1).get("lat")), 1e-9);
        assertEquals(151.2093, Double.parseDouble(path.get(path.size() - 1).get("lng")), 1e-9);

        // 230 driver positions go in three overlapping pages and come back once each, in order
        List<LatLng> track = new ArrayList<>();
        // Each step adds 1e-4 to the latitude and subtracts 1e-4 from the longitude, so every
        // point is distinct and the order can be checked.
        for (int i = 0; i < 230; i++) track.add(new LatLng(25.7 + i * 1e-4, -80.2 - i * 1e-4));
        List<List<SnappedPoint>> snapped = new ArrayList<>();
        new AsynTaskSnapToRoad(track, ApiClient.getRoadsContext(context.getString(R.string.google_maps_key_live)), context,
                snapped::add).execute();
        // A settle lasts about 1.5 s (30 × 50 ms), so this waits up to about 30 s for the first
        // result.
        for (int i = 0; i < 20 && snapped.isEmpty(); i++) Backend.settle();
        assertNotNull(snapped.get(0));
        // Exactly 230 points must come back, none lost or repeated, each at its input coordinates
        // within 1e-7.
        assertEquals(230, snapped.get(0).size());
        for (int i = 0; i < 230; i++) {
            assertEquals(track.get(i).latitude, snapped.get(0).get(i).location.lat, 1e-7);
            assertEquals(track.get(i).longitude, snapped.get(0).get(i).location.lng, 1e-7);
        }
    }

    private static String string(Call<ResponseBody> call) throws Exception {
        // execute() runs the request on the test thread and blocks until the answer arrives, so no
        // settling is needed.
        return call.execute().body().string();
    }

    private static JSONObject json(Call<ResponseBody> call) throws Exception {
        return new JSONObject(string(call));
    }

    private static ResponseHelper.ResponceBody body(Call<ResponseBody> call) throws Exception {
        // ResponseHelper turns the text into the isSuccess, errorMessage and responseJsonObject
        // fields read above.
        return new ResponseHelper(string(call)).getResponseObject();
    }
}
