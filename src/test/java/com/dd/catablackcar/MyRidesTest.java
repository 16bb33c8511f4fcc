/*
 * Robolectric tests that drive the passenger's My Rides screen from app start against the server
 * reached through Backend. openMyRides logs in, can seed bookings with server actions, then starts
 * MainActivity and opens the list from the drawer. Each test finds rows by adapter position and
 * taps views, and Backend.settle runs after each step so that replies and fragment changes finish
 * before the asserts. The fields done, later and now carry booking ids from setup to the asserts,
 * and laterExtras only takes effect if set before openMyRides. The last test binds MyRidesAdapter
 * straight to one holder, with no server, to cover every status.
 */
package com.dd.catablackcar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.adapters.MyRidesAdapter;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.fragments.RideDetails;
import com.dd.catablackcar.fragments.UseCreditCard;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.models.Ride;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, my rides: each job from the start, on a passenger's rides made through the server. */
@RunWith(RobolectricTestRunner.class)
public class MyRidesTest {

    MainActivity activity;
    RecyclerView rides;
    /**
     * Booking ids set by openMyRides(true). JUnit makes a new instance for each test, so they
     * start at zero and never carry over between tests.
     */
    int done, later, now;
    /** More of the ride later's fields, as CreateBooking parameters. */
    String laterExtras = "";

    /** Books from PortMiami to `to` as BookingRideHelper's call does; returns the booking id. */
    static int book(int passengerId, boolean rideNow, String pickup, String to, double lat, double lng) throws Exception {
        // The pickup's spaces become '+' for form encoding, while `to` must already be encoded.
        // Anything appended to `to` that starts with '&' becomes extra query parameters. The id is
        // read from the BookingId field of the JSON reply.
        return Backend.call("action=CreateBooking&passengerId=" + passengerId + "&vehicleTypeId=1&NumberOfPassenger=2"
                + "&fromLocationName=PortMiami&fromLocationAddress=1015+N+America+Way&fromLocationLatitude=25.778167"
                + "&fromLocationLongitude=-80.179444&toLocationName=" + to + "&toLocationAddress=Miami&toLocationLatitude=" + lat
                + "&toLocationLongitude=" + lng + "&pickupDate=" + pickup.replace(' ', '+') + "&bookingTypeId=1&IsRideNow=" + rideNow
                + "&passengerFirstName=Ann&passengerLastName=Lee&passengerPhone=%2B1-3055550100&comments=Gate+4")
                .getInt("BookingId");
    }

    /**
     * A logged-in passenger (withRides: a card, a completed ride, a ride later and a ride now whose driver is on the
     * way), then from the start the drawer's My rides. Rows are newest first: 0 now, 1 later, 2 done.
     */
    void openMyRides(boolean withRides) throws Exception {
        // Backend is prepared before login, and the static booking is cleared so that a booking
        // left by an earlier test does not reach the new activity.
        Backend.url();
        Booking.setBooking(null);
        Backend.logIn(RuntimeEnvironment.getApplication());
        // Every seeded booking and card belongs to this logged-in passenger.
        int id = AppController.getPassenger().getPassengerId();
        if (withRides) {
            // The card is added first so the charged cancel later has a card whose number ends in
            // 1111 to name in its toast.
            Backend.call("action=AddNewCreditCard&firstName=Ann&lastName=Lee&cardType=Visa&cardNumber=4111111111111111"
                    + "&cvv=123&zipCode=33101&expirationDate=12/2035&passengerId=" + id);
            done = book(id, false, "2030-05-01 09:15:00", "Wynwood+Walls", 25.801, -80.1994);
            // Status 5 is shown as Completed in the adapter rows asserted at the end of this file.
            Backend.call("action=AdminSetBookingStatus&status=5&bookingId=" + done);
            Backend.call("action=CancelFeedback&bookingId=" + done); // rated or skipped: no Feedback screen at the start
            // laterExtras is glued onto the destination name, so its parameters join this
            // booking's query.
            later = book(id, false, "2031-06-02 14:30:00", "Vizcaya" + laterExtras, 25.7443, -80.2105);
            // Booking order done, later, now matches the newest-first rows: 0 is now, 1 is later,
            // 2 is done.
            now = book(id, true, "2026-01-05 10:00:00", "Kaseya+Center", 25.7814, -80.187);
            // Status 3 makes this ride show as Driver On The Way, which allows a cancel with
            // charges.
            Backend.call("action=AdminSetBookingStatus&status=3&bookingId=" + now);
        }
        // The activity starts only after seeding, so its first status check already sees these
        // bookings.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
        activity.findViewById(R.id.menuicon).performClick();
        RecyclerView drawer = activity.findViewById(R.id.RecyclerView);
        // Drawer rows are matched by their label. If no row reads "My Rides", nothing is clicked
        // and the title assert below fails.
        for (int i = 0; i < drawer.getChildCount(); i++)
            if (((TextView) drawer.getChildAt(i).findViewById(R.id.name)).getText().toString().equals("My Rides"))
                drawer.getChildAt(i).findViewById(R.id.parent).performClick();
        Backend.settle();
        // The action bar title confirms that the list fragment actually replaced the start screen.
        assertEquals("My Rides", text(activity.getWindow().getDecorView(), R.id.actionbarbtitle));
    }

