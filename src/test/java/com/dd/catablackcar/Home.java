/*
 * Robolectric tests drive MainActivity through its home screen and then check the shared state
 * behind it. The tests cover choosing pick-up and drop-off from the search list, picking a car,
 * ride now or later as transfer or hourly, the drawer's screens, the dark theme toggle and logout.
 * They read the static Booking, VehicleRepo, PreferenceManager, saved places and the latest toast.
 * Each test calls start once, and every helper below acts on the field a and then calls
 * Backend.settle before anything is read, so queued work has run when assertions look at state.
 */
package com.dd.catablackcar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.adapters.LocationAdapter;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.fragments.DatePickerFragment;
import com.dd.catablackcar.fragments.EstimatedFare;
import com.dd.catablackcar.fragments.FAQs;
import com.dd.catablackcar.fragments.TermsAndCondition;
import com.dd.catablackcar.helpers.VehicleRepo;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.Car;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.models.PlaceAutoCompleteModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2-7 from the start (pick-up and drop-off, car, ride type and fare estimate, drawer, dark theme, logout), against
 * the backend and Places stand-ins, then the rules they rest on: the search shortcuts, the cars by region, the refusals
 * and the booking types.
 */
@RunWith(RobolectricTestRunner.class)
public class Home {

    /**
     * Set by start and replaced by toggleTheme with the re-created instance, so helpers always
     * look it up here rather than keeping an older activity.
     */
    private MainActivity a;

    /**
     * Runs before every test because Booking and the passenger are static and outlive one
     * activity; without nulling them, one test's locations, car or login would carry into the
     * next.
     */
    @Before
    public void reset() {
        Backend.url();
        Booking.setBooking(null);
        AppController.setmPassenger(null);
    }

    private void start(boolean loggedIn) throws Exception {
        // Login happens before the activity is built, so it starts with a logged-in user;
        // drawerScreensTitleAndBack reads the user name straight after start, while
        // refusalsAndBookingTypes logs in later.
        if (loggedIn) {
            Backend.logIn(RuntimeEnvironment.getApplication());
        }
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
    }

    private RecyclerView list(int id) {
        RecyclerView rv = a.findViewById(id);
        // Measuring and laying out by hand binds the rows: 9000 px wide and at most 9000 px tall
        // is room for every row these tests touch, so findViewHolderForAdapterPosition returns a
        // holder for them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 9000, rv.getMeasuredHeight());
        return rv;
    }

    private void tap(int listId, int position) throws Exception {
        // A position of -1 gives no view holder here, so the call fails with a
        // NullPointerException rather than a readable assertion.
        list(listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        Backend.settle();
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        Backend.settle();
    }

    /** The results the search field lists for a query, by name. */
    private List<String> search(int field, String query) throws Exception {
        ((EditText) a.findViewById(field)).setText(query);
        // Settling after the text change lets the results it triggers reach the adapter before it
        // is read.
        Backend.settle();
        LocationAdapter adapter = (LocationAdapter) list(R.id.rvLocations).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Names are kept in adapter order with duplicates, which searchShortcutsComeFirst
            // relies on when it expects the same airport name three times in a row.
            names.add(adapter.getItem(i).primaryLocation);
        }
        return names;
    }

