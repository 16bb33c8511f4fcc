// Stand-in for the ride backend (servicehandler.ashx), Google Directions and Google Roads, which can't be had: a small in-memory JDK HttpServer.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Routes: /service/servicehandler.ashx?action=..., /maps/api/directions/json, /v1/snapToRoads,
 * /images/NAME.png. Every start() has its own fresh state. Status ids are Common.BookingStateType's.
 */
public class BackendServer {

    static class Passenger {
        int id;
        String firstName, lastName, email, password, phone, countryCode, otp;
        String cpFirst = "", cpLast = "", cpEmail = "", cpPhone = "";
        boolean verified, forSomeoneElse;
        List<Card> cards = new ArrayList<>();
        Set<String> referred = new HashSet<>(), usedPromos = new HashSet<>();
    }

    static class Card {
        int profileId;
        String firstName, lastName, type, number, zip;
        long expiry;
    }

    static class VehicleType {
        int id, region, seats, childSeatPrice;
        String name, description, examples;
        double base, perMile, hourly, minFare, meetGreetPrice;

        VehicleType(int id, int region, String name, int seats, double base, double perMile, double hourly, String examples, String description) {
            this.id = id; this.region = region; this.name = name; this.seats = seats; this.base = base; this.perMile = perMile;
            this.hourly = hourly; this.examples = examples; this.description = description;
            minFare = base * 3; meetGreetPrice = 25; childSeatPrice = 15;
        }
    }

    static class Driver {
        int id, vehicleTypeId, ratings = 1;
        String firstName, lastName, phone, license, vehicleName;
        double lat, lng, ratingSum = 4.8;
        Integer bookingId;
    }

    static class Booking {
        int id, passengerId, typeId, status = 1, paymentStatus = 1, vehicleTypeId, passengers, hours, carSeats, airlineId;
        boolean rideNow, meetGreet, airport, bodyguard, deleted, feedbackUsed;
        Boolean arrival;
        String pickupDate, bookingDate, fromName, fromAddr, toName, toAddr, flight, pickupSign, comments, seatType1, seatType2;
        String gateNo, paxName, paxPhone, paxEmail, promo = "";
        Integer promoPct, driverId;
        Double rating;
        double fromLat, fromLng, toLat, toLng, baseAmount, total, gold, bodyguardCharges;
        List<Map<String, Object>> stops = new ArrayList<>();
        List<double[]> track = new ArrayList<>(); // {lat, lng, epoch ms}
    }

    static final String[] STATUS = {"", "Pending", "Accepted", "Driver Is On The Way", "Passenger On Board", "Completed",
            "Cancelled By Passenger", "Rejected", "Miami Beach Ride Timeout", "Driver On Location", "Expired"};
    static final double[][] REGION_CENTER = {{0, 0}, {41.850033, -87.6500523}, {25.7616822, -80.1917946}};
    static final int GOLD_RIDES = 5;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Map<Integer, Passenger> passengers = new LinkedHashMap<>();
    final Map<Integer, VehicleType> vehicles = new LinkedHashMap<>();
    final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    final Map<String, double[]> knownPlaces = new HashMap<>(); // name or address -> lat,lng (for Directions)
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final Map<String, Integer> failures = new ConcurrentHashMap<>();
    final Random random = new Random();
    int nextPassengerId = 1, nextBookingId = 1001, nextCardId = 5001;

