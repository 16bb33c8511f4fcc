/*
 * Shows four social buttons and opens each one's link. Each button click is handled by onClick,
 * which reads that button's URL string resource and passes it to toURl; toURl opens the link with
 * an ACTION_VIEW intent, or shows a toast when the string is empty. The theme flag decides what
 * onDetach does. After onThemeChange sets it, the next detach leaves the fragment stack alone. Any
 * other detach asks MainActivity to pop its fragments. The flag is cleared by onCreateView and by
 * onDetach.
 */
package com.dd.catablackcar.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;

public class Social extends Fragment implements View.OnClickListener, IOnThemeChangeListener {


    private final String ACTION_BAR_TITLE="Social";

    ImageButton facebook;
    ImageButton yelp;
    ImageButton linkedin;
    ImageButton twitter;
    private CustomToast customToast;
    private boolean fromThemeToggle = false;

    public Social() {
        // Required empty public constructor
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews();

    }

    /**
     * The buttons are looked up through the activity, not the view passed to onViewCreated. The
     * fragment itself is the click listener for all four, and onClick tells them apart by id.
     */
    public void initializeViews(){
        twitter = getActivity().findViewById((R.id.twitter));
        facebook = getActivity().findViewById((R.id.facebook));
        yelp = getActivity().findViewById((R.id.yelp));
        linkedin = getActivity().findViewById((R.id.linkedin));
        customToast = new CustomToast(getActivity());
        twitter.setOnClickListener(this);
        facebook.setOnClickListener(this);
        yelp.setOnClickListener(this);
        linkedin.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new view clears the flag, so a theme change covers only the detach that follows it.
        fromThemeToggle = false;
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides a keyboard left open by the previous screen. The container's window token is used,
        // so the container must be non-null here.
        inputMethodManager.hideSoftInputFromWindow(container.getWindowToken(), 0);

        // setSystemUiVisibility replaces the whole flag set, so in night mode every system UI flag
        // except layout-stable is cleared.
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        return inflater.inflate(R.layout.fragment_social, container, false);
    }


    /**
     * The title is set on every resume. The cast assumes the host is MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Unless the detach came from a theme change, leaving this screen pops MainActivity's
        // fragments.
        if (!fromThemeToggle) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).popUpFragments();
            }
        }
        fromThemeToggle = false;
        super.onDetach();
    }

    @Override
    public void onThemeChange() {
        fromThemeToggle = true;
    }

    @Override
    public boolean isFromMenuTheme() {
        return fromThemeToggle;
    }

    /* When Click on different social media
     * divert to its own FB /twitter/linkedin/Yelp account
     * */

    @Override
    public void onClick(View view) {
        // Any id other than these four is ignored.
        switch (view.getId()){

            case R.id.facebook:
                toURl(getString(R.string.facebook));
                break;

            case R.id.linkedin:
                toURl(getString(R.string.linkedin));
                break;

            case R.id.twitter:
                toURl(getString(R.string.twitter));
                break;

            case R.id.yelp:
                toURl(getString(R.string.yelp));
                break;
        }
    }

    public void toURl(String url) {

        // A null or empty string shows a toast and starts nothing.
        if (url != null && !url.isEmpty()) {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            try {
                startActivity(launchBrowser);
            } catch (ActivityNotFoundException ex) {
                // When no app can handle the URI, the exception is only logged and the screen
                // stays as it is.
                Log.e(Social.class.getSimpleName(), ex.getMessage());
            }

        } else {
                customToast.showToast(getString(R.string.url_is_empty));

        }
    }
}
