/*
 * Drives the account screens end to end under Robolectric against Backend, which answers the app's
 * calls, and the test waits for its replies with Backend.settle. start resets the static
 * AppController state and launches MainActivity. tapDrawer and tapRow reach screens through the
 * drawer, and follow launches each activity a screen asked for with the intent it recorded. OTP
 * codes are read from what the server prints to standard output during a step, and toast() reads
 * the latest toast text whichever way CustomToast showed it. Each test builds its own MainActivity
 * and uses fresh emails made from System.nanoTime.
 */
package com.dd.catablackcar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.fragments.TermsAndCondition;
import com.dd.catablackcar.models.EmailModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the start: sign up with the OTP the server printed, sign in and out, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * MainActivity's controller, rebuilt by each start; backHome resumes it after a screen it
     * opened finishes.
     */
    private ActivityController<MainActivity> home;

    /** The host starts the app; account() first makes a verified passenger, logged out. */
    private void start() throws Exception {
        Backend.url();
        // Cleared before the activity is built, so it starts with no passenger, no pending sign-in
        // finish and no OTP-to-fare flag left from an earlier test.
        AppController.setmPassenger(null);
        AppController.setIsToFinishSignIn(false);
        AppController.otpToEstimatedFareCheck = false;
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the calls MainActivity starts on launch finish before any tap.
        Backend.settle();
    }

    private static String account() throws Exception {
        String email = Backend.logIn(RuntimeEnvironment.getApplication());
        // Only the stored login flag is cleared, so the account stays registered and verified
        // while MainActivity starts logged out. It must run before start reads the preference.
        new PreferenceManager(RuntimeEnvironment.getApplication()).setIsUserLogin(false);
        return email;
    }

    /** The hamburger, then the drawer row with that name. */
    private void tapDrawer(int nameId) {
        click(home.get(), R.id.menuicon);
        tapRow(home.get().findViewById(R.id.RecyclerView), home.get().getString(nameId));
    }

    private static void tapRow(RecyclerView list, String name) {
        // Each position is scrolled to and the looper idled so its row is bound;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                click(row, R.id.parent);
                return;
            }
        }
        // Fails at once with the missing name instead of with a null pointer later.
        throw new AssertionError(name + " not listed");
    }

    /** Opens the sign-in screen from the drawer's Login item. */
    private ActivityController<SignIn> openSignIn() {
        tapDrawer(R.string.login);
        // The caller is paused as a real launch would pause it, so that resuming it later replays
        // the return.
        home.pause();
        return follow(home.get(), SignIn.class);
    }

    /** Starts the activity the screen asked for, with its intent, as the host does. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the started class makes a wrong screen fail here instead of at some later view
        // lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the recorded intent passes its extras on, as the Otp intent checks rely
        // on.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void click(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        v.performClick();
        // Runs whatever the click posted, so the next line sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * CustomToast shows its first text in its own view and sets later ones on the same toast (the host's Toast takes
     * that setText, where a device's throws and CustomToast shows its view again with the text).
     */
    private static String toast() {
        String later = ShadowToast.getTextOfLatestToast();
        // For a first toast the text comes from the first child of the toast's own view, which
        // must be a TextView.
        return later != null ? later : ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs the step and returns the code the server printed for the email meanwhile. */
    private static String printedOtp(String email, Step step) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is replaced for the step only and restored in finally, so a failing step
        // does not leave later output swallowed.
        System.setOut(new PrintStream(printed, true));
        try {
            step.run();
        } finally {
            System.setOut(console);
        }
        Matcher otp = Pattern.compile("OTP for " + Pattern.quote(email) + ": (\\d+)").matcher(printed.toString());
        assertTrue(printed.toString(), otp.find());
        return otp.group(1);
    }

    private void backHome(ActivityController<?> finished) throws Exception {
        // Home is resumed only after the screen is known to have finished, so its onResume and the
        // calls it starts see the new login state.
        assertTrue(finished.get().isFinishing());
        home.resume();
        Backend.settle();
    }

    /** The passenger's name in the drawer's header, shown only with the logged-in menu. */
    private String drawerName() {
        // Header visibility is the logged-in signal: hidden means the logged-out menu, and the
        // result is null.
        boolean shown = home.get().findViewById(R.id.layoutHeader).getVisibility() == View.VISIBLE;
        return shown ? text(home.get(), R.id.tvUserName) : null;
    }

    @Test
    public void newPassengerSignsUpWithOtpThenSignsOutAndInAgain() throws Exception {
        start();
        ActivityController<SignIn> signIn = openSignIn();
        click(signIn.get(), R.id.signup);
        signIn.pause();
        SignUp signUp = follow(signIn.get(), SignUp.class).get();
        // nanoTime keeps the email new even when Backend already holds accounts from earlier runs.
        String email = "n" + System.nanoTime() + "@example.com";
        type(signUp, R.id.username, "Nina Park");
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, Backend.PASSWORD);
        type(signUp, R.id.phonenumber, "3055550199");
        // Answering no hides the other person's fields, so the form can be sent without them.
        click(signUp, R.id.someone_else_check_no);
        String first = printedOtp(email, () -> {
            click(signUp, R.id.singup);
            Backend.settle();
        });
        assertTrue(signUp.isFinishing());
        ActivityController<Otp> otp = follow(signUp, Otp.class);
        Intent sent = otp.getIntent();
        // The extras are joined so that one assertion shows all four. EstFareOTP defaults to true
        // when read, so false proves it was sent.
        assertEquals("+1|3055550199|" + email + "|false", sent.getStringExtra("cc") + "|" + sent.getStringExtra("phone")
                + "|" + sent.getStringExtra("email") + "|" + sent.getBooleanExtra("EstFareOTP", true));

        // This code is sure to differ from the printed one: "000000" unless that was printed, then
        // "111111".
        type(otp.get(), R.id.otp, first.equals("000000") ? "111111" : "000000");
        click(otp.get(), R.id.verify);
        Backend.settle();
        assertEquals("Invalid code. Please check the code sent to your email.", toast());
        // Resending prints a fresh code, and verification then uses that code.
        String resent = printedOtp(email, () -> {
            click(otp.get(), R.id.resend);
            Backend.settle();
        });
        assertEquals(otp.get().getString(R.string.otp_send_to_email), toast());
        type(otp.get(), R.id.otp, resent);
        click(otp.get(), R.id.verify);
        Backend.settle();
        assertTrue(otp.get().isFinishing());
        // Otp finished over SignIn, so SignIn resumes first; it should then finish itself, which
        // backHome asserts.
        signIn.resume();
        backHome(signIn);
        assertEquals("Nina Park", drawerName());

        tapDrawer(R.string.logout);
        assertEquals(home.get().getString(R.string.message_logout), toast());
        // Logging out switches the drawer back to the logged-out menu, which hides the header.
        assertNull(drawerName());
        signIn = openSignIn();
        type(signIn.get(), R.id.email, email);
        type(signIn.get(), R.id.password, Backend.PASSWORD);
        click(signIn.get(), R.id.signin);
        Backend.settle();
        // The sign-in screen must close and the drawer show the stored name again.
        backHome(signIn);
        assertEquals("Nina Park", drawerName());
    }

    @Test
    public void signInRefusesBadEmailsBeforeCallingAndShowsTheServersAnswerToAWrongPassword() throws Exception {
        // The account is made before start, so MainActivity reads the cleared login flag.
        String email = account();
        start();
        SignIn signIn = openSignIn().get();
        // Each row is email, password and the expected local complaint; none of them should reach
        // the server.
        String[][] tries = {{"", "x", "Please Enter Email Address"}, {"ann@x", "x", "Please Enter Correct Email Address"},
                {email, "", "Please Enter Password"}};
        for (String[] t : tries) {
            type(signIn, R.id.email, t[0]);
            type(signIn, R.id.password, t[1]);
            click(signIn, R.id.signin);
            assertEquals(t[2], toast());
        }
        // No dialog was ever shown, taken as proof that no request went out.
        assertNull("no call made", ShadowDialog.getLatestDialog());
        // The email field still holds the real address from the last try; only the password is now
        // wrong.
        type(signIn, R.id.password, Backend.PASSWORD + "x");
        click(signIn, R.id.signin);
        Backend.settle();
        assertEquals("Invalid email or password.", toast());
        // A refused sign-in must neither close the screen nor mark the passenger as logged in.
        assertFalse(signIn.isFinishing() || AppController.getIsUserLogin(signIn));
    }

    private SignUp openSignUp() throws Exception {
        start();
        ActivityController<SignIn> signIn = openSignIn();
        click(signIn.get(), R.id.signup);
        return follow(signIn.get(), SignUp.class).get();
    }

    /** Picks a country in the picker that the tapped view opens. */
    private static void pickCountry(SignUp signUp, int pickerId, String country) {
        click(signUp, pickerId);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Countries are matched by row text, and the picker must close after the tap.
        tapRow(picker.findViewById(R.id.recyclerView), country);
        assertFalse(picker.isShowing());
    }

    private static int flag(SignUp signUp, int id) {
        // getCreatedFromResId names the drawable resource, so the test can compare against flag
        // ids.
        return shadowOf(((ImageView) signUp.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signUpChecksEachFieldInTurnTogglesTheOtherPersonAndShowsTermsOverTheForm() throws Exception {
        SignUp signUp = openSignUp();
        click(signUp, R.id.singup);
        assertEquals("Please Enter Name", toast());
        // Each row fills one more field and expects the complaint about the next one, so the order
        // of rows follows the order of SignUp's checks.
        Object[][] steps = {{R.id.username, "Al", "Name Must Be Minimum 4 Characters Long"},
                {R.id.username, "Ann Lee", "Please Enter Email Address"}, {R.id.email, "ann@x", "Please Enter Correct Email Address"},
                {R.id.email, "ann@example.com", "Please Enter Password"}, {R.id.password, "abc", "Password Must Be Minimum 4 Characters Long"},
                {R.id.password, "Secret1", "Please Enter Phone Number"}, {R.id.phonenumber, "305", "Phone Number Must Be Minimum 6 Characters Long"},
                {R.id.phonenumber, "3055550100", "Please Enter Additional Name"}, {R.id.additional_f_name, "Bob Ray", "Please Enter Additional Email Address"},
                {R.id.additional_f_email, "bob@", "Please Enter Correct Email Address"},
                {R.id.additional_f_email, "bob@example.com", "Please Enter Additional Phone Number"}};
        for (Object[] step : steps) {
            type(signUp, (Integer) step[0], (String) step[1]);
            click(signUp, R.id.singup);
            // The typed value is the failure message, so a mismatch shows which step broke.
            assertEquals((String) step[1], step[2], toast());
        }
        View additional = signUp.findViewById(R.id.additional_information_layout);
        click(signUp, R.id.someone_else_check_no);
        assertEquals(View.GONE, additional.getVisibility());
        click(signUp, R.id.someone_else_check_yes);
        assertEquals(View.VISIBLE, additional.getVisibility());

        View form = signUp.findViewById(R.id.signupparent);
        // The terms fragment hides the form while it shows, and going back removes the fragment
        // and shows the form again.
        click(signUp, R.id.termsandconditions);
        Backend.settle();
        assertEquals(View.GONE, form.getVisibility());
        assertTrue(signUp.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TermsAndCondition);
        click(signUp, R.id.backbutton);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertNull(signUp.getSupportFragmentManager().findFragmentById(R.id.container));
        // A server error on the filled form leaves the form up.
        type(signUp, R.id.additional_phonenumber, "3055550101");
        // Makes CreatePassenger answer with status 500, so the test can check that an error leaves
        // the screen open.
        Backend.fail("CreatePassenger", 500);
        click(signUp, R.id.singup);
        Backend.settle();
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void signUpPicksCountriesRefusesATakenEmailKeepsItOnceAndRegistersTheOtherPerson() throws Exception {
        String taken = account();
        SignUp signUp = openSignUp();
        // Values pair with ids by index.
        String[] fields = {"Ann Lee", taken, Backend.PASSWORD, "11987654321", "Bob Ray Smith", "bob@example.com", "1155550123"};
        int[] ids = {R.id.username, R.id.email, R.id.password, R.id.phonenumber, R.id.additional_f_name,
                R.id.additional_f_email, R.id.additional_phonenumber};
        for (int i = 0; i < ids.length; i++) {
            type(signUp, ids[i], fields[i]);
        }
        pickCountry(signUp, R.id.spinnerclick, "Brazil");
        pickCountry(signUp, R.id.additional_spinnerclick, "Argentina");
        assertEquals("+55 +54", text(signUp, R.id.countrycode) + " " + text(signUp, R.id.additional_countrycode));
        assertEquals(R.drawable.flag_br, flag(signUp, R.id.flag));
        assertEquals(R.drawable.flag_ar, flag(signUp, R.id.additional_flag));
        // Two refusals in a row check that the local email record is not added twice.
        for (int i = 0; i < 2; i++) {
            click(signUp, R.id.singup);
            Backend.settle();
            assertEquals("An account with this email already exists.", toast());
        }
        // The local EmailModel table holds exactly one row for the taken email, and isEmailExists
        // matches only that exact address.
        assertEquals(1, EmailModel.find(EmailModel.class, "email = ?", taken).size());
        assertTrue(new EmailModel(taken, "").isEmailExists() && !new EmailModel("x" + taken, "").isEmailExists());
        assertFalse(signUp.isFinishing());

        String email = "o" + System.nanoTime() + "@example.com";
        type(signUp, R.id.email, email);
        printedOtp(email, () -> {
            click(signUp, R.id.singup);
            Backend.settle();
        });
        // The Otp intent carries the request body in its "json" extra.
        Intent otp = shadowOf(signUp).getNextStartedActivity();
        assertEquals("+55", otp.getStringExtra("cc"));
        JSONObject held = new JSONObject(otp.getStringExtra("json"));
        // Names split at the first space, so "Ann Lee" gives Ann and Lee, and "Bob Ray Smith"
        // gives Bob and "Ray Smith". The other person's phone gets that picker's code and a dash:
        // +54-1155550123.
        assertEquals("Ann|Lee|+55|Bob|Ray Smith|bob@example.com|+54-1155550123|true", String.join("|",
                held.getString("FirstName"), held.getString("LastName"), held.getString("CountryCode"),
                held.getString("ContactPersonFirstName"), held.getString("ContactPersonLastName"),
                held.getString("ContactPersonEmail"), held.getString("ContactPersonPhone"),
                held.getString("IsAccountForSomeoneElse")));
    }

    @Test
    public void forgotPasswordSendsItOrShakesTheFieldWithTheError() throws Exception {
        String email = account();
        start();
        ActivityController<SignIn> signIn = openSignIn();
        click(signIn.get(), R.id.forgotpassword);
        ForgetPassword forgot = follow(signIn.get(), ForgetPassword.class).get();
        View field = forgot.findViewById(R.id.et_email);
        View progress = forgot.findViewById(R.id.pb_wait_dialog);
        String[][] tries = {{"", "Please Enter Email Address"}, {"nobody" + System.nanoTime() + "@example.com",
                "No account is registered with this email."}};
        for (String[] t : tries) {
            // Clearing first means an animation left from the previous try cannot satisfy this
            // try's check.
            field.clearAnimation();
            type(forgot, R.id.et_email, t[0]);
            // Clicked without idling, so the loop below decides how many tasks run.
            forgot.findViewById(R.id.save).performClick();
            // Up to the answer's task only: later frames would play the shake to its end and drop it.
            for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals(t[1], toast());
            // An animation still attached shows the shake has started, and the screen stays open
            // after an error.
            assertTrue(t[0], field.getAnimation() != null && !forgot.isFinishing());
        }
        type(forgot, R.id.et_email, email);
        click(forgot, R.id.save);
        Backend.settle();
        assertEquals(forgot.getString(R.string.success_forgot_password), toast());
        // A sent reset closes the screen after its success toast.
        assertTrue(forgot.isFinishing());
    }
}