    public static void main(String[] args) {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts a server with fresh state; port 0 picks a free port (see getAddress()). Stop it with stop(0). */
    public static HttpServer start(int port) {
        try {
            AtomicReference<BackendServer> backend = new AtomicReference<>(new BackendServer());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> backend.get().handle(exchange));
            // For tests and tries: back to the seeded state.
            server.createContext("/admin/reset", exchange -> {
                backend.set(new BackendServer());
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            });
            // For tests and tries: from now on an action (or a path with no action) answers with HTTP status code, or
            // with code 0 drops the connection; with no code it answers as usual again.
            server.createContext("/admin/fail", exchange -> {
                Map<String, String> p = params(exchange);
                if (s(p, "code").isEmpty()) backend.get().failures.remove(s(p, "action"));
                else backend.get().failures.put(s(p, "action"), i(p, "code"));
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            });
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    BackendServer() {
        vehicles.put(1, new VehicleType(1, 1, "Lux Sedan", 3, 15, 3.25, 65, "Cadillac XTS, Lincoln MKS", "Luxury sedan for up to 3 passengers."));
        vehicles.put(4, new VehicleType(4, 1, "Lux SUV", 5, 20, 4.00, 85, "Cadillac Escalade, Chevrolet Suburban", "Luxury SUV for up to 5 passengers."));
        vehicles.put(5, new VehicleType(5, 1, "Lux VAN", 10, 30, 4.75, 110, "Mercedes Sprinter", "Executive van for groups of 8 to 10."));
        vehicles.put(7, new VehicleType(7, 1, "S550", 3, 35, 5.50, 125, "Mercedes-Benz S550", "First-class sedan for up to 3 passengers."));
        vehicles.put(11, new VehicleType(11, 2, "Lux Sedan", 3, 18, 3.50, 70, "Cadillac XTS, Lincoln MKS", "Luxury sedan for up to 3 passengers."));
        vehicles.put(14, new VehicleType(14, 2, "Lux SUV", 5, 24, 4.25, 90, "Cadillac Escalade, Chevrolet Suburban", "Luxury SUV for up to 5 passengers."));
        vehicles.put(15, new VehicleType(15, 2, "Lux VAN", 10, 32, 5.00, 115, "Mercedes Sprinter", "Executive van for groups of 8 to 10."));
        String[] first = {"James", "Maria", "Robert", "Linda", "David", "Sofia", "Carlos"};
        String[] last = {"Walker", "Lopez", "Turner", "Reed", "Brooks", "Garcia", "Morales"};
        int n = 0;
        for (VehicleType vt : vehicles.values()) {
            for (int k = 0; k < 2; k++, n++) {
                Driver d = new Driver();
                d.id = 201 + n;
                d.vehicleTypeId = vt.id;
                d.firstName = first[n % first.length];
                d.lastName = last[(n * 3) % last.length];
                d.phone = String.format(Locale.US, "%s555%04d", vt.region == 1 ? "312" : "305", 100 + n);
                d.license = String.format(Locale.US, "%s-%04d", vt.region == 1 ? "IL" : "FL", 4100 + n * 7);
                d.vehicleName = vt.examples.split(",")[0];
                d.lat = Math.round((REGION_CENTER[vt.region][0] + 0.01 * (n % 5) - 0.02 + 0.004 * k) * 1e5) / 1e5;
                d.lng = Math.round((REGION_CENTER[vt.region][1] + 0.012 * (n % 4) - 0.015) * 1e5) / 1e5;
                drivers.put(d.id, d);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        Integer failure = null;
        try {
            Map<String, String> p = params(ex);
            failure = failures.get(p.getOrDefault("action", path));
            if (failure != null && failure == 0) {
                ex.close();
                return;
            } else if (failure != null) {
                throw new IllegalStateException("Failing as told: " + failure);
            }
            String host = "http://" + (ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host")
                    : "127.0.0.1:" + ex.getLocalAddress().getPort());
            Object answer;
            synchronized (this) {
                if (path.endsWith("/servicehandler.ashx")) {
                    answer = action(p.getOrDefault("action", ""), p, host);
                } else if (path.endsWith("/directions/json")) {
                    answer = directions(p);
                } else if (path.endsWith("/snapToRoads")) {
                    answer = snapToRoads(p);
                } else if (path.startsWith("/images/")) {
                    answer = null;
                } else {
                    answer = fail("Not found: " + path);
                    code = 404;
                }
            }
            if (answer == null) {
                String name = path.substring("/images/".length());
                body = uploads.containsKey(name) ? uploads.get(name) : png(64, 64, 0x202020 | (name.hashCode() & 0x9F9F9F));
                type = "image/png";
            } else {
                body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = GSON.toJson(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8);
            code = failure != null ? failure : 500;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query parameters and a form body together; names are matched ignoring case (bookingid/bookingId). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    static void parse(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static String s(Map<String, String> p, String k) {
        return p.getOrDefault(k, "").trim();
    }

    static int i(Map<String, String> p, String k) {
        try { return (int) Double.parseDouble(s(p, k)); } catch (NumberFormatException e) { return 0; }
    }

    static double d(Map<String, String> p, String k) {
        try { return Double.parseDouble(s(p, k)); } catch (NumberFormatException e) { return 0; }
    }

    static boolean b(Map<String, String> p, String k) {
        return Boolean.parseBoolean(s(p, k));
    }

    /** The envelope ResponseHelper reads: Status "Success"/"Failed", ErrorCode, ErrorMessage, Message, ErrorDetails, Response. */
    static Map<String, Object> ok(String message, Object response) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Status", "Success");
        m.put("ErrorCode", 0);
        m.put("ErrorMessage", "");
        m.put("Message", message);
        m.put("ErrorDetails", "");
        m.put("Response", response);
        return m;
    }

    static Map<String, Object> fail(String error) {
        Map<String, Object> m = ok(error, null);
        m.put("Status", "Failed");
        m.put("ErrorCode", 1);
        m.put("ErrorMessage", error);
        return m;
    }

    static Map<String, Object> with(Map<String, Object> m, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    // ---------------------------------------------------------------- actions

    Object action(String action, Map<String, String> p, String host) {
        Passenger pa = passengers.get(i(p, "passengerId"));
        Booking bk = bookings.get(i(p, "bookingId"));
        switch (action) {
            case "CreatePassenger": return createPassenger(p, host);
            case "VerifyOtp": {
                Passenger x = byEmail(s(p, "email"));
                if (x == null) return fail("No account found for this email.");
                if (x.verified) return fail("This account is already verified. Please sign in.");
                if (!s(p, "otp").equals(x.otp)) return fail("Invalid code. Please check the code sent to your email.");
                x.verified = true;
                x.otp = null;
                return ok("Your account is verified.", passengerJson(x, host));
            }
            case "ResendOtp": {
                Passenger x = byEmail(s(p, "email"));
                if (x == null) return fail("No account found for this email.");
                if (x.verified) return fail("This account is already verified. Please sign in.");
                newOtp(x);
                return ok("A new code has been sent to " + x.email + ".", null);
            }
            case "GetUserLoginInfo": {
                Passenger x = byEmail(s(p, "email"));
                if (x == null || !x.password.equals(p.getOrDefault("password", ""))) return fail("Invalid email or password.");
                if (!x.verified) return with(fail("Your account is not verified yet. Please enter the code sent to your email."), "ErrorCode", 2);
                return passengerJson(x, host);
            }
            case "sendPasswordToPassengerEmail": {
                Passenger x = byEmail(s(p, "email"));
                if (x == null) return fail("No account is registered with this email.");
                System.out.println("Password for " + x.email + ": " + x.password);
                System.out.flush();
                return ok("Your password has been sent to " + x.email + ".", null);
            }
            case "GetPassengerInfo":
                return pa == null ? fail("Passenger not found.") : passengerJson(pa, host);
            case "UpdatePassengerProfile": return updateProfile(pa, p, host);
            case "UpdatePassengerAdditionalContactInformation": {
                if (pa == null) return fail("Passenger not found.");
                setContact(pa, p);
                return passengerJson(pa, host);
            }
            case "ChangePassword": {
                if (pa == null) return fail("Passenger not found.");
                if (!pa.password.equals(p.getOrDefault("oldPassword", ""))) return fail("Your old password is incorrect.");
                if (p.getOrDefault("newPassword", "").isEmpty()) return fail("Please enter a new password.");
                pa.password = p.get("newPassword");
                return ok("Your password has been changed.", null);
            }
            case "AddNewCreditCard": return addCard(pa, p);
            case "GetCreditCardInfoByPassengerId": {
                List<Object> list = new ArrayList<>();
                if (pa != null) for (Card c : pa.cards) list.add(cardJson(pa, c));
                return list;
            }
            case "GetVehicleType": {
                List<Object> list = new ArrayList<>();
                for (VehicleType vt : vehicles.values()) list.add(vehicleJson(vt, host));
                return list;
            }
            case "GetAllNearbyVehicleTypes": return nearbyVehicleTypes(d(p, "latitude"), d(p, "longitude"), host);
            case "GetNearByVehicle": {
                List<Object> list = new ArrayList<>();
                for (Driver dr : freeDriversNear(i(p, "vehicleTypeId"), d(p, "latitude"), d(p, "longitude")))
                    list.add(driverJson(dr, host, d(p, "latitude"), d(p, "longitude")));
                return list;
            }
            case "GetDrivers": {
                List<Object> list = new ArrayList<>();
                for (Driver dr : drivers.values())
                    if (dr.vehicleTypeId == i(p, "vehicleTypeId")) list.add(driverJson(dr, host, null, null));
                return list;
            }
            case "GetDriverProfile": {
                Driver dr = drivers.get(i(p, "driverId"));
                return dr == null ? fail("Driver not found.") : driverJson(dr, host, null, null);
            }
            case "GetDriverPreviewDetails": {
                if (bk == null) return fail("Booking not found.");
                if (bk.driverId == null) return fail("No driver has been assigned to this ride yet.");
                return ok("", with(driverJson(drivers.get(bk.driverId), host, bk.fromLat, bk.fromLng), "BookingId", bk.id));
            }
            case "GetDriverPositions": return driverPositions(bk, s(p, "datetime"));
            case "GetEstimateFare": {
                VehicleType vt = vehicles.get(i(p, "vehicleTypeId"));
                if (vt == null) return fail("Unknown vehicle type.");
                learnPlaces(p);
                double[] f = fare(vt, i(p, "bookingTypeId"), i(p, "noOfHours"), d(p, "fromLocationLatitude"), d(p, "fromLocationLongitude"),
                        d(p, "toLocationLatitude"), d(p, "toLocationLongitude"));
                return with(new LinkedHashMap<>(), "Fare", f[0], "Distance", f[1], "Time", f[2], "BookingIdToBeInserted", nextBookingId,
                        "VehicleTypeId", vt.id);
            }
            case "GetAdditionalServiceByVehicleTypeId": {
                VehicleType vt = vehicles.get(i(p, "vehicleTypeId"));
                if (vt == null) return fail("Unknown vehicle type.");
                return with(new LinkedHashMap<>(), "VehicleTypeId", vt.id, "MeetNGreetPrice", vt.meetGreetPrice, "ChildSeatPrice", vt.childSeatPrice);
            }
            case "GetAdditionalFeatures":
                return List.of(with(new LinkedHashMap<>(), "Id", 1, "Name", "Bodyguard", "HourlyRate", 45, "TransferRate", 120, "IsActive", true));
            case "GetAirlineList": {
                String[][] airlines = {{"American Airlines", "AA"}, {"Delta Air Lines", "DL"}, {"United Airlines", "UA"},
                        {"Southwest Airlines", "WN"}, {"JetBlue Airways", "B6"}, {"Spirit Airlines", "NK"}};
                List<Object> list = new ArrayList<>();
                for (int k = 0; k < airlines.length; k++)
                    list.add(with(new LinkedHashMap<>(), "Id", k + 1, "Name", airlines[k][0], "ShortName", airlines[k][1]));
                return list;
            }
            case "GetFAQ": return texts(new String[][]{
                    {"How do I book a ride?", "Choose your pick-up and drop-off on the map, pick a car, check the estimated fare and confirm."},
                    {"Can I book a ride for later?", "Yes. Choose Ride Later and pick the date and time of your pick-up."},
                    {"How is the fare estimated?", "From the distance between pick-up and drop-off and the rate of the chosen car; hourly rides by the hour."},
                    {"Can I cancel a ride?", "Yes, from My Rides. Rides cancelled before a driver is on the way are free of charge."},
                    {"What is Gold Membership?", "After " + GOLD_RIDES + " completed rides you get a 10% discount on every ride for a year."}});
            case "GetTermAndConditions": return texts(new String[][]{
                    {"Bookings", "A booking is confirmed once a driver accepts it. Fares shown before booking are estimates."},
                    {"Cancellations", "Cancelling after the driver is on the way or has arrived is charged to the card on file."},
                    {"Payments", "Rides are charged to the passenger's card after completion, with a 2.5% processing fee."}});
            case "IsEligibleForDiscount": {
                if (pa == null) return fail("Passenger not found.");
                Map<String, Object> m = promo(pa, s(p, "promoCode"));
                return m;
            }
            case "GoldMemembershipEligiblity": {
                if (pa == null) return fail("Passenger not found.");
                int done = completedRides(pa.id);
                boolean eligible = done >= GOLD_RIDES;
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                return with(ok(eligible ? "Congratulations! You are a Gold Member."
                                : "Complete " + (GOLD_RIDES - done) + " more rides to become a Gold Member.", null),
                        "Eligible", eligible, "Percentage", 10.0, "Count", Math.max(0, GOLD_RIDES - done),
                        "StartDate", eligible ? f.format(new Date()) : "", "EndDate", eligible ? f.format(end.getTime()) : "");
            }
            case "RefferalCount":
                return pa == null ? fail("Passenger not found.") : with(ok("", null), "Count", pa.referred.size());
            case "ReferAFriend": {
                Passenger x = passengers.get(i(p, "senderId"));
                String email = s(p, "email").toLowerCase(Locale.US);
                if (x == null) return fail("Passenger not found.");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address.");
                if (email.equalsIgnoreCase(x.email)) return fail("You cannot refer yourself.");
                if (byEmail(email) != null) return fail("This person already has an account.");
                if (!x.referred.add(email)) return fail("You have already referred this email.");
                System.out.println("Referral from passenger " + x.id + " to " + email);
                return ok("Your invitation has been sent to " + email + ".", null);
            }
            case "CreateBooking": return createBooking(pa, p);
            case "UpdateBooking": return updateBooking(bk, pa, p);
            case "GetBookingDetails":
                return bk == null || bk.deleted ? fail("Booking not found.") : bookingJson(bk, host);
            case "GetPassengerCurrentBooking": {
                Passenger x = passengers.get(i(p, "PassengerId"));
                if (x == null) return fail("Passenger not found.");
                // The current ride, else the latest one (so a ride that just ended reads as ended).
                Booking cur = null, latest = null;
                for (Booking b : bookings.values()) {
                    if (b.passengerId != x.id || b.deleted) continue;
                    if (isCurrent(b)) cur = b;
                    if (latest == null || b.id > latest.id) latest = b;
                }
                if (cur == null) cur = latest;
                return cur == null ? fail("You have no current ride.") : ok("", bookingJson(cur, host));
            }
            case "GetAllBookedRides": {
                if (pa == null) return fail("Passenger not found.");
                List<Object> list = new ArrayList<>();
                for (Booking b : bookings.values()) if (b.passengerId == pa.id && !b.deleted) list.add(0, bookingJson(b, host));
                return ok(list.isEmpty() ? "You have no rides yet." : "", list);
            }
            case "IsRideCanEdit": {
                if (bk == null || bk.deleted) return fail("Booking not found.");
                if (bk.rideNow) return fail("A ride-now booking cannot be edited; cancel it instead.");
                if (bk.status != 1 && bk.status != 2) return fail("This ride can no longer be edited (" + STATUS[bk.status] + ").");
                return ok("This ride can be edited.", bookingJson(bk, host));
            }
            case "IsRideCanCancelWithoutCharge": {
                if (bk == null || bk.deleted) return fail("Booking not found.");
                if (!cancellable(bk)) return fail("This ride can no longer be cancelled (" + STATUS[bk.status] + ").");
                boolean free = bk.status == 1 || bk.status == 2;
                double charge = free ? 0 : cancelCharge(bk);
                return ok(free ? "This ride can be cancelled without charge." : String.format(Locale.US,
                                "Your driver is already on the way. Cancelling now costs $ %.2f, charged to your card. Cancel anyway?", charge),
                        with(new LinkedHashMap<>(), "BookingId", bk.id, "BookingStatusId", bk.status, "IsCancelWithoutCharge", free, "CancellationCharge", charge));
            }
            case "CancelRide": {
                if (bk == null || bk.deleted) return fail("Booking not found.");
                if (!cancellable(bk)) return fail("This ride can no longer be cancelled (" + STATUS[bk.status] + ").");
                if (bk.status != 1 && bk.status != 2) return fail("Your driver is already on the way; this ride can only be cancelled with a charge.");
                setStatus(bk, 6);
                return ok("Your ride has been cancelled.", null);
            }
            case "CancelBookingByPassengerWithAuthorizedAndCapture": {
                if (bk == null || bk.deleted) return fail("Booking not found.");
                if (!cancellable(bk)) return fail("This ride can no longer be cancelled (" + STATUS[bk.status] + ").");
                Passenger x = passengers.get(bk.passengerId);
                Card card = null;
                for (Card c : x.cards)
                    if (c.profileId == i(p, "paymentProfileId") || ("cus_" + x.id).equals(s(p, "stripeCustomerProfileId"))) card = c;
                if (card == null) return fail("No card on file to charge the cancellation fee. Please add a card.");
                double charge = bk.status == 1 || bk.status == 2 ? 0 : cancelCharge(bk);
                setStatus(bk, 6);
                bk.total = charge;
                bk.paymentStatus = charge > 0 ? 2 : 1;
                return ok(charge > 0 ? String.format(Locale.US, "Your ride has been cancelled. $ %.2f was charged to your card ending in %s.",
                        charge, last4(card.number)) : "Your ride has been cancelled.", null);
            }
            case "DeleteRide": {
                if (bk == null || bk.deleted) return fail("Booking not found.");
                if (bk.status != 5 && bk.status != 6 && bk.status != 7 && bk.status != 8 && bk.status != 10)
                    return fail("Only finished or cancelled rides can be deleted.");
                bk.deleted = true;
                return ok("The ride has been deleted.", null);
            }
            case "RateDriver": {
                if (bk == null) return fail("Booking not found.");
                if (bk.status != 5) return fail("You can only rate a completed ride.");
                if (bk.rating != null) return fail("You have already rated this ride.");
                bk.rating = Math.max(0, Math.min(5, d(p, "rating")));
                bk.feedbackUsed = true;
                Driver dr = bk.driverId == null ? null : drivers.get(bk.driverId);
                if (dr != null) {
                    dr.ratingSum += bk.rating;
                    dr.ratings++;
                }
                Map<String, Object> m = ok("Thank you for your feedback.", null);
                m.put("ErrorMessage", "Thank you for your feedback."); // Feedback toasts ErrorMessage on success too
                return m;
            }
            case "CancelFeedback": {
                if (bk == null) return fail("Booking not found.");
                bk.feedbackUsed = true;
                return ok("", null);
            }
            case "AdminSetBookingStatus": return adminSetStatus(bk, p, host);
            default:
                return fail("Unknown action: " + action);
        }
    }

    // ---------------------------------------------------------------- passengers

    Passenger byEmail(String email) {
        for (Passenger x : passengers.values()) if (x.email.equalsIgnoreCase(email.trim())) return x;
        return null;
    }

    void newOtp(Passenger x) {
        x.otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        System.out.println("OTP for " + x.email + ": " + x.otp);
        System.out.flush();
    }

    Object createPassenger(Map<String, String> p, String host) {
        String email = s(p, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid email address.");
        if (p.getOrDefault("password", "").isEmpty()) return fail("Please enter a password.");
        Passenger x = byEmail(email);
        if (x != null && x.verified) return fail("An account with this email already exists.");
        if (x == null) {
            x = new Passenger();
            x.id = nextPassengerId++;
            passengers.put(x.id, x);
        }
        x.email = email;
        x.firstName = s(p, "firstName");
        x.lastName = s(p, "lastName");
        x.password = p.get("password");
        x.phone = s(p, "contactNumber");
        x.countryCode = s(p, "countryCode").isEmpty() ? "+1" : s(p, "countryCode");
        x.forSomeoneElse = b(p, "isAccountForSomeoneElse");
        x.cpFirst = s(p, "additionalContactFirstName");
        x.cpLast = s(p, "additionalContactLastName");
        x.cpEmail = s(p, "additionalContactEmail");
        x.cpPhone = s(p, "additionalContactNumber");
        newOtp(x);
        return passengerJson(x, host);
    }

    /** The passenger the way PreferenceManager.getPassenger and MyProfile read it (flat, no Status). */
    Map<String, Object> passengerJson(Passenger x, String host) {
        String photo = uploads.containsKey("passenger_" + x.id + ".png") ? host + "/images/passenger_" + x.id + ".png" : "";
        return with(new LinkedHashMap<>(), "PassengerId", x.id, "FirstName", x.firstName, "LastName", x.lastName, "Email", x.email,
                "Phone", x.phone, "CountryCode", x.countryCode, "PaymentGateWay", 1,
                "ContactPersonFirstName", x.cpFirst, "ContactPersonLastName", x.cpLast, "ContactPersonEmail", x.cpEmail,
                "ContactPersonPhone", x.cpPhone, "ProfilePhoto", photo, "Profile", photo, "IsVerified", x.verified,
                "IsAccountForSomeoneElse", x.forSomeoneElse, "IsAddtionalContactRequired", x.forSomeoneElse && x.cpFirst.isEmpty());
    }

    void setContact(Passenger x, Map<String, String> p) {
        x.cpFirst = s(p, "contactPersonFirstName");
        x.cpLast = s(p, "contactPersonLastName");
        x.cpEmail = s(p, "contactPersonEmail");
        x.cpPhone = s(p, "contactPersonPhone");
    }

    Object updateProfile(Passenger x, Map<String, String> p, String host) {
        if (x == null) return fail("Passenger not found.");
        Passenger other = byEmail(s(p, "email"));
        if (other != null && other != x) return fail("This email is already used by another account.");
        if (!s(p, "email").isEmpty()) x.email = s(p, "email");
        x.firstName = s(p, "firstName");
        x.lastName = s(p, "lastName");
        x.phone = s(p, "contactNumber");
        if (!s(p, "countryCode").isEmpty()) x.countryCode = s(p, "countryCode");
        setContact(x, p);
        if (!s(p, "profilePhoto").isEmpty()) {
            try {
                uploads.put("passenger_" + x.id + ".png", Base64.getMimeDecoder().decode(s(p, "profilePhoto")));
            } catch (IllegalArgumentException e) {
                return fail("The profile photo could not be read.");
            }
        }
        return passengerJson(x, host);
    }

    // ---------------------------------------------------------------- cards

    Object addCard(Passenger x, Map<String, String> p) {
        if (x == null) return fail("Passenger not found.");
        String number = s(p, "cardNumber").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{13,19}") || !luhn(number)) return fail("Invalid card number.");
        if (!s(p, "cvv").matches("\\d{3,4}")) return fail("Invalid security code.");
        Date exp = null;
        for (String f : new String[]{"yyyy-MM-dd", "MM/yyyy", "MM/yy"}) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
                sdf.setLenient(false);
                exp = sdf.parse(s(p, "expirationDate"));
                break;
            } catch (java.text.ParseException ignored) {
            }
        }
        if (exp == null) return fail("Invalid expiration date.");
        Calendar c = Calendar.getInstance();
        c.setTime(exp);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        if (c.getTimeInMillis() < System.currentTimeMillis()) return fail("This card has expired.");
        Card card = new Card();
        card.profileId = nextCardId++;
        card.firstName = s(p, "firstName");
        card.lastName = s(p, "lastName");
        card.number = number;
        card.zip = s(p, "zipCode");
        card.expiry = c.getTimeInMillis();
        char first = number.charAt(0);
        card.type = first == '4' ? "Visa" : first == '5' || first == '2' ? "Master" : first == '3' ? "American Express"
                : first == '6' ? "Discover" : s(p, "cardType");
        x.cards.add(0, card);
        return with(new LinkedHashMap<>(), "CustomerProfileId", "cus_" + x.id, "PaymentProfileId", String.valueOf(card.profileId));
    }

    static boolean luhn(String n) {
        int sum = 0;
        for (int k = 0; k < n.length(); k++) {
            int dgt = n.charAt(n.length() - 1 - k) - '0';
            if (k % 2 == 1) dgt = dgt * 2 > 9 ? dgt * 2 - 9 : dgt * 2;
            sum += dgt;
        }
        return sum % 10 == 0;
    }

    static String last4(String n) {
        return n.substring(n.length() - 4);
    }

    /** CreditCardMasked is the last four digits: the app shows it after its own "xxxxxxxxxxxx-". */
    Map<String, Object> cardJson(Passenger x, Card c) {
        return with(new LinkedHashMap<>(), "CardType", c.type, "CreditCardMasked", last4(c.number), "ExpirationDate", "/Date(" + c.expiry + ")/",
                "ANetPaymentProfileId", c.profileId, "StripeCustomerProfileId", "cus_" + x.id, "FirstName", c.firstName,
                "LastName", c.lastName, "ZipCode", c.zip);
    }

    // ---------------------------------------------------------------- vehicles and drivers

    Map<String, Object> vehicleJson(VehicleType vt, String host) {
        Map<String, Integer> ids = new LinkedHashMap<>();
        if (vt.region == 1) ids.put("Chicago", 1);
        else for (String a : new String[]{"Miami", "Fort Lauderdale", "Orlando", "Fort Myers"}) ids.put(a, 2);
        return with(new LinkedHashMap<>(), "Id", vt.id, "VehicleTypeId", vt.id, "Name", vt.name, "Description", vt.description,
                "VehicleTypes", vt.examples, "VehicleTypeImage", host + "/images/car_" + vt.id + ".png", "NoOfSeats", vt.seats,
                "Region", vt.region, "AddressIdentifer", ids, "BaseFare", vt.base, "RatePerMile", vt.perMile, "HourlyRate", vt.hourly);
    }

    static int regionOf(double lat, double lng) {
        return miles(lat, lng, REGION_CENTER[2][0], REGION_CENTER[2][1]) < 300 ? 2 : 1;
    }

    Object nearbyVehicleTypes(double lat, double lng, String host) {
        List<Object> list = new ArrayList<>();
        for (VehicleType vt : vehicles.values()) {
            if (vt.region != regionOf(lat, lng)) continue;
            List<Driver> near = freeDriversNear(vt.id, lat, lng);
            Map<String, Object> m = vehicleJson(vt, host);
            m.put("availableCars", near.size());
            m.put("nearestDriverTime", near.isEmpty() ? -1 : etaMinutes(near.get(0), lat, lng));
            m.put("distanceFromYou", near.isEmpty() ? "Not in range" : String.format(Locale.US, "%.1f mi", miles(near.get(0).lat, near.get(0).lng, lat, lng)));
            list.add(m);
        }
        return list;
    }

    /** Free drivers of a vehicle type within 30 miles, nearest first. */
    List<Driver> freeDriversNear(int vehicleTypeId, double lat, double lng) {
        List<Driver> list = new ArrayList<>();
        for (Driver dr : drivers.values())
            if (dr.vehicleTypeId == vehicleTypeId && dr.bookingId == null && miles(dr.lat, dr.lng, lat, lng) <= 30) list.add(dr);
        list.sort((a, c) -> Double.compare(miles(a.lat, a.lng, lat, lng), miles(c.lat, c.lng, lat, lng)));
        return list;
    }

    static int etaMinutes(Driver dr, double lat, double lng) {
        return (int) Math.round(miles(dr.lat, dr.lng, lat, lng) / 25.0 * 60);
    }

    /** DriverModel's keys; with a reference point also Distance (miles), DistanceString, Time (minutes) and timeInString. */
    Map<String, Object> driverJson(Driver dr, String host, Double lat, Double lng) {
        VehicleType vt = vehicles.get(dr.vehicleTypeId);
        Map<String, Object> m = with(new LinkedHashMap<>(), "Id", dr.id, "FirstName", dr.firstName, "LastName", dr.lastName,
                "Email", dr.firstName.toLowerCase(Locale.US) + "." + dr.lastName.toLowerCase(Locale.US) + "@drivers.example",
                "PhoneNumber", dr.phone, "CountryCode", "+1", "VehicleLicense", dr.license, "VehicleName", dr.vehicleName,
                "VehicleTypeId", vt.id, "VehicleType", vt.name, "NoOfSeats", vt.seats, "CurrentLatitude", dr.lat, "CurrentLongitude", dr.lng,
                "CurrentLatitudeString", String.valueOf(dr.lat), "CurrentLongitudeString", String.valueOf(dr.lng),
                "DriverStatusId", dr.bookingId == null ? 1 : 2, "DriverStatus", dr.bookingId == null ? "Available" : "On Ride",
                "ActiveBookings", dr.bookingId == null ? 0 : 1, "IsActive", true, "IsDeleted", false,
                "photoPath", host + "/images/driver_" + dr.id + ".png", "DriverPhotoPath", host + "/images/driver_" + dr.id + ".png",
                "Rating", Math.round(dr.ratingSum / dr.ratings * 10) / 10.0);
        if (lat != null) {
            double mi = miles(dr.lat, dr.lng, lat, lng);
            int eta = etaMinutes(dr, lat, lng);
            with(m, "Distance", Math.round(mi * 100) / 100.0, "DistanceString", String.format(Locale.US, "%.1f mi", mi),
                    "Time", eta, "timeInString", eta + " mins");
        }
        return m;
    }

    // ---------------------------------------------------------------- fares and bookings

    /** {fare $, distance miles, time minutes}: transfers by the straight-line distance, hourly rides by the hour (2 at least). */
    static double[] fare(VehicleType vt, int bookingTypeId, int hours, double fLat, double fLng, double tLat, double tLng) {
        double mi = tLat == 0 && tLng == 0 ? 0 : miles(fLat, fLng, tLat, tLng);
        double time = Math.max(1, Math.round(mi / 30.0 * 60));
        double fare = Math.max(vt.minFare, vt.base + vt.perMile * mi);
        if (bookingTypeId == 2) {
            fare = vt.hourly * Math.max(2, hours);
            time = Math.max(2, hours) * 60;
        }
        return new double[]{Math.round(fare * 100) / 100.0, Math.round(mi * 100) / 100.0, time};
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    void learnPlaces(Map<String, String> p) {
        for (String side : new String[]{"from", "to"}) {
            double lat = d(p, side + "LocationLatitude"), lng = d(p, side + "LocationLongitude");
            if (lat == 0 && lng == 0) continue;
            for (String k : new String[]{side + "LocationName", side + "LocationAddress"})
                if (!s(p, k).isEmpty()) knownPlaces.put(s(p, k).toLowerCase(Locale.US), new double[]{lat, lng});
        }
    }

    int completedRides(int passengerId) {
        int n = 0;
        for (Booking b : bookings.values()) if (b.passengerId == passengerId && b.status == 5) n++;
        return n;
    }

    /** Seeded codes: WELCOME15 (first ride, DiscountFirstPercentage) and FRIEND10 (after a referral, DiscountReferPercentage). */
    Map<String, Object> promo(Passenger x, String code) {
        String c = code.trim().toUpperCase(Locale.US);
        if (!c.equals("WELCOME15") && !c.equals("FRIEND10")) return fail("This promo code is not valid.");
        if (x.usedPromos.contains(c)) return fail("You have already used this promo code.");
        if (c.equals("WELCOME15")) {
            if (completedRides(x.id) > 0) return fail("This promo code is only valid on your first ride.");
            return with(ok("You get 15% off your first ride.", null), "DiscountFirstPercentage", 15);
        }
        boolean referred = !x.referred.isEmpty();
        for (Passenger o : passengers.values()) referred |= o.referred.contains(x.email.toLowerCase(Locale.US));
        if (!referred) return fail("This promo code needs a referral: refer a friend first.");
        return with(ok("You get 10% off for your referral.", null), "DiscountReferPercentage", 10);
    }

    void fillBooking(Booking b, Passenger x, VehicleType vt, Map<String, String> p) {
        learnPlaces(p);
        b.passengerId = x.id;
        b.vehicleTypeId = vt.id;
        b.passengers = i(p, "NumberOfPassenger");
        b.fromName = s(p, "fromLocationName");
        b.fromAddr = s(p, "fromLocationAddress");
        b.fromLat = d(p, "fromLocationLatitude");
        b.fromLng = d(p, "fromLocationLongitude");
        b.toName = s(p, "toLocationName");
        b.toAddr = s(p, "toLocationAddress");
        b.toLat = d(p, "toLocationLatitude");
        b.toLng = d(p, "toLocationLongitude");
        b.pickupDate = s(p, "pickupDate");
        b.bookingDate = s(p, "bookingDate");
        b.airlineId = i(p, "airlineId");
        b.flight = s(p, "flight");
        b.meetGreet = b(p, "meetInGreet");
        b.pickupSign = s(p, "pickupSign");
        b.comments = s(p, "comments");
        b.carSeats = i(p, "carSeats");
        b.seatType1 = s(p, "carSeatType1");
        b.seatType2 = s(p, "carSeatType2");
        b.paxName = (s(p, "passengerFirstName") + " " + s(p, "passengerLastName")).trim();
        b.paxPhone = s(p, "passengerPhone");
        b.paxEmail = s(p, "passengerEmail");
        b.hours = i(p, "noOfHours");
        b.airport = b(p, "IsAirportSelected");
        b.typeId = i(p, "bookingTypeId") == 2 ? 2 : 1;
        b.rideNow = b(p, "IsRideNow");
        b.arrival = p.containsKey("IsArrival") ? b(p, "IsArrival") : null;
        b.gateNo = p.containsKey("GateNo") ? s(p, "GateNo") : null;
        b.bodyguard = b(p, "IsBodyGuardSelected");
        b.gold = d(p, "goldenMembershipDiscount");
        b.stops = new ArrayList<>();
        if (b.typeId == 2 && !s(p, "HourlyBookingData").isEmpty()) {
            for (JsonElement e : JsonParser.parseString(s(p, "HourlyBookingData")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                b.stops.add(with(new LinkedHashMap<>(), "LocationName", o.get("LocationName").getAsString(),
                        "LocationAddress", o.get("LocationAddress").getAsString(), "Latitude", o.get("Latitude").getAsDouble(),
                        "Longitude", o.get("Longitude").getAsDouble()));
            }
        }
        if (!s(p, "promoCode").isEmpty() && !s(p, "promoCode").equalsIgnoreCase(b.promo)) {
            Map<String, Object> pr = promo(x, s(p, "promoCode"));
            if ("Success".equals(pr.get("Status"))) {
                b.promo = s(p, "promoCode").toUpperCase(Locale.US);
                b.promoPct = (Integer) pr.getOrDefault("DiscountFirstPercentage", pr.get("DiscountReferPercentage"));
                x.usedPromos.add(b.promo);
            }
        }
        // Amounts as PreviewBooking shows them: fare + extras, 2.5% processing fee, then promo and gold discounts.
        double[] f = fare(vt, b.typeId, b.hours, b.fromLat, b.fromLng, b.toLat, b.toLng);
        b.baseAmount = f[0];
        b.bodyguardCharges = b.bodyguard ? (b.typeId == 2 ? 45 * b.hours : 120) : 0;
        double sub = f[0] + (b.airport && b.meetGreet ? vt.meetGreetPrice : 0) + (b.rideNow ? 0 : b.carSeats * vt.childSeatPrice) + b.bodyguardCharges;
        double tbr = sub + sub * 0.025;
        b.total = new BigDecimal(tbr - (b.promoPct == null ? 0 : b.promoPct / 100.0 * tbr) - b.gold).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    Object createBooking(Passenger x, Map<String, String> p) {
        if (x == null) return fail("Passenger not found.");
        VehicleType vt = vehicles.get(i(p, "vehicleTypeId"));
        if (vt == null) return fail("Unknown vehicle type.");
        if (b(p, "IsRideNow")) {
            for (Booking o : bookings.values())
                if (o.passengerId == x.id && o.rideNow && (o.status <= 4 || o.status == 9))
                    return with(fail("You already have a ride in progress (booking " + o.id + ")."), "BookingStatusId", o.status, "BookingId", o.id);
        }
        Booking b = new Booking();
        b.id = nextBookingId++;
        fillBooking(b, x, vt, p);
        bookings.put(b.id, b);
        return with(ok(b.rideNow ? "Your booking has been placed. We are finding you a driver."
                : "Your ride has been booked for " + b.pickupDate + ".", null), "BookingId", b.id, "BookingStatusId", b.status);
    }

    Object updateBooking(Booking b, Passenger x, Map<String, String> p) {
        if (b == null || b.deleted) return fail("Booking not found.");
        if (x == null || x.id != b.passengerId) return fail("This booking belongs to another passenger.");
        VehicleType vt = vehicles.get(i(p, "vehicleTypeId"));
        if (vt == null) return fail("Unknown vehicle type.");
        if (b.status == 5) return with(fail("This ride is already completed."), "BookingStatusId", 5, "BookingId", b.id);
        if (b.status != 1 && b.status != 2)
            return with(fail("This ride can no longer be changed (" + STATUS[b.status] + ")."), "BookingStatusId", b.status, "BookingId", b.id);
        fillBooking(b, x, vt, p);
        return with(ok("Your booking " + b.id + " has been updated.", null), "BookingId", b.id, "BookingStatusId", b.status);
    }

    /** One booking, under the keys GetBookingHelper, MyRides and BookingStatusModel (Gson) read. */
    Map<String, Object> bookingJson(Booking b, String host) {
        VehicleType vt = vehicles.get(b.vehicleTypeId);
        String[] airlines = {"", "American Airlines", "Delta Air Lines", "United Airlines", "Southwest Airlines", "JetBlue Airways", "Spirit Airlines"};
        Passenger x = passengers.get(b.passengerId);
        Map<String, Object> m = with(new LinkedHashMap<>(), "BookingId", b.id, "PassengerId", b.passengerId,
                "BookingTypeId", b.typeId, "BookingStatusId", b.status, "BookingStatus", STATUS[b.status], "PaymentStatusId", b.paymentStatus,
                "isRideNow", b.rideNow, "PickupDateTimeString", b.pickupDate, "BookingDate", b.bookingDate, "NoOfHours", b.hours,
                "NumberOfPassenger", b.passengers,
                "FromLocationName", b.fromName, "FromLocationAddress", b.fromAddr, "FromLatitude", b.fromLat, "FromLongitude", b.fromLng,
                "ToLocationName", b.toName, "ToLocationAddress", b.toAddr, "ToLatitude", b.toLat, "ToLongitude", b.toLng,
                "fromLocationName", b.fromName, "fromLocationAddress", b.fromAddr, "toLocationName", b.toName, "toLocationAddress", b.toAddr,
                "Stops", b.stops, "VehicleTypeId", vt.id, "VehicleType", vt.name, "VehiclePhoto", host + "/images/car_" + vt.id + ".png",
                "AirlineId", b.airlineId, "AirlineName", b.airlineId > 0 && b.airlineId < airlines.length ? airlines[b.airlineId] : "",
                "Flight", b.flight, "IsMeetInGreet", b.meetGreet, "PickupSign", b.pickupSign, "Comments", b.comments,
                "CarSeats", b.carSeats, "CarSeatType1", b.seatType1, "CarSeatType2", b.seatType2, "IsAirportSelectedLocation", b.airport,
                "GateNo", b.gateNo, "IsArrival", b.arrival, "IsBodyGuardRequired", b.bodyguard, "BodyGuardCharges", b.bodyguardCharges,
                "PassengerName", b.paxName, "PasengerPhone", b.paxPhone, "PassengerEmail", b.paxEmail,
                "PassengerFirstName", x.firstName, "PassengerLastName", x.lastName, "PassengerPhone", b.paxPhone,
                "BaseAmount", b.baseAmount, "TotalAmount", b.total, "PromoCode", b.promo, "PromoCodePercentage", b.promoPct,
                "GoldenMembershipDiscount", b.gold, "IsFeedBackRequired", b.status == 5 && b.rating == null,
                "IsFeedBackScreenUsed", b.feedbackUsed, "DriverId", b.driverId);
        Driver dr = b.driverId == null ? null : drivers.get(b.driverId);
        if (dr != null) {
            with(m, "Driver", dr.firstName + " " + dr.lastName, "DriverName", dr.firstName + " " + dr.lastName, "DriverPhone", dr.phone,
                    "CountryCode", "+1", "VehilceLicense", dr.license, "DriverPhotoPath", host + "/images/driver_" + dr.id + ".png",
                    "Rating", Math.round(dr.ratingSum / dr.ratings * 10) / 10.0, "DriverLatitude", dr.lat, "DriverLongitude", dr.lng);
        }
        return m;
    }

    /** A passenger's current booking: a ride under way, a ride-now still pending or accepted, or a completed ride waiting for feedback. */
    static boolean isCurrent(Booking b) {
        if (b.deleted) return false;
        if (b.status == 3 || b.status == 4 || b.status == 9) return true;
        if (b.rideNow && (b.status == 1 || b.status == 2)) return true;
        return b.status == 5 && b.rating == null && !b.feedbackUsed && b.driverId != null;
    }

    static boolean cancellable(Booking b) {
        return b.status == 1 || b.status == 2 || b.status == 3 || b.status == 9;
    }

    double cancelCharge(Booking b) {
        return vehicles.get(b.vehicleTypeId).base * 2;
    }

    void setStatus(Booking b, int status) {
        b.status = status;
        Driver dr = b.driverId == null ? null : drivers.get(b.driverId);
        if (dr != null && (status == 5 || status == 6 || status == 7 || status == 8 || status == 10) && Integer.valueOf(b.id).equals(dr.bookingId))
            dr.bookingId = null;
        if (status == 5) b.paymentStatus = 2;
    }

    static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** Positions of the booking's driver after datetime (UTC "yyyy-MM-dd HH:mm:ss"); with none newer, the latest one. */
    Object driverPositions(Booking b, String datetime) {
        if (b == null) return fail("Booking not found.");
        if (b.driverId == null || b.track.isEmpty()) return fail("No driver has been assigned to this ride yet.");
        long since = 0;
        try {
            since = utc().parse(datetime.replace('T', ' ')).getTime();
        } catch (java.text.ParseException ignored) {
        }
        List<Object> list = new ArrayList<>();
        for (double[] t : b.track) if ((long) t[2] > since) list.add(positionJson(t));
        if (list.isEmpty()) list.add(positionJson(b.track.get(b.track.size() - 1)));
        return ok("", list);
    }

    static Map<String, Object> positionJson(double[] t) {
        return with(new LinkedHashMap<>(), "Latitude", t[0], "Longitude", t[1], "DateTime", utc().format(new Date((long) t[2])));
    }

    /** Stands in for the driver's side: status (optional), driverId (optional), driverLat/driverLng (optional). */
    Object adminSetStatus(Booking b, Map<String, String> p, String host) {
        if (b == null) return fail("Booking not found.");
        int status = p.containsKey("status") ? i(p, "status") : b.status;
        if (status < 1 || status > 10) return fail("Status must be 1 to 10.");
        if (b.driverId == null && (status == 2 || status == 3 || status == 4 || status == 5 || status == 9 || p.containsKey("driverId"))) {
            Driver pick = drivers.get(i(p, "driverId"));
            if (pick == null) pick = nearestFree(b, true);
            if (pick == null) pick = nearestFree(b, false);
            if (pick == null) return fail("No free driver to assign.");
            b.driverId = pick.id;
            pick.bookingId = b.id;
            b.track.add(new double[]{pick.lat, pick.lng, System.currentTimeMillis()});
        }
        Driver dr = b.driverId == null ? null : drivers.get(b.driverId);
        if (dr != null && p.containsKey("driverLat") && p.containsKey("driverLng")) {
            dr.lat = d(p, "driverLat");
            dr.lng = d(p, "driverLng");
            b.track.add(new double[]{dr.lat, dr.lng, System.currentTimeMillis()});
        }
        setStatus(b, status);
        return ok("Booking " + b.id + " is now " + STATUS[status] + ".", bookingJson(b, host));
    }

    /** The free driver nearest to the pick-up, of the booking's vehicle type when sameType. */
    Driver nearestFree(Booking b, boolean sameType) {
        Driver pick = null;
        for (Driver dr : drivers.values())
            if (dr.bookingId == null && (!sameType || dr.vehicleTypeId == b.vehicleTypeId)
                    && (pick == null || miles(dr.lat, dr.lng, b.fromLat, b.fromLng) < miles(pick.lat, pick.lng, b.fromLat, b.fromLng))) pick = dr;
        return pick;
    }

    static List<Object> texts(String[][] rows) {
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < rows.length; k++)
            list.add(with(new LinkedHashMap<>(), "Id", k + 1, "Title", rows[k][0], "Content", rows[k][1], "DisplayText", rows[k][0]));
        return list;
    }

    // ---------------------------------------------------------------- Google stand-ins

    double[] point(String text) {
        String t = text == null ? "" : text.trim();
        // Real Google Directions geocodes any address, place name or place ID; this stub only
        // resolves "lat,lng" text or a name or address seen earlier in a fare or booking request,
        // and every other origin or destination gives NOT_FOUND.
        if (t.matches("-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?")) {
            String[] ll = t.split(",");
            return new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        }
        return knownPlaces.get(t.toLowerCase(Locale.US));
    }

    /** Google Directions: one route, one leg, one step, the straight line origin -> destination. */
    Object directions(Map<String, String> p) {
        // The real Directions API needs a valid key and answers REQUEST_DENIED without one; this
        // stub ignores key, mode, waypoints and alternatives. It returns a single straight
        // two-point route, and geocoded_waypoints stays empty even when the status is OK, where
        // Google lists one entry per waypoint.
        double[] a = point(p.get("origin")), z = point(p.get("destination"));
        if (a == null || z == null) return with(new LinkedHashMap<>(), "geocoded_waypoints", List.of(), "routes", List.of(), "status", "NOT_FOUND");
        String line = encode(new double[][]{a, z});
        double mi = miles(a[0], a[1], z[0], z[1]);
        // Travel time here is the straight-line distance at a fixed 30 mph, with at least 60
        // seconds; Google derives it from the road network and, when asked, from traffic.
        long secs = Math.max(60, Math.round(mi / 30.0 * 3600));
        // The value fields keep Google's units, metres for distance and seconds for duration, but
        // the distance itself is measured along a great circle, not along roads.
        Map<String, Object> dist = with(new LinkedHashMap<>(), "text", String.format(Locale.US, "%.1f mi", mi), "value", Math.round(mi * 1609.344));
        Map<String, Object> dur = with(new LinkedHashMap<>(), "text", Math.round(secs / 60.0) + " mins", "value", secs);
        Map<String, Object> start = latLng(a), end = latLng(z);
        Map<String, Object> step = with(new LinkedHashMap<>(), "distance", dist, "duration", dur, "start_location", start, "end_location", end,
                "html_instructions", "Head to destination", "polyline", with(new LinkedHashMap<>(), "points", line), "travel_mode", "DRIVING");
        Map<String, Object> leg = with(new LinkedHashMap<>(), "distance", dist, "duration", dur, "start_address", p.getOrDefault("origin", ""),
                "end_address", p.getOrDefault("destination", ""), "start_location", start, "end_location", end, "steps", List.of(step),
                "via_waypoint", List.of());
        Map<String, Object> bounds = with(new LinkedHashMap<>(), "northeast", latLng(new double[]{Math.max(a[0], z[0]), Math.max(a[1], z[1])}),
                "southwest", latLng(new double[]{Math.min(a[0], z[0]), Math.min(a[1], z[1])}));
        Map<String, Object> route = with(new LinkedHashMap<>(), "bounds", bounds, "copyrights", "Stand-in", "legs", List.of(leg),
                "overview_polyline", with(new LinkedHashMap<>(), "points", line), "summary", "Straight line", "warnings", List.of(),
                "waypoint_order", List.of());
        return with(new LinkedHashMap<>(), "geocoded_waypoints", List.of(), "routes", List.of(route), "status", "OK");
    }

    static Map<String, Object> latLng(double[] ll) {
        return with(new LinkedHashMap<>(), "lat", ll[0], "lng", ll[1]);
    }

    /** Google's encoded polyline format. */
    static String encode(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] pt : points) {
            long lat = Math.round(pt[0] * 1e5), lng = Math.round(pt[1] * 1e5);
            encodeValue(lat - pLat, sb);
            encodeValue(lng - pLng, sb);
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** Google Roads snapToRoads: the given points, in order, with their indexes. */
    Object snapToRoads(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        // Real Roads snapToRoads moves each point onto the nearest road and, with
        // interpolate=true, adds points along the road between them; this stub ignores interpolate
        // and returns the given points unchanged, in order, with their indexes. It also sets no
        // limit on the number of points, while Google accepts at most 100 per request and requires
        // a key, which this stub ignores.
        String[] parts = s(p, "path").isEmpty() ? new String[0] : s(p, "path").split("\\|");
        for (int k = 0; k < parts.length; k++) {
            double[] ll = point(parts[k]);
            // Google answers an invalid path with HTTP 400 and this error object; here the object
            // comes back with HTTP 200, because handle only changes the code for unknown paths,
            // thrown errors and set failures. A place name that point could resolve is still
            // rejected, since it has no comma.
            if (ll == null || !parts[k].contains(","))
                return with(new LinkedHashMap<>(), "error", with(new LinkedHashMap<>(), "code", 400, "message", "Invalid path: " + parts[k], "status", "INVALID_ARGUMENT"));
            // Google returns real Place IDs of road segments, possibly repeated for points on the
            // same road; this stub builds a text from the point's own coordinates instead.
            list.add(with(new LinkedHashMap<>(), "location", with(new LinkedHashMap<>(), "latitude", ll[0], "longitude", ll[1]),
                    "originalIndex", k, "placeId", String.format(Locale.US, "stand-in-%.5f,%.5f", ll[0], ll[1])));
        }
        return with(new LinkedHashMap<>(), "snappedPoints", list);
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream dos = new DeflaterOutputStream(z)) {
            dos.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
