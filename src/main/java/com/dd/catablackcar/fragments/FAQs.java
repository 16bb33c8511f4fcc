/*
 * Loads the FAQ entries from the server and shows them as a list of title and content pairs. Once
 * the view is created it looks up the recycler view and progress bar and then requests the entries
 * asynchronously. The callback parses a JSON array into TermCondition items and only then attaches
 * the adapter and swaps the progress bar for the list. On detach the fragment pops MainActivity's
 * fragments unless a theme change flagged the detach.
 */
package com.dd.catablackcar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.adapters.TermsConditionsAdapter;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.TermCondition;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FAQs extends Fragment implements IOnThemeChangeListener {

    private final String ACTION_BAR_TITLE = "FAQ's";
    /**
     * Replaced by a new empty list on each request, filled by the callback, and then handed to the
     * adapter.
     */
    private ArrayList<TermCondition> list;
    private RecyclerView recyclerView;
    private TermsConditionsAdapter termsConditionsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressBar pbWait;
    private boolean fromThemeToggle = false;

    public FAQs() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up before the request, because the callback's setAdapter uses
        // them.
        initializeViews();
        getFaqsQuestions();
    }


    private void initializeViews() {
        if (getActivity() != null && getView() != null) {
            recyclerView = getView().findViewById(R.id.recyclerView);
            pbWait = getView().findViewById(R.id.pb_wait);
        }
    }

    /**
     * Runs from the Retrofit callback, which on Android is delivered on the main thread, and
     * creates a new layout manager and adapter each time.
     */
    private void setAdapter() {
        recyclerView.setVisibility(View.VISIBLE);
        pbWait.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        termsConditionsAdapter = new TermsConditionsAdapter(getContext(), list);
        recyclerView.setAdapter(termsConditionsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fromThemeToggle = false;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES)
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_faqs, container, false);
    }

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
        // A normal detach pops the fragment stack through MainActivity, while a detach caused by a
        // theme change skips that. The flag is then reset so the next detach behaves normally.
        if (!fromThemeToggle)
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).popUpFragments();
            }

        fromThemeToggle = false;
        super.onDetach();
    }

    @Override
    public void onThemeChange() {
        // Only sets the flag that onDetach and isFromMenuTheme read; no view rebuild is started
        // from here.
        fromThemeToggle = true;
    }

    public boolean isFromMenuTheme() {
        return fromThemeToggle;
    }

    public void getFaqsQuestions() {

        IApiInterface apiInterface = ApiClient.getClient().create(IApiInterface.class);
        list = new ArrayList<>();

        Call<ResponseBody> call = apiInterface.getFaqs("GetFAQ");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // An HTTP error becomes an IOException and shares the catch with parse errors,
                    // where it is only printed and the progress bar keeps showing.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    String serverResp = response.body().string();
                    JSONArray jsonArray = new JSONArray(serverResp);
                    // Every element needs string Title and Content fields, or getString throws and
                    // parsing stops without setAdapter. An empty array still shows an empty list
                    // and hides the progress bar.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject currentJsonObject = jsonArray.getJSONObject(i);
                        String title = currentJsonObject.getString("Title");
                        String content = currentJsonObject.getString("Content");
                        // Optional field; a missing value does not abort parsing
                        currentJsonObject.optString("DisplayText");

                        list.add(new TermCondition(title, content));
                    }
                    setAdapter();

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // With no host activity left there is nowhere to show the dialog, so the failure
                // is dropped.
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());

            }
        });


    }

}
