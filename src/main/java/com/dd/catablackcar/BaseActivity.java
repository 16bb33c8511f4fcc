/*
 * Swaps full-screen fragments in and out of one container view, pushing each swap on the back
 * stack, and routes back navigation between them. Navigation methods build a transaction on the
 * shared fragmentManager. Most first call showFragmentcontainerIfHidden, which makes the container
 * visible and calls the close-icon and booking-sheet hooks. onBackParessed later undoes this by
 * popping entries, hiding the container or finishing. The hooks are empty in this class, and
 * fragmentManager and fragmentContainer must be assigned before any navigation method runs.
 */
package com.dd.catablackcar;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.design.ActionBarSetUp;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.fragments.AdditionalContactFragment;
import com.dd.catablackcar.fragments.ChangePasswordFragment;
import com.dd.catablackcar.fragments.DriverOnLocation;
import com.dd.catablackcar.fragments.EstimatedFare;
import com.dd.catablackcar.fragments.FAQs;
import com.dd.catablackcar.fragments.Feedback;
import com.dd.catablackcar.fragments.GoldMemberShip;
import com.dd.catablackcar.fragments.MapLocationFragment;
import com.dd.catablackcar.fragments.MyProfile;
import com.dd.catablackcar.fragments.MyRides;
import com.dd.catablackcar.fragments.NewCreditCard;
import com.dd.catablackcar.fragments.OptionalItems;
import com.dd.catablackcar.fragments.PreviewBooking;
import com.dd.catablackcar.fragments.ReferFriend;
import com.dd.catablackcar.fragments.RideDetails;
import com.dd.catablackcar.fragments.SearchingDriverFragment;
import com.dd.catablackcar.fragments.Social;
import com.dd.catablackcar.fragments.TermsAndCondition;
import com.dd.catablackcar.fragments.ThankYou;
import com.dd.catablackcar.fragments.UseCreditCard;
import com.dd.catablackcar.fragments.VehicleInfo;
import com.dd.catablackcar.helpers.GoogleAnalyticsManager;
import com.dd.catablackcar.helpers.Helpers;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.models.Booking;

public class BaseActivity extends AppCompatActivity {