    private void choose(int field, String query, String result) throws Exception {
        // Takes the first result with exactly this name; if none matches, indexOf gives -1 and tap
        // fails.
        tap(R.id.rvLocations, search(field, query).indexOf(result));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** CustomToast shows its own view once, then sets the text of the same toast. */
    private String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        // When the latest toast carries no plain text, the text is read from the first child of
        // its custom view.
        return text != null ? text : ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    /** Opens the drawer, taps a shown row and lets the drawer slide. */
    private void drawer(int item) throws Exception {
        RecyclerView rv = list(R.id.RecyclerView);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Rows whose ll_main is hidden are skipped, because the adapter holds entries that are
            // not shown, such as Login while logged in and Logout after logging out.
            if (row.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE
                    && ((TextView) row.findViewById(R.id.name)).getText().toString().equals(a.getString(item))) {
                ((DrawerLayout) a.findViewById(R.id.activity_drawer)).openDrawer(Gravity.START, false);
                // The drawer is opened without animation so the row can be clicked at once, with
                // no frames drawn first.
                row.findViewById(R.id.parent).performClick();
                Backend.settle();
                // The drawer slides shut as frames are drawn.
                for (int f = 0; f < 60; f++) {
                    ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                    // Each 16 ms step draws the decor view into a 1x1 bitmap so per-frame work
                    // runs; 60 steps come to about a second, after which the tests expect
                    // isDrawerOpen to be false.
                    a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
                }
                return;
            }
        }
        // Reached only when no visible row carries that label, for example Logout after logging
        // out.
        throw new AssertionError("no drawer item " + a.getString(item));
    }

