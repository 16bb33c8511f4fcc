/*
 * Lists Country entries in a RecyclerView with name, dialing code and a flag image, and reports a
 * tapped row's position to an ICountryListener. The list is untyped, so each element is cast to
 * Country when bound, and any other element type fails at that cast.
 */
package com.dd.catablackcar.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.R;
import com.dd.catablackcar.listeners.ICountryListener;
import com.dd.catablackcar.models.Country;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends RecyclerView.Adapter<CountrySpinnerAdapter.mViewHolder> {
    /**
     * Overwritten on every bind, so it holds the most recently bound country, not a selected one.
     */
    Country country = null;
    private Activity activity;
    private ArrayList list;
    ICountryListener listener;
    public CountrySpinnerAdapter(Activity context , ArrayList list , ICountryListener listener)
    {
        this.activity = context;
        this.list = list;
        this.listener = listener;
    }
    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_country_dropdown,null);
        mViewHolder mViewHolder = new mViewHolder(v);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(final mViewHolder holder, int position) {
        country = (Country) list.get(position);
        holder.name.setText(country.getName());
        // Example: a dialing code of 44 is shown as "+44".
        holder.dialingCode.setText("+"+country.getDialingCode());

        // The flag is looked up by drawable name at runtime; getIdentifier returns 0 when no
        // drawable has that name.
        int id = activity.getResources().getIdentifier(country.getImage(), "drawable", activity.getPackageName());

        holder.image.setImageResource(id);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class mViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView dialingCode;
        ImageView image;
        LinearLayout parent;
        public mViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            dialingCode = itemView.findViewById(R.id.dialingCode);
            image = itemView.findViewById(R.id.image);
            parent = itemView.findViewById(R.id.parent);

            parent.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.parent) {
                // Only the position is passed; the listener maps it back to an entry in its own
                // copy of the list.
                listener.onCountrySelected(v,getAdapterPosition());
            }
        }
    }
}
