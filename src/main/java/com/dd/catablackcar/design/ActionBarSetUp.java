/*
 * Runs MainActivity's navigation drawer and top bar. It builds the drawer entries for the
 * logged-in or logged-out state, binds them to a DrawerAdapter in the RecyclerView, and routes
 * taps on rows, the hamburger and the dark-theme toggle to fragment swaps, home-screen restarts,
 * sign-in or logout. The constructor only fills the menu list. setUpActionBar must run next,
 * because it looks up the views and creates the adapter, preference manager and toast that most
 * other methods use. Car-update callbacks enable or disable the hamburger and the theme toggle
 * together.
 */
package com.dd.catablackcar.design;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.adapters.DrawerAdapter;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.essentials.PreferenceManager;
import com.dd.catablackcar.fragments.NewCreditCard;
import com.dd.catablackcar.helpers.GoldMemberHelper;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.ICarUpdatedListener;
import com.dd.catablackcar.listeners.IItemClickListener;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.MenuItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ActionBarSetUp implements View.OnClickListener, IItemClickListener, ICarUpdatedListener {
    RecyclerView recyclerView;
    ImageButton menuicon, callicon;
    DrawerLayout drawerLayout;
    MainActivity activity;
    ActionBarDrawerToggle mDrawerToggle;
    DrawerAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Current drawer entries; a rebuild swaps in a new list, and positions in it must match
     * adapter positions, since row taps and the theme handler index into it directly.
     */
    ArrayList<MenuItem> menuItems;
    PreferenceManager preferenceManager;
    /**
     * Title bar text captured on each row tap and compared with row names to avoid reopening the
     * screen already shown.
     */
    private String currentActionBarTitle;
    ToggleButton cbDarkTheme;

    CustomToast customToast;

    /**
     * Picks the menu by login state; views, adapter and preferenceManager are still null here
     * until setUpActionBar runs.
     */
    public ActionBarSetUp(MainActivity activity) {
        this.activity = activity;
        if (AppController.getIsUserLogin(activity)) {
            setUpMenuItemArrayForLogin();
        } else {
            setUpMenuItemsArray();
        }

    }

    /**
     * Logged-out menu has five entries ending with login, and the user header is hidden; INVISIBLE
     * keeps its space in the layout.
     */
    private void setUpMenuItemsArray() {
        menuItems = new ArrayList<>();
        activity.findViewById(R.id.layoutHeader).setVisibility(View.INVISIBLE);
        menuItems.add(new MenuItem(R.string.bookride, R.drawable.icon_book_ride_selected, R.drawable.icon_book_ride));
        menuItems.add(new MenuItem(R.string.terms, R.drawable.icon_terms_cond_selected, R.drawable.icon_terms_cond));
        menuItems.add(new MenuItem(R.string.social, R.drawable.icon_social_selected, R.drawable.icon_social));
        menuItems.add(new MenuItem(R.string.faq, R.drawable.icon_faq_selected, R.drawable.icon_faq));
        menuItems.add(new MenuItem(R.string.login, R.drawable.icon_login_selected, R.drawable.icon_login));


    }

    /**
     * Logged-in menu has ten entries, with see_my_driver built with a false fourth argument. The
     * header shows the passenger's name and, when a preference manager exists and holds a
     * non-empty image URL, the profile picture via Picasso with the avatar as fallback. When
     * called from the constructor preferenceManager is still null, so the picture only appears on
     * later refreshes.
     */
    public void setUpMenuItemArrayForLogin() {
        menuItems = new ArrayList<>();
        activity.findViewById(R.id.layoutHeader).setVisibility(View.VISIBLE);
        if (AppController.getPassenger() != null) {
            ((TextView) activity.findViewById(R.id.tvUserName)).setText(AppController.getPassenger().getName());
            if (preferenceManager != null && !preferenceManager.getProfileImage().isEmpty()) {
                Picasso.with(activity).
                        load(preferenceManager.getProfileImage()).
                        error(R.drawable.profile_avatar).
                        into((ImageView) activity.findViewById(R.id.ivUserDrawer));
            }
        }
        menuItems.add(new MenuItem(R.string.bookride, R.drawable.icon_book_ride_selected, R.drawable.icon_book_ride));
        menuItems.add(new MenuItem(R.string.myrides, R.drawable.icon_my_rides_selected, R.drawable.icon_my_rides));
        menuItems.add(new MenuItem(R.string.see_my_driver, R.drawable.icon_see_my_driver_selected, R.drawable.icon_see_my_driver, false));
        menuItems.add(new MenuItem(R.string.terms, R.drawable.icon_terms_cond_selected, R.drawable.icon_terms_cond));
        menuItems.add(new MenuItem(R.string.myprofile, R.drawable.icon_my_profile_selected, R.drawable.icon_my_profile));
        menuItems.add(new MenuItem(R.string.social, R.drawable.icon_social_selected, R.drawable.icon_social));
        menuItems.add(new MenuItem(R.string.faq, R.drawable.icon_faq_selected, R.drawable.icon_faq));
        menuItems.add(new MenuItem(R.string.paymentOption, R.drawable.icon_payment_selected, R.drawable.icon_payment));
        menuItems.add(new MenuItem(R.string.logout, R.drawable.icon_logout_selected, R.drawable.icon_logout));
        menuItems.add(new MenuItem(R.string.change_password, R.drawable.icon_change_pass_selected, R.drawable.icon_change_pass));
    }

    /**
     * Sets the visible flag of the first entry whose string id matches, then redraws; an unknown
     * id changes nothing but still redraws. Needs setAdapter to have run first.
     */
    public void enableDisbleOptions(int id, boolean enable) {
        for (MenuItem menuItem : menuItems) {
            if (menuItem.getNameId() == id) {
                menuItem.setVisible(enable);
                break;
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Selects the matching entry and clears the flag on every other one, so the drawer highlights
     * a single row.
     */
    public void setSelctedItem(int stringId) {
        for (MenuItem menuItem : menuItems) {
            menuItem.setSelected(menuItem.getNameId() == stringId);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each entry is compared with a new MenuItem built from the logout string id and zero icons,
     * so the result rests on how MenuItem.equals compares entries.
     */
    private boolean checkIfContainsLogOut() {
        for (MenuItem menuItem : menuItems) {
            if (menuItem.equals(new MenuItem(R.string.logout, 0, 0))) {
                return true;
            }
        }
        return false;
    }


    /**
     * False disables the hamburger and theme toggle; true re-enables both and resyncs the toggle
     * with the saved theme mode.
     */
    @Override
    public void onCarUpdated(boolean isUpdated) {
        setThemeToggle(isUpdated);
        setHamburgerEnabled(isUpdated);
    }

    /**
     * Rebuilds the list for the current login state, then builds a new adapter from that new list
     * object.
     */
    public void refreshDrawer() {
        if (AppController.getIsUserLogin(activity)) {
            setUpMenuItemArrayForLogin();
        } else {
            setUpMenuItemsArray();
        }
        setAdapter();
    }

    /**
     * Order matters: initializeView creates the buttons the next two calls touch and the
     * drawerLayout that setDrawerToggle needs.
     */
    public void setUpActionBar() {
        initializeView();
        setHamburgerEnabled(true);
        setThemeToggle(true);
        setDrawerToggle();
    }

    private void setHamburgerEnabled(boolean isItEnabled) {
        menuicon.setEnabled(isItEnabled);
    }

    /**
     * When disabled, the checked state is left as it was; when enabled, it is checked only for
     * MODE_NIGHT_YES.
     */
    private void setThemeToggle(boolean isItEnabled) {
        cbDarkTheme.setEnabled(isItEnabled);
        if (isItEnabled) {
            cbDarkTheme.setChecked(AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    /**
     * setAdapter runs before drawerLayout, preferenceManager and customToast are assigned; it only
     * needs recyclerView and menuItems.
     */
    private void initializeView() {
        recyclerView = activity.findViewById(R.id.RecyclerView);
        menuicon = activity.findViewById(R.id.menuicon);
        callicon = activity.findViewById(R.id.callicon);
        cbDarkTheme = activity.findViewById(R.id.cbDarkTheme);
        menuicon.setOnClickListener(this);
        callicon.setOnClickListener(this);
        cbDarkTheme.setOnClickListener(this);
        setAdapter();
        drawerLayout = activity.findViewById(R.id.activity_drawer);
        preferenceManager = new PreferenceManager(activity);
        customToast = new CustomToast(activity);
    }


    /**
     * Creates a new adapter and layout manager on every call and passes this as the row listener,
     * so row taps reach onClick(View, int).
     */
    public void setAdapter() {
        adapter = new DrawerAdapter(menuItems, activity, this);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * The toggle hides the keyboard whenever the drawer opens. Its home-item handler opens or
     * closes the left drawer and always returns false. syncState aligns the toggle with the
     * drawer's current open state.
     */
    private void setDrawerToggle(){
        mDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                UiHelpers.hideKeyboard(activity.getCurrentFocus(),activity);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public boolean onOptionsItemSelected(android.view.MenuItem item) {
                if (item != null && item.getItemId() == android.R.id.home) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);

                    }
                }
                return false;
            }
        };
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    @Override
    public void onClick(View v) {
        // The hamburger opens or closes the left drawer depending on its current state.
        switch (v.getId()) {
            case R.id.menuicon:
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.cbDarkTheme:
                // Saves the chosen mode, applies it app-wide, and flags the activity that the
                // coming change came from the theme toggle.
                AppController.setThemeMode(cbDarkTheme.isChecked() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(AppController.getThemeMode());

                if (activity != null) {
                    activity.isFromThemeChange = true;
                }

                // A fragment in the container that implements IOnThemeChangeListener handles the
                // change itself. Otherwise one back-stack entry is popped and the home screen
                // restarted, unless the container is empty while the third entry is a selected
                // see_my_driver, which only the logged-in menu has at that position.
                if (activity.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer) instanceof IOnThemeChangeListener) {
                    ((IOnThemeChangeListener) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer)).onThemeChange();
                } else if (!(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentcontainer) == null && menuItems.get(2).getIsSelected() && menuItems.get(2).getNameId() == R.string.see_my_driver)) {
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    activity.startHomeScreen();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.callicon:
                break;
        }
    }


    /**
     * The row's shown text is compared with the title bar to tell whether that screen is already
     * open; the action is chosen from the entry's string id at the tapped position.
     */
    @Override
    public void onClick(View view, int position) {
        String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
        TextView actionBarTitle = activity.findViewById(R.id.actionbarbtitle);
        currentActionBarTitle = actionBarTitle.getText().toString();
        UiHelpers.hideKeyboard(activity.getCurrentFocus(), activity);
        int nameId = menuItems.get(position).getNameId();
        // One entry is popped before every switch, except when the tapped item is the screen
        // shown. bookride pops again, which has no effect on an empty stack.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0 && !currentActionBarTitle.equals(name)) {
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        switch (nameId) {
            case R.string.bookride:
                actionBarTitle.setText(R.string.app_name);
                activity.getSupportFragmentManager().popBackStackImmediate();
                activity.startHomeScreen();
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.string.myrides:
                Log.i("ab", "My rides");
                // Each screen is replaced only when the title does not already show it; the drawer
                // is closed either way.
                if (!currentActionBarTitle.equals(activity.getString(R.string.myrides))) {
                    if (AppController.getIsUserLogin(activity)) {
                        activity.replaceWithMyRidesFragment();
                    } else {
                        customToast.showToast("Please Sign  In To View Your Rides");
                    }
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.string.gmembership:
                if (!currentActionBarTitle.equals(activity.getString(R.string.gmembership))) {
                    activity.replaceWithGoldMembershipFragment();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.string.refertofirent:
                Log.i("ab", "Refer to friend");
                if (!currentActionBarTitle.equals(activity.getString(R.string.refertofirent))) {
                    activity.replaceWithReferToFriendFragment();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.string.social:
                if (!currentActionBarTitle.equals(activity.getString(R.string.social))) {
                    activity.replaceWithSocialFragment();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.string.faq:
                if (!currentActionBarTitle.equals(activity.getString(R.string.faq))) {
                    activity.replaceWithFAQSFragment();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.string.paymentOption:
                if (!currentActionBarTitle.equals(activity.getString(R.string.paymentOption))) {
                    activity.replaceWithNewCreditCardFragment(NewCreditCard.newInstance(true));
                }
                drawerLayout.closeDrawer(Gravity.LEFT);

                break;
            case R.string.terms:
                if (!currentActionBarTitle.equals(activity.getString(R.string.terms))) {
                    activity.replaceWithTermsAndConditionsFragment();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.string.myprofile:
                if (!currentActionBarTitle.equals(activity.getString(R.string.myprofile))) {
                    activity.replaceWithMyProfileFragment();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.string.change_password:
                if (!currentActionBarTitle.equals(activity.getString(R.string.change_password))) {
                    activity.replaceWithChangePasswordFragment();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            // Unlike the other entries, this entry and login leave the drawer state to the called
            // methods; logoutUser closes it itself.
            case R.string.see_my_driver:
                activity.startHomeScreen(false);
                break;
            case R.string.logout:
                logoutUser();
                break;
            case R.string.login:
                activity.startSignInActivity(false);
                break;
        }
    }

    private void toLoginScreen() {

    }

    /**
     * Goes home first, then clears the stored login flag, user object and passenger before
     * refreshDrawer rebuilds the menu, which picks the list from AppController.getIsUserLogin.
     * Because refreshDrawer creates a new adapter, the later notify targets that new adapter.
     */
    private void logoutUser() {
        activity.startHomeScreen();
        preferenceManager.setIsUserLogin(false);
        preferenceManager.removeUserObject();
        AppController.setmPassenger(null);
        drawerLayout.closeDrawer(Gravity.LEFT);
        refreshDrawer();
        GoldMemberHelper.refreshGms();
        adapter.notifyDataSetChanged();
        customToast.showToast(R.string.message_logout);
    }

    /**
     * Both menus start with the book-ride entry, so item 0 always exists; it becomes the only
     * selected row.
     */
    public void setDefaultOptionSelected() {

        adapter.getItem(0).setSelected(true);
        for (int i = 1; i < adapter.getItemCount(); i++) {
            adapter.getItem(i).setSelected(false);
        }
        adapter.notifyDataSetChanged();
    }


}