    private String drawerItems() {
        RecyclerView rv = list(R.id.RecyclerView);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE) {
                // Each visible label ends with '|', so logout can compare the whole list at once,
                // five items ending in "Login|".
                items.append(((TextView) row.findViewById(R.id.name)).getText()).append('|');
            }
        }
        return items.toString();
    }

    /** The theme toggle re-creates the activity: carry on with the new one. */
    private void toggleTheme() throws Exception {
        MainActivity old = a;
        click(R.id.cbDarkTheme);
        // AppController's current activity is the re-created one; assertNotSame proves a
        // re-creation happened, so later steps never run on the stale activity.
        a = (MainActivity) ((AppController) old.getApplication()).getCurrentActivity();
        assertNotSame(old, a);
    }

    /** Ride later: the date picker opened by the button, then the time picker, then confirm and the reminder's OK. */
    private void rideLater(int hour) throws Exception {
        click(R.id.btnRideLater);
        // DatePickerFragment lives in the framework fragment manager, not the support one, under
        // the tag datePicker.
        DatePickerDialog date = (DatePickerDialog) ((DatePickerFragment) a.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // Months in updateDate count from zero, so 2 is March, which is why the screen shows Mar
        // and the booking date has month 03.
        date.updateDate(2031, 2, 7);
        date.getButton(BUTTON_POSITIVE).performClick();
        click(R.id.tvTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is on a 24-hour clock with minute 7 fixed, so 15 shows as 03:07 pm and is
        // stored as 15:07:00.
        time.updateTime(hour, 7);
        time.getButton(BUTTON_POSITIVE).performClick();
        click(R.id.btnConfirmLater);
        // The reminder is the latest dialog once confirm is clicked; settling afterwards lets the
        // booking and the move to the fare screen finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Backend.settle();
    }

    /** Booking type local and id, hours, and for a ride later the pick-up date. */
    private String booking() {
        Booking b = Booking.getBooking();
        // Ride now leaves out the date, so the string has three fields for ride now and four for
        // ride later, as in "3221 1 0" against the ride-later forms.
        return b.getBookingTypeLocal() + " " + b.getBookingTypeId() + " " + b.getNoOfHours() + (b.getIsRideNow() ? "" : " " + b.getPickUpDate());
    }

    @Test
    public void choosePickUpAndDropOff() throws Exception {
        start(false);
        // For the three-letter query the shortcut entry comes first, ahead of ordinary results.
        assertEquals("MIAMI AIRPORT", search(R.id.etPickUp, "mia").get(0));
        choose(R.id.etPickUp, "mia", "MIAMI AIRPORT");
        choose(R.id.etDropOff, "Brickell", "Brickell City Centre");
        LocationM from = Booking.getBooking().getFromLocation(), to = Booking.getBooking().getToLocation();
        assertEquals("MIAMI AIRPORT|2100 NW 42 AVE, MIAMI,FL,33126|25.7958771,-80.2870457",
                from.getName() + "|" + from.getAddress() + "|" + from.getLatitude() + "," + from.getLongitude());
        assertEquals("Brickell City Centre|701 S Miami Ave, Miami, FL 33131, USA|25.767,-80.193",
                to.getName() + "|" + to.getAddress() + "|" + to.getLatitude() + "," + to.getLongitude());
        assertEquals("MIAMI AIRPORT Brickell City Centre", text(R.id.etPickUp) + " " + text(R.id.etDropOff));
        assertEquals(View.GONE, a.findViewById(R.id.rvLocations).getVisibility());
        // The chosen pick-up's latitude is also stored in PreferenceManager, compared with a delta
        // of 0.
        assertEquals(25.7958771, new PreferenceManager(a).getLatLng().lat, 0);
        List<String> recent = new ArrayList<>();
        // Both picks must have been saved by their place ids among the stored places, in any
        // order.
        for (PlaceAutoCompleteModel place : PlaceAutoCompleteModel.listAll(PlaceAutoCompleteModel.class)) {
            recent.add(place.placeId);
        }
        assertTrue(recent.toString(), recent.contains("ChIJCVZnp8G52YgRhTpXaq3Mtwc") && recent.contains("stub-brickell-city-centre"));
    }

    @Test
    public void chooseCar() throws Exception {
        start(false);
        String cars = Backend.screenText(list(R.id.rvCars));
        // Cars are read top to bottom as shown: each name followed by its Max line.
        assertTrue(cars, cars.startsWith("Lux Sedan\nMax 3\n3 min\nLux SUV\nMax 5\n"));
        // Row 1 and then row 0, so the second tap shows that choosing a car clears the earlier
        // car's flag and exactly one car stays selected.
        for (int row : new int[]{1, 0}) {
            tap(R.id.rvCars, row);
            List<Car> list = VehicleRepo.getInstance().getVehicleList();
            assertSame(list.get(row), Booking.getBooking().getCurrentCar());
            for (Car car : list) {
                assertEquals(car == list.get(row), car.getIsSelected());
            }
        }
        assertEquals("Lux Sedan", Booking.getBooking().getCurrentCar().getName());
    }

    @Test
    public void rideLaterHourlyToFareEstimate() throws Exception {
        start(true);
        choose(R.id.etPickUp, "mia", "MIAMI AIRPORT");
        choose(R.id.etDropOff, "Brickell", "Brickell City Centre");
        tap(R.id.rvCars, 1);
        click(R.id.rbHourly);
        ((Spinner) a.findViewById(R.id.spinnerHours)).setSelection(3);
        rideLater(15);
        assertEquals("Mar 7 2031 03:07 pm", text(R.id.tvDate) + " " + text(R.id.tvTime));
        // Hourly ride later gives 3224 with id 2, the 5 hours and the picked date and time.
        assertEquals("3224 2 5 2031-03-07 15:07:00", booking());
        assertTrue(a.getCurrentFragment() instanceof EstimatedFare);
        String screen = Backend.screenText(a.findViewById(R.id.fragmentcontainer));
        assertTrue(screen, screen.contains("Lux SUV") && screen.contains("MIAMI AIRPORT") && screen.contains("ESTIMATED FARE: $"));
    }

    @Test
    public void drawerScreensTitleAndBack() throws Exception {
        start(true);
        assertEquals("Ann Lee", text(R.id.tvUserName));
        drawer(R.string.faq);
        assertTrue(a.getCurrentFragment() instanceof FAQs);
        assertEquals("FAQ's", text(R.id.actionbarbtitle));
        drawer(R.string.terms);
        Fragment terms = a.getCurrentFragment();
        assertTrue(terms instanceof TermsAndCondition);
        // After FAQ and then Terms, the back stack holds one entry and the title shows Terms.
        assertEquals("Terms and Conditions 1", text(R.id.actionbarbtitle) + " " + a.getSupportFragmentManager().getBackStackEntryCount());
        // Choosing the screen already shown closes the drawer but keeps the same fragment
        // instance, not a new one.
        drawer(R.string.terms);
        assertFalse(((DrawerLayout) a.findViewById(R.id.activity_drawer)).isDrawerOpen(Gravity.START));
        assertSame(terms, a.getCurrentFragment());
        assertEquals(View.GONE, a.findViewById(R.id.ll_booking_sheet).getVisibility());
        // Back returns home: no fragment, the default title and the booking sheet shown again.
        a.onBackPressed();
        Backend.settle();
        assertEquals(null, a.getCurrentFragment());
        assertEquals("Cata Black Car", text(R.id.actionbarbtitle));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_booking_sheet).getVisibility());
    }

    @Test
    public void darkThemeKeepsOrLeavesTheScreen() throws Exception {
        start(true);
        choose(R.id.etPickUp, "mia", "MIAMI AIRPORT");
        choose(R.id.etDropOff, "Brickell", "Brickell City Centre");
        drawer(R.string.change_password);
        toggleTheme();
        // Change password does not redraw itself: home, the booking in progress kept, the search list closed.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, new PreferenceManager(a).getThemeMode());
        // uiMode is masked to its night bits, so other configuration bits do not affect the
        // comparison.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(((android.widget.CompoundButton) a.findViewById(R.id.cbDarkTheme)).isChecked());
        assertEquals(null, a.getCurrentFragment());
        assertEquals("Brickell City Centre", Booking.getBooking().getToLocation().getName());
        assertEquals(View.GONE, a.findViewById(R.id.rvLocations).getVisibility());
        // Terms, unlike change password, survives the re-creation, and a second toggle goes back
        // to day mode.
        drawer(R.string.terms);
        toggleTheme();
        assertTrue(a.getCurrentFragment() instanceof TermsAndCondition);
        assertEquals("Terms and Conditions", text(R.id.actionbarbtitle));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, new PreferenceManager(a).getThemeMode());
        assertEquals(Configuration.UI_MODE_NIGHT_NO, a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void logout() throws Exception {
        start(true);
        assertTrue(drawerItems(), drawerItems().contains("Logout|"));
        drawer(R.string.logout);
        assertFalse(((DrawerLayout) a.findViewById(R.id.activity_drawer)).isDrawerOpen(Gravity.START));
        assertFalse(AppController.getIsUserLogin(a));
        // The stored passenger string is empty after logout.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("CataBlack", 0).getString("Passenger", ""));
        assertEquals("Book a Ride|Terms and Conditions|Social|FAQ's|Login|", drawerItems());
        assertEquals("You have been logged out", toast());
        drawer(R.string.login);
        Intent signIn = shadowOf(a).getNextStartedActivity();
        // The default true in getBooleanExtra means the extra must be present and set to false for
        // this to pass, unlike the ride-now path, which passes true.
        assertEquals(SignIn.class.getName() + " false", signIn.getComponent().getClassName() + " " + signIn.getBooleanExtra("EstFareCheck", true));
    }

    /** LocationAdapter's shortcut table: the first three letters, lowercased, in any key; "pv" for shorter queries. */
    @Test
    public void searchShortcutsComeFirst() throws Exception {
        start(false);
        // "Fort" becomes "for" for the shortcut table, and those entries lead the list.
        assertEquals("[FORT LAUDERDALE AIRPORT, Signature Flight Support at FLL, Southwest Florida International Airport]",
                search(R.id.etPickUp, "Fort").subList(0, 3).toString());
        assertEquals("[MIAMI AIRPORT, MIAMI AIRPORT, MIAMI AIRPORT, Signature Flight Support at MIA, Miami International Airport]",
                search(R.id.etPickUp, "Miami").subList(0, 5).toString());
        // A two-letter query falls back to the "pv" key, and "PV" lists that single entry only.
        assertEquals("[PORT EVERGLADES]", search(R.id.etDropOff, "PV").toString());
        assertEquals("Miami International Airport", search(R.id.etDropOff, "Mi").get(0));
    }

    /** The cars listed are the pick-up's region's; a chosen car stays chosen only while its type is listed. */
    @Test
    public void carsFollowThePickUpRegion() throws Exception {
        start(false);
        // Row 1 is chosen in the starting region so that the move to another region can show the
        // choice being dropped.
        tap(R.id.rvCars, 1);
        choose(R.id.etPickUp, "ord", "Chicago O'Hare International Airport");
        List<String> names = new ArrayList<>();
        for (Car car : VehicleRepo.getInstance().getVehicleList()) {
            names.add(car.getName() + " " + car.getVehicleTypeId());
        }
        // The new region also lists a Lux SUV, yet the choice made in the old region is dropped,
        // so a matching name alone does not keep it.
        assertEquals("[Lux Sedan 1, Lux SUV 4, Lux VAN 5, S550 7]", names.toString());
        assertEquals(null, Booking.getBooking().getCurrentCar());
        tap(R.id.rvCars, 3);
        choose(R.id.etPickUp, "Midway", "Chicago Midway International Airport");
        // The second airport's list still holds type 7, so the S550 choice survives and stays
        // flagged at index 3.
        assertEquals(7, Booking.getBooking().getCurrentCar().getVehicleTypeId());
        assertTrue(VehicleRepo.getInstance().getVehicleList().get(3).getIsSelected());
        choose(R.id.etPickUp, "mia", "MIAMI AIRPORT");
        // Back in the first region there are three cars, the first of type 11, and the S550 choice
        // is cleared.
        assertEquals(3, VehicleRepo.getInstance().getVehicleList().size());
        assertEquals(11, VehicleRepo.getInstance().getVehicleList().get(0).getVehicleTypeId());
        assertEquals(null, Booking.getBooking().getCurrentCar());
    }

    /** A ride needs a pick-up, a drop-off and a car, and a ride later its date and time; then 3221-3224. */
    @Test
    public void refusalsAndBookingTypes() throws Exception {
        start(false);
        String[] refusals = {"Please choose a pick-up location", "Please choose a drop-off location", "Please choose a car"};
        // Each pass supplies one more requirement before Ride Now, so the toast names the next
        // missing one, pick-up, then drop-off, then car, and no screen opens.
        for (int i = 0; i < 3; i++) {
            if (i == 1) choose(R.id.etPickUp, "mia", "MIAMI AIRPORT");
            if (i == 2) choose(R.id.etDropOff, "Brickell", "Brickell City Centre");
            click(R.id.btnRideNow);
            assertEquals(refusals[i], toast());
            assertEquals(null, a.getCurrentFragment());
        }
        tap(R.id.rvCars, 0);
        click(R.id.btnRideNow);
        // While logged out, ride now still fills the booking as 3221 with id 1 and 0 hours, then
        // starts SignIn.
        assertEquals("3221 1 0", booking());
        Intent signIn = shadowOf(a).getNextStartedActivity();
        // Here the default false means the extra must be present and true.
        assertTrue(signIn.getComponent().getClassName().endsWith("SignIn") && signIn.getBooleanExtra("EstFareCheck", false));
        click(R.id.btnRideLater);
        ((DatePickerFragment) a.getFragmentManager().findFragmentByTag("datePicker")).dismiss();
        click(R.id.btnConfirmLater);
        assertEquals("Please choose the date and time of your pick-up", toast());
        // Logging in part-way lets the next bookings open EstimatedFare instead of SignIn.
        Backend.logIn(a);
        click(R.id.rbHourly);
        click(R.id.btnRideNow);
        // Hourly ride now gives 3222 with id 2 and 2 hours, the spinner left as it started.
        assertEquals("3222 2 2", booking());
        assertTrue(a.getCurrentFragment() instanceof EstimatedFare);
        // Leaving the fare screen brings back the home buttons for the ride-later case.
        a.onBackPressed();
        Backend.settle();
        click(R.id.rbTransfer);
        rideLater(9);
        // Transfer ride later gives 3223 with id 1, no hours and the picked date at 09:07,
        // completing the four booking types: now or later, each as transfer or hourly.
        assertEquals("3223 1 0 2031-03-07 09:07:00", booking());
        assertTrue(a.getCurrentFragment() instanceof EstimatedFare);
    }
}
