/*
 * Robolectric tests that drive MainActivity's drawer screens through real clicks: profile,
 * password, payment card, terms and FAQ, social links, referrals, gold membership and vehicle
 * details. Each test then checks what the screen shows and what the Backend server now holds.
 * Every test begins with start or startWithContact, which resets static state and builds a fresh
 * activity into field a. All helpers read that field, so start must run first. After each
 * interaction, settle lets server answers arrive and runs main-looper work. Results are read from
 * toasts, view text, or direct Backend and raw queries.
 */
package com.dd.catablackcar;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.helpers.GoldMemberHelper;
import com.dd.catablackcar.models.Booking;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.time.Duration;
import java.util.Date;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the drawer's account and information screens, each run from the app's start against the backend stand-in.
 * A tall screen, so the drawer and the lists show every row; native graphics, so picked images are real bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerScreensTest {

    /**
     * Both are granted on the application shadow so the app's later permission checks pass; answer
     * separately delivers the result of a request the app has already started.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Replaced by each call to start; every helper reads it, so it is null until start has run.
     */
    private MainActivity a;

    // ------------------------------------------------------------------ jobs

    @Test
    public void myProfileShowsTheServersDetailsAndSavesEditsWithAPhoto() throws Exception {
        // The screen is My Profile, loaded from the server with the extra contact already stored,
        // so both people's fields are filled; the +44 phone gives the UK flag.
        int id = startWithContact();
        assertEquals("Ann Lee", text(R.id.fullname));
        assertEquals("(305) 555-0100", text(R.id.phonenumber));
        assertEquals("Bo Lee", text(R.id.additional_fullname));
        assertEquals("+1 +44", text(R.id.countrycode) + " " + text(R.id.additional_countrycode));
        assertFlag(R.id.flag, R.drawable.flag_us);
        assertFlag(R.id.additional_flag, R.drawable.flag_gb);

        // The avatar click starts a permission request; only after it is answered as granted does
        // the app start the gallery chooser that pick answers.
        click(R.id.ivUserImage);
        shadowOf(a.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        answer(PackageManager.PERMISSION_GRANTED);
        pick(200, 100, Activity.RESULT_OK);
        set(R.id.fullname, "Ann Marie");
        click(R.id.save);

        assertEquals(a.getString(R.string.success_profile_update), toast());
        JSONObject saved = Backend.call("action=GetPassengerInfo&passengerId=" + id);
        // The edited full name is split at the space, so "Ann Marie" is stored as FirstName "Ann"
        // and LastName "Marie".
        assertEquals("Ann/Marie", saved.getString("FirstName") + "/" + saved.getString("LastName"));
        assertEquals("100x50", size(saved));
        assertEquals("Ann Marie", text(R.id.tvUserName));
        assertEquals("Ann Marie", new PreferenceManager(a).getPassenger().getName());
        Bitmap drawer = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivUserDrawer)).getDrawable()).getBitmap();
        assertEquals(200, drawer.getWidth());
    }

    /**
     * Each row holds the old, new and confirm values and the expected toast. Every row but the
     * last is refused and leaves the password unchanged, so the order matters.
     */
    @Test
    public void changePasswordChecksTheFieldsAndTheNewPasswordLogsIn() throws Exception {
        String email = start(true);
        tap(R.string.change_password);
        String[][] tries = {
                {"", "NewPass12", "NewPass12", "Please Enter Password"},
                {Backend.PASSWORD, "abc", "abc", "Password Must Be Minimum 4 Characters Long"},
                {Backend.PASSWORD, "NewPass12", "NewPass13", "New Password And Confirm Password Do Not Match"},
                {"Wrong123", "NewPass12", "NewPass12", "Your old password is incorrect."},
                {Backend.PASSWORD, "NewPass12", "NewPass12", "Your password has been changed."}};
        for (String[] t : tries) {
            set(R.id.oldpassword, t[0]);
            set(R.id.newpassword, t[1]);
            set(R.id.confirmpassword, t[2]);
            click(R.id.save_password);
            assertEquals(t[3], toast());
        }
        // Only the successful change closes the screen, which leaves the back stack empty.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        // Direct login calls confirm that the new password works and the old one now gets an
        // ErrorMessage.
        assertTrue(Backend.call("action=GetUserLoginInfo&email=" + email + "&password=NewPass12").has("PassengerId"));
        assertTrue(Backend.call("action=GetUserLoginInfo&email=" + email + "&password=" + Backend.PASSWORD).has("ErrorMessage"));
    }

    @Test
    public void paymentOptionListsTheStoredCardScansAndAddsACard() throws Exception {
        start(true);
        int id = AppController.getPassenger().getPassengerId();
        // A Visa card is stored on the server before the screen opens, so the screen must list it
        // as the card on file.
        Backend.call("action=AddNewCreditCard&passengerId=" + id
                + "&firstName=Ann&lastName=Lee&cardType=Visa&cardNumber=4111111111111111&cvv=123&zipCode=33101&expirationDate=12/2030");
        tap(R.string.paymentOption);
        String shown = screen();
        // Only the start and end of the screen text are checked, because the add-card form lies
        // between them; the masked number keeps just the last four digits.
        assertTrue(shown, shown.startsWith("Card on file\nVisa\nxxxxxxxxxxxx-1111\n12/2030\n") && shown.endsWith("Change Card\n"));

        // A device whose camera card.io can read with (the host lacks card.io's native libraries).
        Field hardware = Class.forName("io.card.payment.Util").getDeclaredField("sHardwareSupported");
        hardware.setAccessible(true);
        hardware.set(null, true);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.scancard);
        // The scan button starts CardIOActivity for result; its intent is kept so the result can
        // be delivered to the same request.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());

        // The scanner hands back the card; only the zip code and the card type are left to the user.
        CreditCard scanned = new CreditCard("5555555555554444", 3, 2032, "987", null, "Ivy Cole");
        shadowOf(a).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, scanned));
        assertEquals("03/2032", text(R.id.etNewExpireDate));
        set(R.id.zipcode, "33101");
        click(R.id.master);
        click(R.id.addcard);
        assertEquals(a.getString(R.string.success_credit_card_update), toast());
        // The first card the server lists after the add is the scanned Master card, masked to its
        // last four digits, 4444.
        JSONObject card = new JSONArray(raw("action=GetCreditCardInfoByPassengerId&passengerId=" + id)).getJSONObject(0);
        assertEquals("Master 4444 Ivy", card.getString("CardType") + " " + card.getString("CreditCardMasked") + " " + card.getString("FirstName"));
        // A successful add closes the payment screen.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void termsAndFaqsListTheBackendsEntries() throws Exception {
        start(false);
        // Each pair links a drawer name to its server action.
        Object[][] screens = {{R.string.terms, "GetTermAndConditions"}, {R.string.faq, "GetFAQ"}};
        for (Object[] s : screens) {
            tap((int) s[0]);
            JSONArray entries = new JSONArray(raw("action=" + s[1]));
            StringBuilder expected = new StringBuilder();
            for (int i = 0; i < entries.length(); i++) {
                expected.append(entries.getJSONObject(i).getString("Title")).append('\n')
                        .append(entries.getJSONObject(i).getString("Content")).append('\n');
            }
            // The screen must list each entry's Title and then its Content, in the server's order,
            // with nothing else in the fragment container.
            assertEquals(expected.toString(), screen());
            assertEquals(a.getString((int) s[0]), text(R.id.actionbarbtitle));
        }
    }

    @Test
    public void socialOpensEachLinkInABrowser() throws Exception {
        start(false);
        tap(R.string.social);
        // Each pair links a button id to the string resource whose text must be the browser
        // intent's data.
        int[][] links = {{R.id.facebook, R.string.facebook}, {R.id.twitter, R.string.twitter},
                {R.id.linkedin, R.string.linkedin}, {R.id.yelp, R.string.yelp}};
        for (int[] link : links) {
            click(link[0]);
            Intent browser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(a.getString(link[1]), browser.getDataString());
        }
    }

    @Test
    public void referAFriendShowsTheCountAndSendsOnlyAValidEmail() throws Exception {
        start(true);
        int id = AppController.getPassenger().getPassengerId();
        // The screen is opened directly through the activity rather than the drawer.
        a.replaceWithReferToFriendFragment();
        settle();
        assertEquals("You have 0 referral discount available", text(R.id.referrals));
        set(R.id.email, "friend@example");
        click(R.id.confirm);
        assertEquals("Please Enter Correct Email Address", toast());
        set(R.id.email, "f" + System.nanoTime() + "@example.com");
        click(R.id.confirm);
        assertEquals(a.getString(R.string.success_refer_friend), toast());

        // The server's referral count is now 1. Reopening the screen reloads the count, so the new
        // value shows.
        assertEquals(1, Backend.call("action=RefferalCount&passengerId=" + id).getInt("Count"));
        reopen(a::replaceWithReferToFriendFragment);
        assertEquals("You have 1 referral discount available", text(R.id.referrals));
    }

    @Test
    public void goldMembershipShowsTheRidesLeftThenTheServersMessage() throws Exception {
        start(true);
        int id = AppController.getPassenger().getPassengerId();
        a.replaceWithGoldMembershipFragment();
        settle();
        // goldText gives the whole message, then "|", then its bold part: a new passenger is 5
        // rides away, with "5" in bold.
        assertEquals("You are 5 rides away from Gold Membership.|5", goldText());

        // Five bookings are created on the server and each is given status 5; after reopening, the
        // message changes and the bold part is " Member", leading space included.
        for (int i = 0; i < 5; i++) {
            int booking = Backend.call("action=CreateBooking&passengerId=" + id + "&vehicleTypeId=1&IsRideNow=false"
                    + "&fromLocationLatitude=25.79&fromLocationLongitude=-80.29&toLocationLatitude=25.76&toLocationLongitude=-80.19")
                    .getInt("BookingId");
            Backend.call("action=AdminSetBookingStatus&bookingId=" + booking + "&status=5");
        }
        reopen(a::replaceWithGoldMembershipFragment);
        assertEquals("Congratulations! You are a Gold Member.| Member", goldText());
    }

    @Test
    public void vehicleInfoShowsTheChosenCar() throws Exception {
        start(false);
        // Typing a place name brings up location suggestions. Choosing the first one shows the car
        // list, where every row whose text contains "Lux VAN" is clicked.
        type(R.id.etPickUp, "Millennium");
        settle();
        click(((RecyclerView) a.findViewById(R.id.rvLocations)).getChildAt(0));
        RecyclerView cars = a.findViewById(R.id.rvCars);
        for (int i = 0; i < cars.getChildCount(); i++) {
            if (Backend.screenText(cars.getChildAt(i)).contains("Lux VAN")) click(cars.getChildAt(i).findViewById(R.id.parentView));
        }
        a.replaceWithCarDetailsFragment();
        settle();
        // The expected seats and description come from the server's vehicle type with
        // VehicleTypeId 5.
        JSONObject van = null;
        JSONArray types = new JSONArray(raw("action=GetVehicleType"));
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getInt("VehicleTypeId") == 5) van = types.getJSONObject(i);
        }
        assertEquals("Lux VAN", text(R.id.vehiclename));
        assertEquals("8 - " + van.getInt("NoOfSeats"), text(R.id.numberofseats));
        assertEquals(van.getString("Description"), text(R.id.vehicledesc));
        // With only a pickup chosen, the distance shows "-".
        assertEquals("-", text(R.id.distance));
        // A BitmapDrawable shows that the vehicle image has loaded; settle runs the delayed image
        // work.
        assertTrue(((ImageView) a.findViewById(R.id.vehicleimage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void screensSurviveAServerErrorAnswer() throws Exception {
        startWithContact();
        // After UpdatePassengerProfile is set to fail with 500, a save must still end with the
        // progress bar hidden.
        Backend.fail("UpdatePassengerProfile", 500);
        click(R.id.save);
        assertEquals(View.GONE, a.findViewById(R.id.pb_wait).getVisibility());
        // Each screen's loading and sending actions fail. Reopening each screen in turn must not
        // crash.
        for (String action : new String[]{"GetPassengerInfo", "GetTermAndConditions", "GetFAQ", "RefferalCount", "ReferAFriend"})
            Backend.fail(action, 500);
        reopen(a::replaceWithMyProfileFragment);
        reopen(a::replaceWithTermsAndConditionsFragment);
        reopen(a::replaceWithFAQSFragment);
        reopen(a::replaceWithReferToFriendFragment);
        set(R.id.email, "f" + System.nanoTime() + "@example.com");
        click(R.id.confirm);
        // Every reopen pops the current screen and pushes the next. The failed referral leaves the
        // refer screen open, so exactly one entry remains.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void screensSurviveALeaveBeforeTheAnswer() throws Exception {
        startWithContact();
        // Each leave starts a server call and goes back before settle lets the answer arrive, so
        // the answer reaches a screen already gone.
        leave(() -> a.findViewById(R.id.save).performClick());
        GoldMemberHelper.refreshGms();
        leave(a::replaceWithGoldMembershipFragment);
        for (String action : new String[]{"GetTermAndConditions", "GetFAQ", "RefferalCount", "GetPassengerInfo"})
            Backend.fail(action, 0);
        leave(a::replaceWithTermsAndConditionsFragment);
        leave(a::replaceWithFAQSFragment);
        leave(a::replaceWithReferToFriendFragment);
        leave(a::replaceWithMyProfileFragment);
        // All the screens opened by the leaves were popped again.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void expiryFieldKeepsMonthSlashYearAndThePickerWritesIt() throws Exception {
        start(true);
        tap(R.string.paymentOption);
        EditText expiry = a.findViewById(R.id.etNewExpireDate);
        // A single month digit above 1 is zero-padded and followed by the slash: "4" becomes
        // "04/".
        type(R.id.etNewExpireDate, "4");
        assertEquals("04/", text(R.id.etNewExpireDate));
        // For keys 2, x, 0, 2, 7, 9, the letter is dropped, 2027 fills the year, and the final 9
        // finds no room, giving "04/2027".
        type(R.id.etNewExpireDate, "2x0279");
        assertEquals("04/2027", text(R.id.etNewExpireDate));
        set(R.id.etNewExpireDate, "");
        // For keys 1, 3, 2, month 13 is not allowed, so 3 is dropped; 2 then completes month 12,
        // and the slash is added.
        type(R.id.etNewExpireDate, "132");
        assertEquals("12/", text(R.id.etNewExpireDate));
        // Deleting the slash leaves "12", because the slash is not put back on deletion.
        expiry.getText().delete(2, 3);
        assertEquals("12", text(R.id.etNewExpireDate));

        DatePickerDialog picker = openPicker();
        View day = picker.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        // The picker hides its day spinner, so only the month and year are chosen.
        assertEquals(View.GONE, day.getVisibility());
        // DatePicker months are zero-based, so month 2 is written as "03/2029".
        picker.updateDate(2029, 2, 15);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("03/2029", text(R.id.etNewExpireDate));
        picker = openPicker();
        // A date in the past is replaced by the current month and year.
        picker.updateDate(2001, 0, 1);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(new SimpleDateFormat("MM/yyyy").format(new Date()), text(R.id.etNewExpireDate));
    }

    @Test
    public void cardRulesRefuseEachBadFieldAndShowTheServersRefusal() throws Exception {
        start(true);
        int id = AppController.getPassenger().getPassengerId();
        tap(R.string.paymentOption);
        // fillCard sets valid values for every field; the expiry keys become "12/2030".
        fillCard("4111111111111111", "122030");
        // Each row holds a field, a bad value and the expected toast. The good value is restored
        // after each try, so each refusal comes from one field alone: 14 digits are too few, 17
        // too many, and a hyphen fails the digits rule despite the 15-character length.
        Object[][] bad = {
                {R.id.name, "", "Please Enter Name"},
                {R.id.etNewCardNo, "41111111111111", "Card Number Must Be Minimum 15 Characters Long"},
                {R.id.etNewCardNo, "41111111111111112", "Card Number Can Be Maximum 16 Characters Long"},
                {R.id.etNewCardNo, "4111-1111111111", "Enter Numbers Only"},
                {R.id.etNewExpireDate, "", "Please Enter Date"},
                {R.id.etNewExpireDate, "12/20", "Please Enter Valid Expiry Date"},
                {R.id.securitycode, "", "Please Enter Security Code"},
                {R.id.securitycode, "1a3", "Please Enter Numbers Only"},
                {R.id.zipcode, "", "Please Enter Your Zip Code."}};
        for (Object[] b : bad) {
            String good = text((int) b[0]);
            set((int) b[0], (String) b[1]);
            click(R.id.addcard);
            assertEquals(b[2], toast());
            set((int) b[0], good);
        }
        // With every field valid, the remaining refusal is the missing card type.
        click(R.id.addcard);
        assertEquals(a.getString(R.string.error_no_card_type_selected), toast());

        // Fifteen digits pass the app's rules; the server refuses the expired card and its message is shown.
        set(R.id.etNewCardNo, "378282246310005");
        set(R.id.etNewExpireDate, "01/2020");
        click(R.id.americanexpress);
        click(R.id.addcard);
        assertEquals("This card has expired.", toast());
        assertEquals(0, new JSONArray(raw("action=GetCreditCardInfoByPassengerId&passengerId=" + id)).length());
    }

    @Test
    public void profileRefusesBadFieldsAndSendsOnlyAPickedImageHalved() throws Exception {
        int id = startWithContact();
        // Rows work as in the card test. "Al" has 2 characters against a minimum of 4, "12345" has
        // 5 against 6, and a name of only spaces counts as empty.
        Object[][] bad = {
                {R.id.fullname, "Al", "Name Must Be Minimum 4 Characters Long"},
                {R.id.email, "ann@example", "Please Enter Correct Email Address"},
                {R.id.phonenumber, "12345", "Phone Number Must Be Minimum 6 Characters Long"},
                {R.id.additional_fullname, "   ", "Please Enter Name"},
                {R.id.additional_email, "", "Please Enter Email Address"},
                {R.id.additional_phonenumber, "", "Please Enter Phone Number"}};
        for (Object[] b : bad) {
            String good = text((int) b[0]);
            set((int) b[0], (String) b[1]);
            click(R.id.save);
            assertEquals(b[2], toast());
            set((int) b[0], good);
        }

        // A denied permission asks again and opens nothing.
        click(R.id.ivUserImage);
        // A denied answer makes the app start another permission request, and no chooser comes
        // after it.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        shadowOf(a.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        click(R.id.ivUserImage);
        // A cancelled pick followed by a save sends no photo, so the server's ProfilePhoto stays
        // "".
        pick(201, 101, Activity.RESULT_CANCELED);
        click(R.id.save);
        assertEquals("", Backend.call("action=GetPassengerInfo&passengerId=" + id).getString("ProfilePhoto"));
        click(R.id.ivUserImage);
        pick(201, 101, Activity.RESULT_OK);
        click(R.id.save);
        // Halving rounds up: 201x101 is stored as 101x51.
        assertEquals("101x51", size(Backend.call("action=GetPassengerInfo&passengerId=" + id)));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app, logged in as a new passenger when asked; returns the passenger's email. */
    private String start(boolean logIn) throws Exception {
        Backend.url();
        // Logging in before the activity is built means MainActivity starts with that passenger's
        // session.
        String email = logIn ? Backend.logIn(RuntimeEnvironment.getApplication()) : null;
        // Static state left by earlier tests is reset: the gold membership helper and the current
        // booking.
        GoldMemberHelper.refreshGms();
        Booking.setBooking(null);
        // setup takes the activity through create, start and resume before the first settle.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return email;
    }

    /** Logged in with an additional contact in the UK, on My Profile; returns the passenger id. */
    private int startWithContact() throws Exception {
        start(true);
        int id = AppController.getPassenger().getPassengerId();
        // %2B is a URL-encoded "+", so the contact phone is +44-2079460000.
        Backend.call("action=UpdatePassengerAdditionalContactInformation&passengerId=" + id + "&contactPersonFirstName=Bo"
                + "&contactPersonLastName=Lee&contactPersonEmail=bo@example.com&contactPersonPhone=%2B44-2079460000");
        tap(R.string.myprofile);
        return id;
    }

    /** Taps the shown drawer item with that name. */
    private void tap(int nameId) throws Exception {
        // Only rows currently laid out are searched, which is why the class asks for a tall
        // screen. Rows present but not visible are skipped.
        RecyclerView menu = a.findViewById(R.id.RecyclerView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE
                    && a.getString(nameId).equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                click(row.findViewById(R.id.parent));
                return;
            }
        }
        // No visible row carried that name.
        fail("no drawer item " + a.getString(nameId));
    }

    /**
     * Back pops the current screen, and the given method opens the next one. Settling after each
     * step lets that screen's load finish before checks.
     */
    private void reopen(Runnable open) throws Exception {
        a.onBackPressed();
        settle();
        open.run();
        settle();
    }

    /** Does something that calls the server, then goes back before the answer is handled. */
    private void leave(Runnable call) throws Exception {
        call.run();
        // Committing the fragment now means the back press removes that screen, not the one before
        // it, while its call is still unanswered.
        a.getSupportFragmentManager().executePendingTransactions();
        a.onBackPressed();
        settle();
    }

    private void click(int id) throws Exception {
        click(a.findViewById(id));
    }

    /**
     * Every click settles, so any request it starts has answered before the caller checks toasts
     * or text.
     */
    private void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    /**
     * setText replaces the whole value at once, unlike type.
     */
    private void set(int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Key by key, through the field's filters and watchers. */
    private void type(int id, String keys) {
        for (char key : keys.toCharArray()) ((EditText) a.findViewById(id)).append(String.valueOf(key));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Backend.screenText gives the container's texts in order, each followed by a newline, as the
     * assertions on it show.
     */
    private String screen() {
        return Backend.screenText(a.findViewById(R.id.fragmentcontainer));
    }

    private void fillCard(String number, String expiryKeys) {
        set(R.id.name, "Ann Lee");
        set(R.id.etNewCardNo, number);
        // The expiry is typed key by key, so its watcher inserts the slash.
        type(R.id.etNewExpireDate, expiryKeys);
        set(R.id.securitycode, "321");
        set(R.id.zipcode, "33101");
    }

    private DatePickerDialog openPicker() throws Exception {
        click(R.id.etNewExpireDate);
        // The cast fails if the field click opened anything other than a date picker.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private void assertFlag(int id, int flag) {
        // Drawables loaded from the same resource share one constant state, while separate
        // drawable instances would not compare equal.
        assertEquals(a.getDrawable(flag).getConstantState(), ((ImageView) a.findViewById(id)).getDrawable().getConstantState());
    }

    private String goldText() {
        Spanned shown = (Spanned) ((TextView) a.findViewById(R.id.goldmembership)).getText();
        // The first bold span is read; the indexing throws if the text has none.
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        return shown + "|" + shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold));
    }

    /** Answers the app's permission request as the system's dialog does. */
    private void answer(int result) throws Exception {
        // This takes the next activity the app started for result, so it must follow the
        // permission request directly. Every requested name gets the same result.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        settle();
    }

    /** The chooser MyProfile started answers with a w x h image from the gallery. */
    private void pick(int w, int h, int resultCode) throws Exception {
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // The chooser wraps the gallery's ACTION_PICK intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The URI ends with the width followed by the height, so 200 and 100 give
        // ".../image%3A200100". Each size therefore gets its own URI.
        Uri image = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + w + h);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG is served through the content resolver. The supplier opens a new stream each
        // time, so the app can read the image more than once.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(chooser, resultCode, new Intent().setData(image));
        settle();
    }

    /** The size of the profile photo the server holds. */
    private static String size(JSONObject passenger) throws Exception {
        // ProfilePhoto holds a URL, and the image is fetched and decoded just to measure it.
        try (InputStream in = new URL(passenger.getString("ProfilePhoto")).openStream()) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            return photo.getWidth() + "x" + photo.getHeight();
        }
    }

    private static String raw(String query) throws Exception {
        // The body is returned unparsed, so callers can read answers that are JSON arrays.
        try (InputStream in = new URL(Backend.url() + "/service/servicehandler.ashx?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * CustomToast shows its own view once, then sets the text of that toast: the host's toast keeps that text, while
     * on a device setText fails and the view is shown again with it.
     */
    private static String toast() {
        String set = ShadowToast.getTextOfLatestToast();
        // When the latest toast's text was not set directly, the text is read from the first child
        // of the toast's own view.
        return set != null ? set : ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    /** Lets the calls answer, advancing the clock so that delayed work (Picasso's batches) runs too. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 50 ms give 1500 ms of both real time, for calls on other threads, and
        // looper time, for work posted back.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
