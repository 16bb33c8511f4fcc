/*
 * Renders navigation drawer MenuItem rows and keeps single-selection state in the items
 * themselves. Binding hides rows whose item is not visible. Visible rows get the activated icon
 * and Selected color, or the deactivated icon and primary text color, depending on the item's
 * selected flag. A tap sets that flag on the tapped item only, notifies the IItemClickListener
 * with the position and rebinds all rows so the styling follows.
 */
package com.dd.catablackcar.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.R;
import com.dd.catablackcar.listeners.IItemClickListener;
import com.dd.catablackcar.models.MenuItem;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.mViewHolder> {
    ArrayList<MenuItem> list;
    Context context;
    IItemClickListener listener;

    public DrawerAdapter(ArrayList<MenuItem> list, Context context, IItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_drawer_adapter, null);
        mViewHolder mViewHolder = new mViewHolder(v);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, int position) {
        MenuItem item = list.get(position);
        // Hidden items stay in the list and keep their positions; only the row content collapses
        // with GONE, so positions given to the listener still match list indices.
        if (!item.isVisible()) {
            holder.llmain.setVisibility(View.GONE);
        } else {

            holder.llmain.setVisibility(View.VISIBLE);
            // getNameId is a string resource ID, resolved again on each bind.
            holder.name.setText(context.getResources().getString(item.getNameId()));
            if (item.getIsSelected()) {
                Log.i("ab","is selected set:"+context.getString(item.getNameId()));
                setBlueResources(holder, item);
            } else {
                setBlackResources(holder, item);
            }
        }
    }

    private void setBlackResources(mViewHolder holder, MenuItem item) {
        holder.icon.setImageResource(item.getIconIdDeactivated());
        holder.name.setTextColor(context.getResources().getColor(R.color.text_primary_color));
    }

    private void setBlueResources(mViewHolder holder, MenuItem item) {
        holder.icon.setImageResource(item.getIconIdActivated());
        holder.name.setTextColor(context.getResources().getColor(R.color.Selected));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Returns the live item, so callers see and can change its selected and visible flags.
     */
    public MenuItem getItem(int position) {
        return list.get(position);
    }

    public class mViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView icon;
        LinearLayout parent;
        LinearLayout llmain;

        public mViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            parent = itemView.findViewById(R.id.parent);
            llmain = itemView.findViewById(R.id.ll_main);

            parent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.parent) {
                Log.i("ab", "clicked");
                // Clears every other item's flag so at most one is selected. The tapped one is set
                // before the listener runs, so the listener already sees the new state.
                for (int i = 0; i < list.size(); i++) {
                    if (i == getAdapterPosition())
                        list.get(getAdapterPosition()).setSelected(true);
                    else
                        list.get(i).setSelected(false);
                }
                listener.onClick(v, getAdapterPosition());
                // A full rebind is needed because the previously selected row, wherever it sits in
                // the list, must be restyled too.
                notifyDataSetChanged();

            }
        }
    }
}
