/*
 * Drives MainActivity through the booking screens against the local backend server, as a passenger
 * would: clicking views, filling fields and answering dialogs, then checking screen text, toasts,
 * the static Booking and the records the server stored. Each test starts with home(), which resets
 * the server and the static booking state, logs in a new passenger and builds the activity.
 * route(), rideLater(), toOptionalItems(), promo() and newCard() then advance one screen at a
 * time, in that order. Backend.fail() makes chosen actions answer an HTTP error or drop the
 * connection, to show what each screen does when a step fails.
 */
package com.dd.catablackcar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.fragments.AdditionalContactFragment;
import com.dd.catablackcar.fragments.EstimatedFare;
import com.dd.catablackcar.fragments.NewCreditCard;
import com.dd.catablackcar.fragments.OptionalItems;
import com.dd.catablackcar.fragments.PreviewBooking;
import com.dd.catablackcar.fragments.SearchingDriverFragment;
import com.dd.catablackcar.fragments.ThankYou;
import com.dd.catablackcar.fragments.UseCreditCard;
import com.dd.catablackcar.fragments.VehicleInfo;
import com.dd.catablackcar.helpers.GoldMemberHelper;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.VehicleRepo;
import com.dd.catablackcar.models.AdditionalFeatureModel;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.FareModel;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.models.OptionalItemModel;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a ride from the home screen: fare estimate, contact, optional items, card, preview, confirm. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Three years after the current year keeps the ride-later date and the card expiry in the
     * future whenever the tests run.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 3;
    /**
     * A 16-digit number that the card screen accepts; card() shows that a 14-digit one is refused.
     */
    private static final String CARD = "4111111111111111";
    /**
     * The activity under test; home() sets it, and every helper finds its views here, so home()
     * must run first.
     */
    private MainActivity a;

    /** The home screen of a new logged-in passenger, with the app's static booking state reset. */
    private void home(boolean askContact) throws Exception {
        // The server must be ready and reset before the login; the booking and the gold-member
        // cache are static and outlive the activity of an earlier test, so they are cleared first.
        Backend.url();
        Booking.setBooking(null);
        GoldMemberHelper.refreshGms();
        Context context = RuntimeEnvironment.getApplication();
        Backend.logIn(context);
        // When true, the additional-contact screen comes between the fare estimate and the
        // optional items, as additionalContact shows.
        new PreferenceManager(context).setAdditionalContact(askContact);
        // The passenger is stored before the activity is built, so the activity starts logged in;
        // settle then lets its first requests answer.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
    }

    /** Types in the pick-up and drop-off searches, taps the first result of each, then the first car. */
    private void route(String from, String to) throws Exception {
        // For each field, types the text, waits for search results, taps the first result and
        // waits again.
        for (int id : new int[]{R.id.etPickUp, R.id.etDropOff}) {
            type(id, id == R.id.etPickUp ? from : to);
            Backend.settle();
            ((RecyclerView) a.findViewById(R.id.rvLocations)).getChildAt(0).performClick();
            Backend.settle();
        }
        ((RecyclerView) a.findViewById(R.id.rvCars)).getChildAt(0).findViewById(R.id.parentView).performClick();
    }

    /** Ride later on March 7 of YEAR at 15:07 through the pickers, confirmed, the reminder's OK, then the estimate. */
    private void rideLater() throws Exception {
        click(R.id.btnRideLater);
        // updateDate takes a zero-based month, so 2 gives the third month.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(YEAR, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.tvTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.btnConfirmLater);
        // The reminder dialog is the latest one after the confirm; its OK leads on to the
        // estimate.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Backend.settle();
    }

    /** From the fare estimate with one passenger to the optional items (no additional contact asked). */
    private void toOptionalItems() throws Exception {
        // Without a passenger count chosen through maxsize, book_now only shows the no-count
        // toast, as fareEstimate checks.
        click(R.id.maxsize);
        click(R.id.book_now);
    }

    private void promo(String code) throws Exception {
        click(R.id.ll_promo_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_promo_code)).setText(code);
        dialog.findViewById(R.id.save).performClick();
        Backend.settle();
    }

    /** Fills NewCreditCard, the expiry typed key by key as "4" and the year, and saves it as a Visa. */
    private void newCard(String number) throws Exception {
        type(R.id.name, "Ann Lee");
        type(R.id.etNewCardNo, number);
        EditText expiry = a.findViewById(R.id.etNewExpireDate);
        // Cleared first, then filled one character at a time as keystrokes would arrive, so the
        // field can format as it goes; card() shows the result reads "04/" and the year.
        expiry.setText("");
        for (char c : ("4" + YEAR).toCharArray()) expiry.append(String.valueOf(c));
        type(R.id.securitycode, "123");
        type(R.id.zipcode, "33142");
        click(R.id.visa);
        click(R.id.addcard);
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void click(int id) throws Exception {
        // Each click is followed by about 1.5 s of settling, so network answers and main-thread
        // work land before the next check.
        a.findViewById(id).performClick();
        Backend.settle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String screen() {
        return Backend.screenText(a.getWindow().getDecorView());
    }

    /** CustomToast shows its first text in its own view and sets later ones on the same toast. */
    private static String toast() {
        // The shadow has no text when the toast uses a custom view; the text is then read from the
        // first child of that view.
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    private void assertScreen(Class<?> screen) {
        // The failure message names the fragment actually shown.
        assertTrue(String.valueOf(a.getCurrentFragment()), screen.isInstance(a.getCurrentFragment()));
    }

    private void assertHome() {
        // The home screen has no current fragment and shows the booking sheet.
        assertNull(a.getCurrentFragment());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_booking_sheet).getVisibility());
    }

    @Test
    public void fareEstimate() throws Exception {
        home(false);
        route("mia", "fll");
        click(R.id.btnRideNow);
        assertScreen(EstimatedFare.class);
        Booking b = Booking.getBooking();
        // Asks the server directly for the same estimate, so the distance, time and fare can be
        // matched against the screen.
        JSONObject fare = Backend.call("action=GetEstimateFare&bookingTypeId=1&vehicleTypeId=" + b.getCurrentCar().getVehicleTypeId()
                + "&fromLocationLatitude=" + b.getFromLocation().getLatitude() + "&fromLocationLongitude=" + b.getFromLocation().getLongitude()
                + "&toLocationLatitude=" + b.getToLocation().getLatitude() + "&toLocationLongitude=" + b.getToLocation().getLongitude());
        String s = screen();
        assertTrue(s, s.contains(b.getCurrentCar().getName() + "\n") && s.contains("MIAMI AIRPORT\n") && s.contains("FORT LAUDERDALE AIRPORT\n")
                && s.contains(String.format("%.2f MILES", fare.getDouble("Distance"))) && s.contains(fare.getDouble("Time") + " min")
                && s.contains(String.format("ESTIMATED FARE: $ %.2f", fare.getDouble("Fare"))));
        click(R.id.book_now);
        // Booking with no passenger count is refused with a toast, and the screen stays.
        assertEquals(a.getString(R.string.message_no_NOP), toast());
        assertScreen(EstimatedFare.class);
        // No count stored yet: the dropdown opens at once, tall enough for the seat choices.
        a.findViewById(R.id.maxsize).performClick();
        Spinner seats = a.findViewById(R.id.spinner_nop);
        assertEquals(b.getCurrentCar().getNoOfSeats(), seats.getAdapter().getCount());
        // The dropdown sits inside the spinner's popup, reached by reflection through two fields
        // both named mPopup.
        PopupWindow dropDown = ReflectionHelpers.getField(ReflectionHelpers.getField(seats, "mPopup"), "mPopup");
        assertTrue(dropDown.isShowing() && dropDown.getHeight() > 0);
        Backend.settle();
        click(R.id.cardetail);
        assertScreen(VehicleInfo.class);
        assertTrue(screen().contains(b.getCurrentCar().getDescription()));
        click(R.id.ok);
        assertScreen(EstimatedFare.class);
        click(R.id.cancel);
        assertHome();

        // With no car chosen (an edited ride whose car is gone) the first car is priced.
        b.setCurrentCar(null);
        // The fare screen is opened with no car set; the booking then holds a car again, whose
        // name and fare are shown.
        a.showEstimatedFareFragment();
        Backend.settle();
        assertTrue(screen(), screen().contains(b.getCurrentCar().getName() + "\n") && screen().contains("ESTIMATED FARE: $ "));
    }

    /** A server error on each step leaves its screen in place. */
    @Test
    public void serverErrorsKeepTheScreen() throws Exception {
        home(false);
        // All five actions answer 500 from the start, so each step below meets an error.
        for (String action : new String[]{"GetEstimateFare", "GetAirlineList", "IsEligibleForDiscount", "AddNewCreditCard", "CreateBooking"})
            Backend.fail(action, 500);
        route("mia", "fll");
        rideLater();
        assertScreen(EstimatedFare.class);
        toOptionalItems();
        assertScreen(OptionalItems.class);
        promo("WELCOME15");
        click(R.id.next);
        click(R.id.tvAddNewCard);
        newCard(CARD);
        assertScreen(NewCreditCard.class);
        // 3223 is not below 3223, so preview() books a ride later; its type is 1 because 3223 is
        // odd.
        preview(3223, 80, false, false);
        click(R.id.confirmbooking);
        // CreateBooking answers 500, so confirming leaves the preview in place.
        assertScreen(PreviewBooking.class);
    }

    /** Answers that come after the passenger went back: the fare, the airlines, the extra prices, a promo code. */
    @Test
    public void failuresAfterGoingBack() throws Exception {
        home(false);
        route("mia", "fll");
        // Code 0 drops the connection; the estimate screen is left before the failure arrives, and
        // the home screen must survive that late failure.
        Backend.fail("GetEstimateFare", 0);
        a.findViewById(R.id.btnRideNow).performClick();
        // Executing the pending transaction puts the fare fragment on the back stack, so the pop
        // right after has something to remove.
        a.getSupportFragmentManager().executePendingTransactions();
        a.getSupportFragmentManager().popBackStackImmediate();
        Backend.settle();
        assertHome();

        rideLater();
        click(R.id.maxsize);
        for (String action : new String[]{"GetAirlineList", "GetAdditionalServiceByVehicleTypeId", "IsEligibleForDiscount"})
            Backend.fail(action, 0);
        // These clicks do not settle, so all three dropped answers and the promo answer arrive
        // after the pop below.
        a.findViewById(R.id.book_now).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        a.findViewById(R.id.ll_promo_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_promo_code)).setText("WELCOME15");
        dialog.findViewById(R.id.save).performClick();
        a.getSupportFragmentManager().popBackStackImmediate();
        Backend.settle();
        assertScreen(EstimatedFare.class);
        // Still on the screen: the form shows after the connection message.
        toOptionalItems();
        assertTrue(a.findViewById(R.id.next).isShown());
    }

    @Test
    public void additionalContact() throws Exception {
        home(true);
        route("mia", "fll");
        click(R.id.btnRideNow);
        toOptionalItems();
        assertScreen(AdditionalContactFragment.class);
        type(R.id.additional_fullname, "Bob Stone");
        // An incomplete email must be refused with the toast that validateEmailAddress gives for
        // it.
        type(R.id.additional_email, "bob@");
        type(R.id.additional_phonenumber, "3055550111");
        click(R.id.additional_save);
        assertEquals(Helpers.validateEmailAddress("bob@"), toast());
        type(R.id.additional_email, "bob@example.com");
        click(R.id.additional_save);
        assertScreen(OptionalItems.class);
        JSONObject p = Backend.call("action=GetPassengerInfo&passengerId=" + AppController.getPassenger().getPassengerId());
        // The server stores the contact's name split in two parts and the phone as "+1-" plus the
        // number.
        assertEquals("Bob Stone bob@example.com +1-3055550111", p.getString("ContactPersonFirstName") + " "
                + p.getString("ContactPersonLastName") + " " + p.getString("ContactPersonEmail") + " " + p.getString("ContactPersonPhone"));
        // A successful save clears the flag, so the contact screen is not shown again.
        assertFalse(new PreferenceManager(a).getAdditionalContact());
    }

    @Test
    public void additionalContactSurvivesAFailedSaveAndALeave() throws Exception {
        home(true);
        route("mia", "fll");
        click(R.id.btnRideNow);
        toOptionalItems();
        type(R.id.additional_fullname, "Bob Stone");
        type(R.id.additional_email, "bob@example.com");
        type(R.id.additional_phonenumber, "3055550111");
        // No connection: the progress dialog goes and the no-connectivity dialog tells why.
        Backend.fail("UpdatePassengerAdditionalContactInformation", 0);
        click(R.id.additional_save);
        // No progress dialog may still be showing once the dropped save has failed.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An HTTP error, then an answer after the user has left the screen.
        Backend.fail("UpdatePassengerAdditionalContactInformation", 500);
        click(R.id.additional_save);
        assertScreen(AdditionalContactFragment.class);
        // -1 restores normal answers; save and cancel run without settling, so the save's answer
        // arrives after the screen is gone and must not bring it back.
        Backend.fail("UpdatePassengerAdditionalContactInformation", -1);
        a.findViewById(R.id.additional_save).performClick();
        a.findViewById(R.id.additional_cancel).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        Backend.settle();
        assertFalse(a.getCurrentFragment() instanceof AdditionalContactFragment);
    }

    @Test
    public void optionalItems() throws Exception {
        home(false);
        route("mia", "fll");
        rideLater();
        toOptionalItems();
        assertScreen(OptionalItems.class);
        // The form opens with the passenger's name, country code and formatted phone.
        assertTrue(screen().contains("Ann Lee\n+1\n(305) 555-0100\n"));
        AutoCompleteTextView airline = a.findViewById(R.id.airlinename);
        airline.requestFocus();
        airline.setText("Del");
        Backend.settle();
        airline.showDropDown();
        Backend.settle();
        // The suggestion list lives in the text view's private mPopup; clicking its first entry
        // fills the airline name and its code into the flight field.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView suggestions = ((ListPopupWindow) popup.get(airline)).getListView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("Delta Air Lines DL", airline.getText() + " " + text(R.id.et_flight));
        ((CheckBox) a.findViewById(R.id.meetngreet)).performClick();
        ((Spinner) a.findViewById(R.id.carseatspinner)).setSelection(2);
        ((CheckBox) a.findViewById(R.id.cb_add_bodyguard)).performClick();
        type(R.id.comments, "Two bags");
        // The per-seat price label shows the child-seat price.
        assertEquals("$15 extra per seat", text(R.id.tvAdditionalSeatPrice));
        promo("BOGUS");
        // An unknown code is refused with a toast; a valid code reports its discount and appears
        // with its details in the promo field.
        assertEquals("This promo code is not valid.", toast());
        promo("WELCOME15");
        assertEquals("You Have Successfully Avail Discount Of 15%", toast());
        assertTrue(text(R.id.tvPromoCode).startsWith("WELCOME15 ("));
        type(R.id.etPhone, "305");
        click(R.id.next);
        // A three-digit phone is refused with the message validatePhoneNumber gives for a 10-digit
        // rule.
        assertEquals(Helpers.validatePhoneNumber("305", 10), toast());
        type(R.id.etPhone, "3055550199");
        click(R.id.next);
        assertScreen(UseCreditCard.class);
        OptionalItemModel m = Booking.getBooking().getOptionalItemModel();
        // Everything chosen above is stored: airline id 2, flight DL, meet and greet, 2 car seats,
        // bodyguard, comments, promo code and the passenger's number as "+1-" plus the number.
        assertEquals("2 DL true 2 true Two bags WELCOME15 +1-3055550199", m.getAirlineId() + " " + m.getFlight() + " " + m.isMeetNGreet()
                + " " + m.getCarSeat() + " " + m.isBodyguard() + " " + m.getComments() + " " + m.getPromoCodeUsed()
                + " " + Booking.getBooking().getPassengerNumber());
    }

    @Test
    public void card() throws Exception {
        home(false);
        route("mia", "fll");
        click(R.id.btnRideNow);
        toOptionalItems();
        click(R.id.next);
        // A new passenger has no card on file.
        assertTrue(screen().contains("No credit card on file."));
        click(R.id.tvAddNewCard);
        newCard("41111111111111");
        // Fourteen digits are refused, yet the expiry is already formatted as "04/" and the year.
        assertEquals(Helpers.validateCardNumber("41111111111111"), toast());
        assertEquals("04/" + YEAR, text(R.id.etNewExpireDate));
        newCard(CARD);
        assertScreen(UseCreditCard.class);
        // The stored card shows its type, a masked number ending in its last four digits, and its
        // expiry.
        assertTrue(screen(), screen().contains("Visa\nxxxxxxxxxxxx-1111\n04/" + YEAR + "\n"));
        click(R.id.confirm);
        assertScreen(PreviewBooking.class);
    }

    /** The issue's end: a ride later with a new card and a promo code, then a ride now, each as the preview showed it. */
    @Test
    public void bookRideLaterThenRideNow() throws Exception {
        home(false);
        route("mia", "fll");
        rideLater();
        toOptionalItems();
        promo("WELCOME15");
        click(R.id.next);
        click(R.id.tvAddNewCard);
        newCard(CARD);
        click(R.id.confirm);
        // The preview's booking number, base rate, total and pick-up date are read before
        // confirming, then compared with the server's record of that booking.
        String[] later = {text(R.id.configno), text(R.id.baserate), text(R.id.grandtotal), text(R.id.pickupadte)};
        click(R.id.confirmbooking);
        assertEquals(a.getString(R.string.rideLater_booked), toast());
        assertHome();
        JSONObject b = Backend.call("action=GetBookingDetails&bookingId=" + later[0]);
        assertEquals(String.join("|", later), String.format("%d|$ %.2f|$ %.2f|03/07/%d", b.getInt("BookingId"),
                b.getDouble("BaseAmount"), b.getDouble("TotalAmount"), YEAR));
        // The server keeps the ride as not ride-now, with the promo code at 15 percent and the
        // pick-up time chosen in the pickers.
        assertEquals("false WELCOME15 15 " + YEAR + "-03-07 15:07:00", b.getBoolean("isRideNow") + " " + b.getString("PromoCode")
                + " " + b.getInt("PromoCodePercentage") + " " + b.getString("PickupDateTimeString"));

        // then an hourly ride now with the stored card
        route("mia", "fll");
        ((RadioButton) a.findViewById(R.id.rbHourly)).setChecked(true);
        click(R.id.btnRideNow);
        toOptionalItems();
        click(R.id.next);
        click(R.id.confirm);
        String[] now = {text(R.id.configno), text(R.id.grandtotal)};
        click(R.id.confirmbooking);
        assertScreen(SearchingDriverFragment.class);
        // The waiting counter reads a digit, a point, more digits and "min".
        assertTrue(text(R.id.tvTimeCounter).matches("\\d\\.\\d+ min"));
        b = Backend.call("action=GetBookingDetails&bookingId=" + now[0]);
        assertEquals(String.join("|", now), String.format("%d|$ %.2f", b.getInt("BookingId"), b.getDouble("TotalAmount")));
        assertEquals("true 2 2 MIAMI AIRPORT FORT LAUDERDALE AIRPORT", b.getBoolean("isRideNow") + " " + b.getInt("BookingTypeId") + " "
                + b.getInt("NoOfHours") + " " + b.getString("FromLocationName") + " " + b.getJSONArray("Stops").getJSONObject(0).getString("LocationName"));
        // Five minutes of main-looper time pass without a driver, so the not-found dialog appears;
        // its OK returns to the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AlertDialog notFound = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notFound.findViewById(android.R.id.message)).getText().toString().startsWith("We couldn't connect you with a driver"));
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        assertHome();
    }

    @Test
    public void roundTripThankYou() throws Exception {
        home(false);
        route("mia", "fll");
        click(R.id.cbRoundTrip);
        ((TextView) a.findViewById(R.id.tvReturnDate)).setText("Mar 7 2031");
        ((TextView) a.findViewById(R.id.tvReturnTime)).setText("03:07 pm");
        click(R.id.btnRideNow);
        toOptionalItems();
        click(R.id.next);
        click(R.id.tvAddNewCard);
        newCard(CARD);
        click(R.id.confirm);
        String id = text(R.id.configno);
        click(R.id.confirmbooking);
        assertScreen(ThankYou.class);
        assertTrue(screen().contains("Your booking number is " + id + "."));
        click(R.id.continuemyrides);
        // Continue prices the return leg: trip number 2, type 3223, ride later, with the return
        // date as its pick-up.
        assertScreen(EstimatedFare.class);
        Booking b = Booking.getBooking();
        assertEquals("2 3223 false 2031-03-07 15:07:00", b.getTripNumber() + " " + b.getBookingTypeLocal() + " " + b.getIsRideNow() + " " + b.getReturnDate());
        // The return leg swaps the pick-up and drop-off of the first leg.
        assertTrue(screen(), screen().contains("Pick-up\nFORT LAUDERDALE AIRPORT\nDrop-off\nMIAMI AIRPORT\n"));
    }

    /** Five completed rides make the passenger a gold member (the backend's rule). */
    private void gold() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Each booking is made directly through the server and then set to status 5 through
            // the admin action.
            JSONObject b = Backend.call("action=CreateBooking&vehicleTypeId=11&IsRideNow=false&passengerId="
                    + AppController.getPassenger().getPassengerId() + "&fromLocationLatitude=25.77&fromLocationLongitude=-80.19");
            Backend.call("action=AdminSetBookingStatus&status=5&bookingId=" + b.getInt("BookingId"));
        }
    }

    @Test
    public void goldMemberHelperRules() throws Exception {
        home(false);
        IApiInterface api = ApiClient.getClient().create(IApiInterface.class);
        GoldMemberHelper.GoldMemberShipModel[] got = new GoldMemberHelper.GoldMemberShipModel[1];
        new GoldMemberHelper(a, api, m -> got[0] = m).checkGoldEligibilty();
        Backend.settle();
        // Before the rides, the helper reports not eligible with count 5, and nothing is cached in
        // the static model.
        assertEquals("false 5", got[0].eligible + " " + got[0].count);
        assertNull(GoldMemberHelper.getmGmsModel());
        gold();
        new GoldMemberHelper(a, api, m -> got[0] = m).checkGoldEligibilty();
        Backend.settle();
        assertEquals("true 10.0", got[0].eligible + " " + got[0].percentage);
        // After the rides the helper reports a 10 percent discount, and the static model is the
        // very object handed to the callback.
        assertSame(got[0], GoldMemberHelper.getmGmsModel());
        // Constructing a helper with a null listener clears the static model.
        new GoldMemberHelper(a, api, null);
        assertNull(GoldMemberHelper.getmGmsModel());
        Backend.fail("GoldMemembershipEligiblity", 500);
        got[0] = null;
        new GoldMemberHelper(a, api, m -> got[0] = m).checkGoldEligibilty();
        Backend.settle();
        // A 500 reply never reaches the callback.
        assertNull(got[0]);
        // Nothing listens on port 1, so the connection fails: no callback runs, and a dialog is
        // shown.
        IApiInterface down = new Retrofit.Builder().baseUrl("http://127.0.0.1:1/").build().create(IApiInterface.class);
        got[0] = null;
        new GoldMemberHelper(a, down, m -> got[0] = m).checkGoldEligibilty();
        Backend.settle();
        assertNull(got[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A booking as the screens before the preview leave it: 2 child seats at 15, meet and greet at 25, a bodyguard. */
    private void preview(int typeLocal, double fare, boolean airport, boolean promo) throws Exception {
        // Replaces the booking with fixed values so the totals depend only on the arguments: 2
        // child seats at 15, meet and greet at 25, and a bodyguard at 45 an hour or a flat 120.
        Booking b = Booking.getBooking();
        b.setFromLocation(new LocationM("A", 25.77, -80.19, "1 A St"));
        b.setToLocation(new LocationM("B", 25.80, -80.20, "2 B St"));
        b.setCurrentCar(VehicleRepo.getInstance().getVehicleList().get(0));
        b.setBookingTypeLocal(typeLocal);
        // Even values give booking type 2 and odd values type 1; values below 3223 are ride now.
        // So 3224 is type 2 later and 3221 is type 1 now.
        b.setBookingTypeId(typeLocal % 2 == 0 ? 2 : 1);
        b.setIsRideNow(typeLocal < 3223);
        b.setNoOfHours(3);
        b.setNoOfPassengers(2);
        b.setPickUpDate(YEAR + "-03-07 15:07:00");
        b.setEstimatedFare(new FareModel(fare));
        OptionalItemModel m = new OptionalItemModel();
        m.setAirport(airport);
        m.setMeetNGreet(true);
        m.setMeetNGreetPrice(25.0);
        m.setChildSeatPrice(15);
        m.setCarSeat(2);
        m.setBodyguard(true);
        AdditionalFeatureModel bodyguard = new AdditionalFeatureModel();
        bodyguard.setHourlyRate(45);
        bodyguard.setTransferRate(120);
        m.setAdditionalFeatureModel(bodyguard);
        m.setPromoCode(promo);
        m.setDiscountPercentange(15);
        b.setOptionalItemModel(m);
        a.replaceWithPreviewBookingFragment();
        Backend.settle();
    }

    private String totals() {
        // The nine amounts are joined in screen order with "|", and a hidden view is written as
        // "-", so one string records which rows show.
        String out = "";
        for (int id : new int[]{R.id.baserate, R.id.child_seat_rate, R.id.curbside, R.id.tv_bodyguard_rate, R.id.processingfee,
                R.id.totalbaserate, R.id.promocode, R.id.tv_goldDiscount, R.id.grandtotal}) {
            out += (a.findViewById(id).isShown() ? text(id) : "-") + "|";
        }
        return out;
    }

    @Test
    public void previewTotals() throws Exception {
        home(false);
        // Five finished rides first, so the gold discount of 10 percent applies.
        gold();
        // Hourly later at an airport: (82 + 30 + 25 + 45 x 3) = 272, fee 6.80, 278.80; promo 15% and gold 10% both of 278.80.
        preview(3224, 82, true, true);
        assertEquals("$ 82.00|$ 30.0|$ 25.0|$ 135.00|$ 6.80|$ 278.80|$ 41.82|$ 27.88|$ 209.10|", totals());
        assertEquals(27.88, Booking.getBooking().getGoldMembershipDiscount(), 0.001);
        // Transfer now, not an airport: no child seats nor meet and greet; bodyguard flat 120; no promo.
        preview(3221, 80.5, false, false);
        assertEquals("$ 80.50|-|-|$ 120.00|$ 5.01|$ 205.51|No promo code|$ 20.55|$ 184.96|", totals());
    }

    @Test
    public void optionalItemsChoices() throws Exception {
        home(false);
        route("mia", "fll");
        rideLater();
        toOptionalItems();
        CheckBox meet = a.findViewById(R.id.meetngreet), none = a.findViewById(R.id.addtionalcharge);
        // Meet and greet and the no-extras box exclude each other; clicking no-extras again
        // unchecks it, leaving both unchecked.
        assertEquals("false true", meet.isChecked() + " " + none.isChecked());
        meet.performClick();
        assertEquals("true false", meet.isChecked() + " " + none.isChecked());
        none.performClick();
        assertEquals("false true", meet.isChecked() + " " + none.isChecked());
        none.performClick();
        assertEquals("false false", meet.isChecked() + " " + none.isChecked());
        Spinner seats = a.findViewById(R.id.carseatspinner);
        seats.setSelection(1);
        // One child seat shows the first seat-type row only.
        assertEquals("true false", a.findViewById(R.id.ll_seat_type1).isShown() + " " + a.findViewById(R.id.ll_seat_type2).isShown());
        assertTrue(a.findViewById(R.id.ll_promo_code).isShown());
        click(R.id.next);
        assertEquals("false 1", Booking.getBooking().getOptionalItemModel().isMeetNGreet() + " "
                + Booking.getBooking().getOptionalItemModel().getCarSeat());
        // A ride now offers neither child seats nor a promo code, but the gate and arrival at the Miami airport.
        click(R.id.ivClose);
        route("mia", "fll");
        click(R.id.btnRideNow);
        toOptionalItems();
        // A ride now hides child seats and the promo code but shows the arrival gate.
        assertEquals("false false true", a.findViewById(R.id.ll_carseats).isShown() + " " + a.findViewById(R.id.ll_promo_code).isShown()
                + " " + a.findViewById(R.id.ll_arrival_gate).isShown());
    }
}