    View row(int i) {
        // The list is fetched again on every call and stored in `rides`, which later asserts use
        // for the item count.
        rides = activity.findViewById(R.id.rv_my_rides);
        // Without a measure and layout pass, findViewHolderForAdapterPosition returns null. The
        // 5000 px height gives all three rows a holder.
        rides.measure(0, 0);
        rides.layout(0, 0, 1080, 5000);
        return rides.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A row's shown fields, "-" for a hidden one. */
    static String text(View v, int id) {
        View t = v.findViewById(id);
        // Any non-visible view (INVISIBLE or GONE) gives "-". A visible TextView gives its text,
        // and any other visible view, such as an icon, gives "+".
        return t.getVisibility() != View.VISIBLE ? "-" : t instanceof TextView ? ((TextView) t).getText().toString() : "+";
    }

    static String row(View r) {
        StringBuilder s = new StringBuilder();
        // A fixed order of nine fields, each followed by '|'. For example, a pending ride reads
        // from|to|date|time|Pending|-|+|+|-|.
        for (int id : new int[]{R.id.from, R.id.to, R.id.date, R.id.time, R.id.status, R.id.totalAmount, R.id.cancel, R.id.edit, R.id.delete})
            s.append(text(r, id)).append('|');
        return s.toString();
    }

    Fragment shown() {
        // The fragment in the main container, so it changes with every navigation step.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
    }

    void tap(View v) throws Exception {
        v.performClick();
        // Settling after each click lets the server call and any fragment change it starts finish
        // first.
        Backend.settle();
    }

    void tap(int id) throws Exception {
        // The id is looked up only inside the shown fragment's view.
        tap(shown().getView().findViewById(id));
    }

    /** Answers the dialog shown: its message, after tapping Yes. */
    static String yes() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the click, because tapping Yes dismisses the dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        return message;
    }

    static String toast() {
        // Toasts here use a custom view whose first child holds the text.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    int status(int booking) throws Exception {
        // The server's current status id for the booking, read after a UI action to check what was
        // saved.
        return Backend.call("action=GetBookingDetails&bookingId=" + booking).getInt("BookingStatusId");
    }