    /**
     * View that holds the pushed fragments; it is set to GONE when the booking sheet comes back
     * and made visible again before most navigation.
     */
    FrameLayout fragmentContainer;
    FragmentManager fragmentManager;
    /**
     * Shared by every navigation method; each call overwrites it with a fresh transaction, so it
     * only refers to the last one begun.
     */
    FragmentTransaction fragmentTransaction;
    /**
     * These fields keep the most recent instance each method created; each call replaces the
     * previous instance with a new one.
     */
    FAQs faqs;
    ChangePasswordFragment changePasswordFragment;
    OptionalItems optionalItems;
    AdditionalContactFragment additionalContactFragment;
    EstimatedFare estimatedFare;
    NewCreditCard newCreditCard;
    PreviewBooking previewBooking;
    TermsAndCondition termsAndCondition;
    Social social;
    ReferFriend referFriend;
    MyRides myRides;
    MyProfile myProfile;
    GoldMemberShip goldMemberShip;
    SearchingDriverFragment searchingDriverFragment;
    VehicleInfo vehicleInfo;
    ThankYou thankYou;
    private static final String ESTIMATED_FARE_TAG = "estimated_fare";
    /**
     * Drawer and action-bar helper; refreshDrawerData does nothing while it is null.
     */
    ActionBarSetUp actionBarSetUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caps the font scale once per creation, so views inflated after this call use the capped
        // value.
        adjustFontScale(getResources().getConfiguration());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every replaceWith method pushes with addToBackStack(null), so a later pop restores the
     * previous fragment. This one and several others leave the container's visibility alone, so
     * they assume it is already shown.
     */
    public void replaceWithAdditionalContactFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        additionalContactFragment = new AdditionalContactFragment();
        fragmentTransaction.replace(R.id.fragmentcontainer, additionalContactFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithOptioanlItemsFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        optionalItems = new OptionalItems();
        fragmentTransaction.replace(R.id.fragmentcontainer, optionalItems);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * True only when the container currently holds an OptionalItems; an empty container yields
     * null, and null instanceof is false.
     */
    public boolean checkForFragmentVisiblity() {
        return fragmentManager.findFragmentById(R.id.fragmentcontainer) instanceof OptionalItems;
    }

    /**
     * Shows the caller's own instance, so anything set on it before this call reaches the
     * fragment.
     */
    public void replaceWithUseCardFragment(UseCreditCard useCreditCard) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentcontainer, useCreditCard);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithNewCreditCardFragment() {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        newCreditCard = new NewCreditCard();
        fragmentTransaction.replace(R.id.fragmentcontainer, newCreditCard);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * Overload for a card fragment the caller has already built; otherwise it takes the same steps
     * as the no-argument version.
     */
    public void replaceWithNewCreditCardFragment(NewCreditCard creditCard) {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentcontainer, creditCard);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithPreviewBookingFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        previewBooking = new PreviewBooking();
        fragmentTransaction.replace(R.id.fragmentcontainer, previewBooking);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * The RideDetails instance is kept in no field, so only the fragment manager can reach it
     * afterwards.
     */
    public void replaceWithRideDeatilFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentcontainer, new RideDetails());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithMapFragment(MapLocationFragment map) {
        // A null argument gets a fresh map fragment, so callers can pass a cached one or nothing.
        if (map == null) {
            map = new MapLocationFragment();
        }
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentcontainer, map);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithMyRidesFragment() {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        myRides = new MyRides();
        // With an empty back stack, add leaves any fragment already in the container underneath,
        // where replace would remove it; popping this first entry then shows that fragment again.
        // Once entries exist, replace is used as elsewhere. The menu-screen methods below repeat
        // this pattern.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            fragmentTransaction.add(R.id.fragmentcontainer, myRides);
        } else {
            fragmentTransaction.replace(R.id.fragmentcontainer, myRides);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithReferToFriendFragment() {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        referFriend = new ReferFriend();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            fragmentTransaction.add(R.id.fragmentcontainer, referFriend);
        } else {
            fragmentTransaction.replace(R.id.fragmentcontainer, referFriend);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithTermsAndConditionsFragment() {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        termsAndCondition = new TermsAndCondition();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            fragmentTransaction.add(R.id.fragmentcontainer, termsAndCondition);
        } else {
            fragmentTransaction.replace(R.id.fragmentcontainer, termsAndCondition);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithMyProfileFragment() {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        myProfile = new MyProfile();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            fragmentTransaction.add(R.id.fragmentcontainer, myProfile);
        } else {
            fragmentTransaction.replace(R.id.fragmentcontainer, myProfile);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithFAQSFragment() {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        faqs = new FAQs();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            fragmentTransaction.add(R.id.fragmentcontainer, faqs);
        } else {
            fragmentTransaction.replace(R.id.fragmentcontainer, faqs);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void replaceWithChangePasswordFragment() {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        changePasswordFragment = new ChangePasswordFragment();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            fragmentTransaction.add(R.id.fragmentcontainer, changePasswordFragment);
        } else {
            fragmentTransaction.replace(R.id.fragmentcontainer, changePasswordFragment);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithSocialFragment() {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        social = new Social();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            fragmentTransaction.add(R.id.fragmentcontainer, social);
        } else {
            fragmentTransaction.replace(R.id.fragmentcontainer, social);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithGoldMembershipFragment() {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        goldMemberShip = new GoldMemberShip();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            fragmentTransaction.add(R.id.fragmentcontainer, goldMemberShip);
        } else {
            fragmentTransaction.replace(R.id.fragmentcontainer, goldMemberShip);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }


    /**
     * Skips showFragmentcontainerIfHidden; onBackParessed treats a ThankYou on top as the end of
     * the flow and calls startHomeScreen instead of popping.
     */
    public void replaceWithThankYouFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        thankYou = new ThankYou();
        fragmentTransaction.replace(R.id.fragmentcontainer, thankYou);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithSearchingDriverFragment(boolean isPrebook) {
        fragmentTransaction = fragmentManager.beginTransaction();

        // The prebook flag is handed to the fragment's factory and is not kept in this activity.
        fragmentTransaction.replace(R.id.fragmentcontainer, SearchingDriverFragment.newInstance(isPrebook));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void replaceWithCarDetailsFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        vehicleInfo = new VehicleInfo();
        fragmentTransaction.replace(R.id.fragmentcontainer, vehicleInfo);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * Replaces and pushes like the other methods; the round-trip back check and onBackPressed both
     * test for an EstimatedFare in the container.
     */
    public void showEstimatedFareFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        estimatedFare = new EstimatedFare();
        fragmentTransaction.replace(R.id.fragmentcontainer, estimatedFare);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    public void showFeedBackFragment(Feedback feedback) {
        showFragmentcontainerIfHidden();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentcontainer, feedback);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, where commit would throw IllegalStateException; the change can then be lost if
        // the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();

    }

    public void setBottomSheetFragement(DriverOnLocation driverOnLocation) {
        fragmentTransaction = fragmentManager.beginTransaction();
        // Targets a second container and is not put on the back stack, so back presses never
        // remove this sheet; a later call replaces whatever fragment that container holds.
        fragmentTransaction.replace(R.id.fragmentcontainer_bottomsheet, driverOnLocation);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void finishFragment() {
        // popBackStack is asynchronous: the previous fragment returns when the manager next runs
        // its pending operations, not before this method returns.
        fragmentManager.popBackStack();
    }

    /**
     * Used when leaving the last pushed screen: the pop is queued first, the container is hidden
     * at once and the home screen name is reported to analytics.
     */
    protected void hideFragmentContainer() {
        fragmentManager.popBackStack();
        fragmentContainer.setVisibility(View.GONE);
        setActionBarTitle("Booking App");
    }

    private void showFragmentcontainerIfHidden() {
        showHideCloseIcon(true);
        hideBookingSheet();
        // Only GONE is reversed; an INVISIBLE container stays invisible.
        if (fragmentContainer.getVisibility() == View.GONE) {
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets no title; both overloads only report a screen name to the analytics helper, and this
     * one passes the given text unchanged.
     */
    public void setActionBarTitle(String msg) {
        GoogleAnalyticsManager.trackScreenThroughGoogleAnalytics(this, msg);
    }

    public void setActionBarTitle(int screenName) {
        // Turns the resource id into a screen name through Helpers.getActionBarStatus before
        // reporting it.
        GoogleAnalyticsManager.trackScreenThroughGoogleAnalytics(this, Helpers.getActionBarStatus(this, screenName));
    }

    public void refreshDrawerData() {
        if (actionBarSetUp != null) {
            actionBarSetUp.refreshDrawer();
        }
    }

    @Override
    public void onBackPressed() {
        // Handles the system back key; the custom path in onBackParessed is not called from here.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
        if (fragment != null) {
            // The unbraced if covers only the analytics call; resetting the default drawer option
            // below runs for any fragment in the container.
            if (fragment instanceof EstimatedFare || fragment instanceof SearchingDriverFragment)
                setActionBarTitle(R.string.app_name);
            actionBarSetUp.setDefaultOptionSelected();
        }
        // The superclass then pops the top back-stack entry, or finishes the activity when none is
        // left.
        super.onBackPressed();
    }

    public void onBackParessed() {
        // Checked first, so that leaving the fare screen on the second leg of a round trip goes
        // home instead of back to earlier booking steps.
        if (isBackDisableForRoundTrip()) {
            startHomeScreen();
            return;
        }

        Log.i("ab", "Back stack:" + fragmentManager.getBackStackEntryCount());
        if (fragmentManager.findFragmentById(R.id.fragmentcontainer) instanceof ThankYou) {
            startHomeScreen();
        } else if (fragmentManager.getBackStackEntryCount() == 1) {
            Log.i("ab", "Back stack:" + fragmentManager.getBackStackEntryCount());

            showBookingSheet();
            showDriverSheet(true);
            hideFragmentContainer();

        } else if (fragmentManager.getBackStackEntryCount() == 0) {
            // With no pushed screens left, back leaves the activity.
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    private boolean isBackDisableForRoundTrip() {
        // Null is tested first, so the short-circuit && never calls getRoundBack on a missing
        // booking; all four conditions must hold.
        return Booking.getBooking() != null && Booking.getBooking().getRoundBack() && Booking.getBooking().getTripNumber() == 2 && fragmentManager.findFragmentById(R.id.fragmentcontainer) instanceof EstimatedFare;
    }

    protected void showToastMessage(String message) {

    }


    public void showNoConnectivityDialog(String message) {
        UiHelpers.buildAlertMessageNoInternet(this, message);
    }

    // caps the font scale at 1.0 when the system font size is set larger

    public void adjustFontScale(Configuration configuration) {
        // Example: a system scale of 1.3 with density 2.0 becomes fontScale 1.0 and scaledDensity
        // 1.0 × 2.0 = 2.0, so sp sizes equal dp sizes; at 1.0 or below nothing changes.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = (float) 1.0;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Refills the metrics from the default display before scaledDensity is recomputed from
            // density.
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            // Pushes the capped configuration into the base context's resources so later text
            // sizing uses it.
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, after super.onPause.
        AppController.getApplication(getApplicationContext()).refreshActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads from getSupportFragmentManager, not the fragmentManager field; returns null when the
     * container is empty.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer);
    }

    public void startHomeScreen(boolean isOnBackPressed) {

    }

    /**
     * Empty here; onBackParessed calls this form when the flow ends, so any navigation to home
     * must come from an override.
     */
    public void startHomeScreen() {

    }


    /**
     * Empty hooks called by showFragmentcontainerIfHidden and onBackParessed; they have no effect
     * unless overridden.
     */
    public void showHideCloseIcon(boolean visible) {

    }

    public void showBookingSheet() {
    }

    public void hideBookingSheet() {
    }

    public void showDriverSheet(boolean visiblity) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
