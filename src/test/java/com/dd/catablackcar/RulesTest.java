/*
 * Runs on Robolectric and checks, without a device or server, what the app's helpers return for
 * given input. Each test feeds fixed values into Helpers, ResponseHelper, Booking, DateHelper,
 * Common, UiHelpers, CustomToast and the Retrofit interface, then compares the result with exact
 * strings, resources or shadow state. The two private helpers support the assertions: parse turns
 * single-quoted JSON into a ResponseHelper result, and shownText reads the text of the latest
 * toast's view. helpersOnAnyLocaleAndScreen changes the JVM default locale and restores it in a
 * finally block, so later tests see the original locale.
 */
package com.dd.catablackcar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.DateHelper;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.helpers.WordsTextWatcher;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.dd.catablackcar.network.ResponseHelper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;

import static com.dd.catablackcar.helpers.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on: sign-up fields, the server's reply wrapper, dates as the screens show them, the toast,
 * where secrets go in a request, the UI helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The pass value every validate call below must return when its input is accepted; failures
     * return a sentence naming the problem instead.
     */
    private static final String OK = "validated";

    @Test
    public void signUpFieldRules() {
        // name: emptiness on the trimmed text, length (4..20) on the raw text
        assertEquals("Please Enter Name", validateNameField("   "));
        assertEquals("Name Must Be Minimum 4 Characters Long", validateNameField("Ann"));
        // "  ab  " passes with only two letters: emptiness is judged on the trimmed text, but the
        // minimum of 4 is counted on all six raw characters.
        assertEquals(OK, validateNameField("  ab  "));
        assertEquals(OK, validateNameField("Anna"));
        // 10 letters, a space and 9 letters make exactly 20 characters, the largest accepted; the
        // next line's 21 is rejected.
        assertEquals(OK, validateNameField("Abcdefghij Klmnopqrs"));
        assertEquals("Name Can Be Maximum 20 Characters Long", validateNameField("Abcdefghij Klmnopqrst"));
        assertEquals("Please Enter Additional Name", validateAdditionalNameField(" "));
        // email
        assertEquals("Please Enter Email Address", validateEmailAddress(""));
        assertEquals(OK, validateEmailAddress("ann+cab.lee@mail.example.co"));
        // The rejects cover a missing dot, a one-letter last part, an inner space, an empty part
        // before '@' and a leading space, so the address is not trimmed before it is matched.
        for (String bad : new String[]{"ann@example", "ann@example.c", "ann lee@example.com", "@example.com", " ann@example.com"})
            assertEquals(bad, "Please Enter Correct Email Address", validateEmailAddress(bad));
        assertEquals(OK, validateOptionalEmail(""));
        // password 4..12, not trimmed
        assertEquals("Please Enter Password", validatePasswordField(""));
        assertEquals("Password Must Be Minimum 4 Characters Long", validatePasswordField("abc"));
        assertEquals(OK, validatePasswordField("abcd"));
        assertEquals(OK, validatePasswordField("abcdefghijkl"));
        assertEquals("Password Can Be Maximum 12 Characters Long", validatePasswordField("abcdefghijklm"));
        // Four spaces pass because the password is neither trimmed nor checked for blanks; only
        // its raw length of 4 to 12 counts.
        assertEquals(OK, validatePasswordField("    "));
        // phone: length counts '+', hyphens allowed, nothing else
        assertEquals("Please Enter Phone Number", validatePhoneNumber("", 10));
        assertEquals("Phone Number Must Be Minimum 6 Characters Long", validatePhoneNumber("12345", 10));
        // "+12345" passes where "12345" fails: the '+' is one of the six characters the minimum
        // needs.
        assertEquals(OK, validatePhoneNumber("+12345", 10));
        assertEquals(OK, validatePhoneNumber("555-1234", 10));
        assertEquals(OK, validatePhoneNumber("3055550100", 10));
        assertEquals("Phone Number Can Be Maximum 10 Characters Long", validatePhoneNumber("30555501001", 10));
        assertEquals("Please Enter Only Numbers", validatePhoneNumber("555 1234", 10));
        assertEquals("Please Enter Only Numbers", validateAdditionalPhoneNumber("(305)5550100", 15));
        // The optional variant rejects a leading '+', unlike validatePhoneNumber, which accepts
        // it.
        assertEquals("Please Enter Only Numbers", validateOptionalPhoneNumber("+13055550100"));
        assertEquals(OK, validateOptionalPhoneNumber(""));
        // card: 15-16 digits after spaces go, expiry MM/yyyy strictly
        assertEquals(OK, validateCardNumber("4111 1111 1111 1111"));
        assertEquals(OK, validateCardNumber("378282246310005"));
        assertEquals("Card Number Must Be Minimum 15 Characters Long", validateCardNumber("41111111111111"));
        assertEquals("Card Number Can Be Maximum 16 Characters Long", validateCardNumber("41111111111111111"));
        // This text is 16 characters long, yet the digits-only message wins over any length
        // message because hyphens are not removed like spaces.
        assertEquals("Enter Numbers Only", validateCardNumber("4111-1111-1111-1"));
        assertEquals(OK, validateExpiryDateFormat("04/2027"));
        // Rejects cover a month above 12, a one-digit month, a two-digit year, month 00 and a
        // hyphen separator.
        for (String bad : new String[]{"13/2027", "4/2027", "04/27", "00/2027", "04-2027"})
            assertEquals(bad, "Please Enter Valid Expiry Date", validateExpiryDateFormat(bad));
    }

    @Test
    public void responseWrapperAndFallback() {
        ResponseHelper.ResponceBody b = parse("{'Status':'Success','ErrorCode':null,'ErrorMessage':'','Message':'Hi',"
                + "'ErrorDetails':'','Response':{'BookingId':1001}}");
        assertTrue(b.isSuccess);
        // A JSON null ErrorCode comes back as 0, not as an error.
        assertEquals(0, b.errorCode);
        assertEquals("Hi", b.message);
        assertEquals(1001, b.responseJsonObject.optInt("BookingId"));
        // Only one of responseJsonObject and responcseJsonArr is set, depending on whether
        // Response is an object or an array.
        assertNull(b.responcseJsonArr);

        b = parse("{'Status':'Failed','ErrorCode':3,'ErrorMessage':'Bad code','Message':'','ErrorDetails':'x','Response':[{},{}]}");
        assertFalse(b.isSuccess);
        assertEquals(3, b.errorCode);
        assertEquals("Bad code", b.errorMessage);
        assertEquals(2, b.responcseJsonArr.length());
        assertNull(b.responseJsonObject);

        // no ErrorCode, a null Response: the server's own message still comes through
        b = parse("{'Status':'Failed','ErrorMessage':'Invalid code.','Message':'','ErrorDetails':'','Response':null}");
        assertEquals(0, b.errorCode);
        assertEquals("Invalid code.", b.errorMessage);
        assertNull(b.responseJsonObject);
        assertNull(b.responcseJsonArr);

        String fallback = "Please check your internet connectivity and try again";
        // A body that lacks Message, one that is not JSON and a bare array all fall back; since
        // the earlier body without ErrorCode still parsed, the missing Message key is what rejects
        // the first one even with Status Success.
        for (String body : new String[]{"{'Status':'Success','ErrorMessage':'','ErrorDetails':'','Response':{}}", "<html>", "[]"}) {
            b = parse(body);
            assertFalse(body, b.isSuccess);
            assertEquals(fallback, b.message);
            assertEquals(fallback, b.errorMessage);
            assertNull(b.responseJsonObject);
        }
    }

    private static ResponseHelper.ResponceBody parse(String json) {
        // Single quotes are swapped for double quotes so the JSON above can be written without
        // escapes.
        return new ResponseHelper(json.replace('\'', '"')).getResponseObject();
    }

    /** A pick-up date set on Booking goes through DateHelper and back out through the screens' date and time text. */
    @Test
    public void datesAsTheScreensShowThem() {
        // Each row is hour, minute and the expected 12-hour text: hour 0 shows as 12 am, hour 12
        // as 12 pm, and hours and minutes keep two digits ("03:07 pm").
        String[][] cases = {{"0", "5", "12:05 am"}, {"9", "0", "09:00 am"}, {"11", "59", "11:59 am"},
                {"12", "30", "12:30 pm"}, {"15", "7", "03:07 pm"}, {"23", "59", "11:59 pm"}};
        Booking booking = new Booking();
        for (String[] c : cases) {
            // GregorianCalendar months start at 0, so 2 is March, which gives "03/07/2027" and
            // "Mar 07 2027"; the 9 seconds never reach the displayed text.
            booking.setPickUpDate(new GregorianCalendar(2027, 2, 7, Integer.parseInt(c[0]), Integer.parseInt(c[1]), 9).getTime());
            // The stored pick-up text is a date and a time separated by one space; each half goes
            // to its own formatter.
            String[] text = booking.getPickUpDate().split(" ");
            assertEquals("03/07/2027", Common.getDateForDisplay(text[0]));
            assertEquals(c[2], UiHelpers.convertTo12(text[1]));
            assertEquals(c[2], UiHelpers.displayTimeForMap(booking.getPickUpDate()));
            assertEquals("Mar 07 2027", UiHelpers.displayDateForMap(booking.getPickUpDate()));
        }
        // a card's expiry text as NewCreditCard sends it
        assertEquals("2027-04-01", DateHelper.getInstance().getDateString(DateHelper.getDateForString("04/2027")).split(" ")[0]);
    }

    /** A ride's status text and background colour, as MyRidesAdapter shows them (ids 0 and 11 are unknown). */
    @Test
    public void rideStatusTextAndColour() {
        Context context = RuntimeEnvironment.getApplication();
        // The array index is the status id; its 12 entries cover ids 0 to 11.
        int[] backgrounds = {R.drawable.dark_grey_rounded_background, R.drawable.blue_rounded_background, R.drawable.green_rounded_background,
                R.drawable.orange_rounded_background, R.drawable.orange_rounded_background, R.drawable.green_rounded_background,
                R.drawable.red_rounded_background, R.drawable.red_rounded_background, R.drawable.blue_rounded_background,
                R.drawable.blue_rounded_background, R.drawable.red_rounded_background, R.drawable.dark_grey_rounded_background};
        java.util.Set<String> texts = new java.util.HashSet<>();
        for (int id = 0; id < backgrounds.length; id++) {
            assertEquals("background " + id, backgrounds[id], Common.getBackgroundDrawableFromStatusID(id));
            String text = context.getString(Common.getStatusFromId(id));
            assertEquals("text " + id, id == 0 || id == 11, text.isEmpty());
            texts.add(text);
        }
        // Ids 0 and 11 share the empty text, so 12 ids give 11 distinct texts, which also proves
        // the ten known statuses all differ.
        assertEquals(11, texts.size());
        // A Pending ride shows the app name in the action bar, not a status word.
        assertEquals(context.getString(R.string.app_name), getActionBarStatus(context, Common.BookingStateType.Pending.getValue()));
        assertEquals(context.getString(R.string.driver_Arrived), getActionBarStatus(context, Common.BookingStateType.DriverOnLocation.getValue()));
    }

    /** A fresh CustomToast per message: ShadowToast.setText does not throw as a device's does, so a reused one is not re-shown here. */
    @Test
    public void customToastOnAnActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CustomToast(activity).showToast("ride booked");
        Toast shown = ShadowToast.getLatestToast();
        // The lower-case "ride booked" is shown as "Ride booked", so showToast capitalises the
        // first letter.
        assertEquals("Ride booked", shownText());
        assertEquals(Gravity.BOTTOM, shown.getGravity());
        assertEquals(100, shown.getYOffset());
        assertEquals(Toast.LENGTH_SHORT, shown.getDuration());
        new CustomToast(activity).showToast(R.string.status_completed);
        assertEquals("Completed", shownText());
        new CustomToast(activity).showToast("");
        assertEquals("", shownText());
        // Three CustomToast instances make three shown toasts, including the one with empty text.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /** Passwords, card numbers and CVVs travel in the request body, not in the URL that servers and proxies log. */
    @Test
    public void secretsTravelInTheRequestBody() {
        IApiInterface api = ApiClient.getClient().create(IApiInterface.class);
        // Call.request() builds the OkHttp request without sending it, so no server is needed to
        // inspect the URL and method.
        for (Call<ResponseBody> call : Arrays.asList(
                api.getUserLoginInfo("GetUserLoginInfo", "ann@example.com", "Secret12", "", ""),
                api.registerPassenger("CreatePassenger", "Ann", "Lee", "ann@example.com", "Secret12", "3055550100",
                        "", "", "", "", "", "", 25.77, -80.19, false, "+1"),
                api.addCreditCard("AddCreditCard", "Ann", "Lee", "Visa", "4111111111111111", "987", "33101", 1, "03/2032",
                        "", "", "", ""))) {
            String url = call.request().url().toString();
            assertEquals("POST", call.request().method());
            assertFalse(url, url.contains("Secret12") || url.contains("4111111111111111") || url.contains("987"));
        }
    }

    /** A comma locale, a paste past the word cap, a progress dialog shown twice, the no-internet dialog on a second screen. */
    @Test
    public void helpersOnAnyLocaleAndScreen() {
        Locale locale = Locale.getDefault();
        // A German default locale writes decimals with a comma; the delta of 0 requires exactly
        // 3.14 to come back despite that.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(3.14, UiHelpers.convert2Decimal(3.14159), 0);
        } finally {
            Locale.setDefault(locale);
        }

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        EditText field = new EditText(first.get());
        field.addTextChangedListener(new WordsTextWatcher(3, field));
        field.setText("one");
        // Appending four words after "one" must leave only the first three, the cap given to
        // WordsTextWatcher.
        field.getText().append(" two three four five");
        assertEquals("one two three", field.getText().toString());

        UiHelpers.showProgressDialog(first.get(), "", "first");
        Dialog progress = ShadowDialog.getLatestDialog();
        // A second showProgressDialog before any hide; the single hide below must close both,
        // leaving neither dialog on screen.
        UiHelpers.showProgressDialog(first.get(), "", "second");
        UiHelpers.hideProgressDialog();
        assertFalse(progress.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Drawable red = UiHelpers.getDrawableWithCustomColor(first.get(), Color.RED);
        // Differing constant states show that colouring a drawable does not alter a shared one
        // used by the other call.
        assertNotSame(red.getConstantState(), UiHelpers.getDrawableWithCustomColor(first.get(), Color.BLUE).getConstantState());

        UiHelpers.buildAlertMessageNoInternet(first.get(), "");
        ShadowDialog.getLatestDialog().dismiss();
        // The first activity is destroyed before the dialog is shown again, so the second dialog
        // must be attached to the new screen.
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        UiHelpers.buildAlertMessageNoInternet(second, "");
        Dialog noInternet = ShadowDialog.getLatestDialog();
        // The dialog must belong to the second activity; a dialog tied to the destroyed first one
        // could not start the settings screen from it.
        assertSame(second, noInternet.getOwnerActivity());
        ((AlertDialog) noInternet).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper; idling runs it before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(second).getNextStartedActivity().getAction());
    }

    private static String shownText() {
        // The toast's custom view is a ViewGroup whose first child is the TextView holding the
        // message.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }
}