    @Test
    public void listShowsEachRideWithItsStatusAndTheTotalOfAPaidRide() throws Exception {
        openMyRides(true);
        // Row 0 is the ride-now booking with status 3: the cancel and edit icons show, while total
        // and delete are hidden.
        assertEquals("PortMiami|Kaseya Center|01/05/2026|10:00 am|Driver On The Way|-|+|+|-|", row(row(0)));
        assertEquals("PortMiami|Vizcaya|06/02/2031|02:30 pm|Pending|-|+|+|-|", row(row(1)));
        // The total comes from the server rather than being written into the test, and is joined
        // with Java's default double-to-string.
        double total = Backend.call("action=GetBookingDetails&bookingId=" + done).getDouble("TotalAmount");
        assertEquals("PortMiami|Wynwood Walls|05/01/2030|09:15 am|Completed|Total: $" + total + "|-|-|+|",
                row(row(2)));
        assertEquals(3, rides.getAdapter().getItemCount());
        // Status backgrounds are compared by the drawable resource they were made from.
        assertEquals(R.drawable.orange_rounded_background, shadowOf(row(0).findViewById(R.id.status).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.green_rounded_background, shadowOf(row(2).findViewById(R.id.status).getBackground()).getCreatedFromResId());
    }

    @Test
    public void noRidesShowAnEmptyList() throws Exception {
        openMyRides(false);
        // A passenger with no bookings still reaches the list, with zero items.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_my_rides)).getAdapter().getItemCount());
    }

    @Test
    public void detailsShowTheBookingAndItsRoute() throws Exception {
        openMyRides(true);
        // Row 1 is the ride-later booking, so the details screen shows its id, passenger, route
        // and comment.
        tap(row(1).findViewById(R.id.next));
        assertTrue(shown() instanceof RideDetails);
        View v = shown().getView();
        // bookNo is expected to end in a space after the id.
        assertEquals(later + " |Ann Lee|PortMiami, 1015 N America Way|Vizcaya, Miami|06/02/2031|02:30 pm|2|Lux Sedan|Gate 4",
                text(v, R.id.bookNo) + "|" + text(v, R.id.p_name) + "|" + text(v, R.id.pickuploc) + "|" + text(v, R.id.drop_off_location)
                        + "|" + text(v, R.id.date) + "|" + text(v, R.id.time) + "|" + text(v, R.id.noofpassengers) + "|"
                        + text(v, R.id.type_of_vehicle) + "|" + text(v, R.id.comments));
        // The route map sits two fragment levels down: the details fragment holds the route
        // fragment, which holds the map.
        Fragment route = shown().getChildFragmentManager().findFragmentById(R.id.ride_route_map);
        Object[] map = new Object[1];
        ((SupportMapFragment) route.getChildFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> map[0] = m);
        Backend.settle();
        // The polylines are read from a private field of the map object by reflection.
        List<Polyline> lines = ReflectionHelpers.getField(map[0], "polylines");
        List<LatLng> points = lines.get(0).getPoints();
        LatLng from = points.get(0), to = points.get(points.size() - 1);
        // Four decimals are enough to compare. For example, 25.778167 and -80.179444 at the start
        // become 25.7782,-80.1794.
        assertEquals("25.7782,-80.1794 25.7443,-80.2105",
                String.format("%.4f,%.4f %.4f,%.4f", from.latitude, from.longitude, to.latitude, to.longitude));
    }

    @Test
    public void hourlyDetailsShowADropOffSouthOfTheEquator() throws Exception {
        openMyRides(false);
        // An hourly booking (bookingTypeId 2 with noOfHours) with both ends at negative latitudes,
        // made after the list has already loaded empty.
        Backend.call("action=CreateBooking&passengerId=" + AppController.getPassenger().getPassengerId() + "&vehicleTypeId=1"
                + "&NumberOfPassenger=1&bookingTypeId=2&noOfHours=3&IsRideNow=false&pickupDate=2031-06-02+14:30:00"
                + "&fromLocationName=Circular+Quay&fromLocationAddress=Sydney&fromLocationLatitude=-33.861&fromLocationLongitude=151.211"
                + "&toLocationName=Bondi+Beach&toLocationAddress=Sydney&toLocationLatitude=-33.891&toLocationLongitude=151.277");
        // Going back and reopening the list reloads it, so the new booking becomes row 0.
        activity.onBackPressed();
        activity.replaceWithMyRidesFragment();
        Backend.settle();
        tap(row(0).findViewById(R.id.next));
        assertEquals("Bondi Beach, Sydney", text(shown().getView(), R.id.drop_off_location));
    }

    @Test
    public void editGoesThroughTheBookingScreensAndSavesTheNewPassengerCount() throws Exception {
        openMyRides(true);
        tap(row(1).findViewById(R.id.edit));
        ((Spinner) shown().getView().findViewById(R.id.spinner_nop)).setSelection(2);
        Backend.settle();
        // The edit runs the same screens as a new booking, in order: book now, next, confirm, and
        // then the summary's confirm.
        tap(R.id.book_now);
        tap(R.id.next);
        tap(R.id.confirm);
        assertTrue(Backend.screenText(shown().getView()).contains("Passengers\n3\n"));
        tap(R.id.confirmbooking);
        JSONObject saved = Backend.call("action=GetBookingDetails&bookingId=" + later);
        // Only the passenger count changes. The pickup date and time must come back as originally
        // booked.
        assertEquals("3 2031-06-02 14:30:00", saved.getInt("NumberOfPassenger") + " " + saved.getString("PickupDateTimeString"));
    }

    @Test
    public void editOfAnAirportRideKeepsItsFlight() throws Exception {
        // The later booking gets a second fromLocationName plus an airline and flight. It must be
        // set before openMyRides books it.
        laterExtras = "&fromLocationName=Miami+Airport&airlineId=2&flight=DL+1234";
        openMyRides(true);
        tap(row(1).findViewById(R.id.edit));
        tap(R.id.book_now);
        // The flight is filled in from the saved booking when the edit reaches the airport step.
        assertEquals("DL 1234", text(shown().getView(), R.id.et_flight));
        tap(R.id.next);
        tap(R.id.confirm);
        tap(R.id.confirmbooking);
        assertEquals("DL 1234", Backend.call("action=GetBookingDetails&bookingId=" + later).getString("Flight"));
    }

    @Test
    public void refusedEditAndCancelShowTheServersMessage() throws Exception {
        openMyRides(true);
        // Editing the ride-now booking is refused, and the server's message is shown as a toast.
        tap(row(0).findViewById(R.id.edit));
        assertEquals("A ride-now booking cannot be edited; cancel it instead.", toast());
        // Status 4 (Passenger On Board) makes the server refuse the cancel as well.
        Backend.call("action=AdminSetBookingStatus&status=4&bookingId=" + now);
        tap(row(0).findViewById(R.id.cancel));
        assertEquals("This ride can no longer be cancelled (Passenger On Board).", toast());
        // After both refusals the list stays on screen.
        assertEquals("My Rides", text(activity.getWindow().getDecorView(), R.id.actionbarbtitle));
    }

    @Test
    public void cancelWithoutChargeConfirmsAndShowsTheRideCancelled() throws Exception {
        openMyRides(true);
        // The pending ride-later booking gets the plain confirm, with no charge.
        tap(row(1).findViewById(R.id.cancel));
        assertEquals("Do you want to cancel this ride?", yes());
        // Status 6 is the Cancelled status, and the row shows it without reopening the list.
        assertEquals(6, status(later));
        assertEquals("Cancelled", text(row(1), R.id.status));
    }

    @Test
    public void cancelWithChargesGoesThroughTheCardScreen() throws Exception {
        openMyRides(true);
        tap(row(0).findViewById(R.id.cancel));
        // The ride-now booking whose driver is on the way asks for a charge, and Yes opens the
        // card screen.
        assertTrue(yes().startsWith("Your driver is already on the way. Cancelling now costs $"));
        assertTrue(shown() instanceof UseCreditCard);
        tap(R.id.confirm);
        // The toast is passed as the assert message so a failure shows its text.
        assertTrue(toast(), toast().contains("charged to your card ending in 1111"));
        assertEquals(6, status(now));
        // After a charged cancel the app returns to the list, whose row 0 now reads Cancelled.
        assertTrue(shown() instanceof com.dd.catablackcar.fragments.MyRides);
        assertEquals("Cancelled", text(row(0), R.id.status));
    }

    @Test
    public void failedCancelWithChargesLeavesTheRide() throws Exception {
        openMyRides(true);
        tap(row(0).findViewById(R.id.cancel));
        yes();
        String action = "CancelBookingByPassengerWithAuthorizedAndCapture";
        // With a 500 reply, the confirm leaves the card screen open.
        Backend.fail(action, 500);
        tap(R.id.confirm);
        assertTrue(shown() instanceof UseCreditCard);
        // The connection drops after the passenger went back.
        Backend.fail(action, 0);
        // Clicked without settling, so the request is still pending when the fragment is popped.
        shown().getView().findViewById(R.id.confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        activity.getSupportFragmentManager().popBackStackImmediate();
        Backend.settle();
        // The progress dialog has to be closed even though its screen left before the reply.
        assertFalse(progress.isShowing());
        // Neither failure changed the ride: it stays at status 3.
        assertEquals(3, status(now));
    }

    @Test
    public void deleteOfAFinishedRideDropsItsRow() throws Exception {
        openMyRides(true);
        // Row 2 is the completed ride, the only one that shows delete.
        tap(row(2).findViewById(R.id.delete));
        assertEquals("Do you want to delete this ride?", yes());
        // The row is gone locally and also on the server, which now lists two bookings.
        assertEquals(2, rides.getAdapter().getItemCount());
        assertEquals(2, Backend.call("action=GetAllBookedRides&passengerId=" + AppController.getPassenger().getPassengerId())
                .getJSONArray("Response").length());
    }

    /**
     * MyRidesAdapter on one recycled row: cancel or delete and edit by status, Common's status text and colour, the total
     * only for a paid completed ride, and an hourly ride's stops.
     */
    @Test
    public void rowsFollowTheStatusRulesWhenRecycled() {
        // Statuses 1 to 10 in turn, read back through getBookingStatusId, all with amount 46.125.
        // The Completed row expects it as $46.12.
        ArrayList<Ride> list = new ArrayList<>();
        for (int status = 1; status <= 10; status++)
            list.add(new Ride(new LocationM("A", "a"), new LocationM("B", "b"), status, status, 2, 1, "", "2030-01-02 13:05:00", 46.125));
        // A second Completed ride, built with different arguments, whose total stays hidden. Its
        // pickup just after midnight shows as 12:05 am.
        list.add(new Ride(new LocationM("A", "a"), new LocationM("B", "b"), 11, 5, 1, 1, "", "2030-01-02 00:05:00", 50));
        // Hourly rides with an empty drop-off: this one has two stops and shows S1 where the
        // drop-off would be. The next one has none and shows "No Stops".
        Ride hourly = new Ride(new LocationM("A", "a"), new LocationM("", ""), 12, 1, 1, 2, "", "2030-01-02 12:00:00", 0);
        hourly.setStops(new ArrayList<>(Arrays.asList(new LocationM("S1", "s1"), new LocationM("S2", "s2"))));
        list.add(hourly);
        list.add(new Ride(new LocationM("A", "a"), new LocationM("", ""), 13, 1, 1, 2, "", "2030-01-02 12:00:00", 0));
        MyRidesAdapter adapter = new MyRidesAdapter(list, RuntimeEnvironment.getApplication(), new Fragment());
        // One holder is bound for every position, so each bind must reset what the previous status
        // showed or hid.
        MyRidesAdapter.mViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Indexed by status id. Slot 0 is never read, because statuses start at 1.
        int[] colours = {0, R.drawable.blue_rounded_background, R.drawable.green_rounded_background, R.drawable.orange_rounded_background,
                R.drawable.orange_rounded_background, R.drawable.green_rounded_background, R.drawable.red_rounded_background,
                R.drawable.red_rounded_background, R.drawable.blue_rounded_background, R.drawable.blue_rounded_background,
                R.drawable.red_rounded_background};
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            adapter.onBindViewHolder(holder, i);
            View r = holder.itemView;
            int status = list.get(i).getBookingStatusId();
            assertEquals(colours[status], shadowOf(r.findViewById(R.id.status).getBackground()).getCreatedFromResId());
            // Three more columns follow the nine: the first stop's label, the address line and the
            // second stop's name.
            rows.append(row(r)).append(text(r, R.id.tol)).append('|').append(text(r, R.id.toairline)).append('|')
                    .append(text(r, R.id.stop2_name)).append('\n');
        }
        assertEquals("A|B|01/02/2030|01:05 pm|Pending|-|+|+|-|-|b|-\n"
                + "A|B|01/02/2030|01:05 pm|Accepted|-|+|+|-|-|b|-\n"
                + "A|B|01/02/2030|01:05 pm|Driver On The Way|-|+|+|-|-|b|-\n"
                + "A|B|01/02/2030|01:05 pm|Passenger On Board|-|+|+|-|-|b|-\n"
                + "A|B|01/02/2030|01:05 pm|Completed|Total: $46.12|-|-|+|-|b|-\n"
                + "A|B|01/02/2030|01:05 pm|Cancelled|-|-|+|+|-|b|-\n"
                + "A|B|01/02/2030|01:05 pm|Rejected|-|-|+|+|-|b|-\n"
                + "A|B|01/02/2030|01:05 pm|Timed Out|-|+|+|-|-|b|-\n"
                + "A|B|01/02/2030|01:05 pm|Driver On Location|-|+|+|-|-|b|-\n"
                + "A|B|01/02/2030|01:05 pm|Expired|-|-|-|+|-|b|-\n"
                + "A|B|01/02/2030|12:05 am|Completed|-|-|-|+|-|b|-\n"
                + "A|S1|01/02/2030|12:00 pm|Pending|-|+|+|-|First Stop|s1|S2\n"
                + "A|No Stops|01/02/2030|12:00 pm|Pending|-|+|+|-|-|Hourly ride|-\n", rows.toString());
        // The hourly ride is bound again after the last row, to check its second stop's address.
        adapter.onBindViewHolder(holder, list.indexOf(hourly));
        assertEquals("s2", text(holder.itemView, R.id.stop2_address));
    }
}
