/*
 * Title-less dialog that lists the given countries in a vertical RecyclerView through
 * CountrySpinnerAdapter. The listener is handed to the adapter, so the caller learns of a pick
 * through that adapter; the dialog itself adds no selection logic.
 */
package com.dd.catablackcar.design;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.R;
import com.dd.catablackcar.adapters.CountrySpinnerAdapter;
import com.dd.catablackcar.listeners.ICountryListener;
import com.dd.catablackcar.models.Country;

import java.util.ArrayList;

public class CountrySpinnerDialog extends Dialog{

    Activity activity;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    ArrayList<Country> list;
    ICountryListener listener;

    /**
     * The caller's list object is stored and passed to the adapter as is. The back button or a
     * touch outside the dialog cancels it.
     */
    public CountrySpinnerDialog(Activity activity, ArrayList<Country> spinnerArray, ICountryListener listener) {
        super(activity);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.country_spinner_dialog);
        this.activity = activity;
        this.layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(layoutManager);
        this.list = spinnerArray;
        this.listener =listener;
        this.recyclerView.setAdapter(new CountrySpinnerAdapter(activity,list,listener));
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }
}
