/*
 * Loads the terms and conditions from the server and shows them as a list. After the view is
 * created, getTAndC starts an asynchronous Retrofit call. Its response body is parsed as a JSON
 * array of TermCondition items, and then setAdapter shows the RecyclerView and hides the progress
 * bar. A failed call shows the activity's no-connectivity dialog. A non-success status or a parse
 * error is only printed, and setAdapter is not reached. The theme flag follows the same detach
 * rule as the other screens: a detach after a theme change does not pop MainActivity's fragments.
 */
package com.dd.catablackcar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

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

public class TermsAndCondition extends Fragment implements IOnThemeChangeListener {

    private InputMethodManager imm;
    public static final String ACTION_BAR_TITLE ="Terms and Conditions";
    private RecyclerView recyclerView;
    private ProgressBar pbWait;
    private TermsConditionsAdapter termsConditionsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced both in initializeViews and in getTAndC; the adapter receives whichever instance
     * the response filled.
     */
    private ArrayList<TermCondition> list;
    private boolean fromThemeToggle = false;

    public TermsAndCondition() {}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onThemeChange() {
        fromThemeToggle=true;
    }

    @Override
    public boolean isFromMenuTheme() {
        return fromThemeToggle;
    }

    public void initializeViews(View view) {
       recyclerView=view.findViewById(R.id.recyclerView);
       pbWait=view.findViewById(R.id.pb_wait);
       // Overwritten by getTAndC on the next line; the request runs once per created view.
       list = new ArrayList<>();
       getTAndC();
    }
    /**
     * Runs only after a fully parsed response. Each call builds a fresh layout manager and
     * adapter, so nothing is reused from an earlier view.
     */
    public void setAdapter(){
        recyclerView.setVisibility(View.VISIBLE);
        pbWait.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        termsConditionsAdapter=new TermsConditionsAdapter(getContext(),list);
        recyclerView.setAdapter(termsConditionsAdapter);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fromThemeToggle = false;
         imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);

        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        return inflater.inflate(R.layout.fragment_terms_and_condition, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Here super runs first, and then MainActivity pops its fragments unless a theme change caused
     * the detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (!fromThemeToggle) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).popUpFragments();
            }
        }
        fromThemeToggle = false;
    }
    public void getTAndC() {

        // A new service proxy is created for every request.
        IApiInterface apiInterface = ApiClient.getClient().create(IApiInterface.class);
        list = new ArrayList<>();

        Call<ResponseBody> callAsync = apiInterface.getFaqs("GetTermAndConditions");
        // The callbacks run later, so list is still empty when this method returns.
        callAsync.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // A non-2xx status is turned into an IOException, so it is handled by the same
                    // catch as parse errors.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    // The body is expected to be a JSON array of objects, each having Title and
                    // Content, and optionally DisplayText.
                    String result = response.body().string();
                    // A body that is not a JSON array throws here, and no item is added.
                    JSONArray resultsArray = new JSONArray(result);

                    for (int i = 0; i < resultsArray.length(); i++) {

                        JSONObject jsonObject = resultsArray.getJSONObject(i);
                        // getString throws when Title or Content is missing. Items before the bad
                        // one stay in the list, but no adapter is set. For example, with 3 items
                        // where the second lacks Title, only the first is added and nothing is
                        // shown.
                        String title = jsonObject.getString("Title");
                        String content = jsonObject.getString("Content");
                        // The value is discarded, and optString does not throw when the key is
                        // missing, so an item without DisplayText is still listed.
                        jsonObject.optString("DisplayText");

                       list.add(new TermCondition(title,content));
                    }
                    setAdapter();


                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A response arriving after the fragment has detached finds no activity, and the
                // dialog is skipped.
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
            }
        });
    }

}
