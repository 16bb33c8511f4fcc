/*
 * Shows Car items in a RecyclerView, each row with image, name, seat count and, when not a
 * ride-later booking, the nearest driver's ETA. A tap on a row marks that car as the only selected
 * one in the shared list and reports the position to the ICarSelectListeners. It then redraws
 * every row so the selected border moves. The adapter reads and changes the list passed in, so
 * callers see the selection flags through getList.
 */
package com.dd.catablackcar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.R;
import com.dd.catablackcar.listeners.ICarClickListeners;
import com.dd.catablackcar.listeners.ICarSelectListeners;
import com.dd.catablackcar.models.Car;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CarAdapter extends RecyclerView.Adapter<CarAdapter.mViewHolder> {
    public ArrayList<Car> list;
    public int row_index;
    /**
     * True by default, which hides the ETA text; callers set it false to show it.
     */
    public boolean isRideLater = true;

    public int getCurrentCarIndex() {
        return currentCarIndex;
    }

    public void setCurrentCarIndex(int currentCarIndex) {
        this.currentCarIndex = currentCarIndex;
    }

    public int currentCarIndex = -1;
    private Context context;
    private ICarSelectListeners mListener;
    private ICarClickListeners mcarClickListener;
    private int selectedCarID;

    public CarAdapter(Context context, ArrayList<Car> list, ICarSelectListeners mListener, ICarClickListeners mcarClickListener) {
        this.context = context;
        this.list = list;
        this.mListener = mListener;
        this.mcarClickListener = mcarClickListener;
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource ID from getItemViewType, so it is inflated directly.
        // With a null parent, the row root's XML layout params are not applied.
        View v = LayoutInflater.from(context).inflate(viewType, null);
        mViewHolder vh = new mViewHolder(v, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, int position) {
        Car car = list.get(position);

        if (isRideLater) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            int eta = car.getNearestDriverTime();
            // Example: an ETA of 5 gives "5 " followed by the eta_suffix string.
            String time = eta + " " + context.getResources().getString(R.string.eta_suffix);

            // 0 and -1 are special values: 0 shows the one-minute text and -1 shows the
            // not-in-range text instead of a number.
            if (eta == 0 || eta == -1) {
                if (car.getNearestDriverTime() == 0) {
                    holder.time.setText(context.getResources().getString(R.string.one_min_eta));
                } else {
                    holder.time.setText(R.string.text_not_in_range);
                }
            } else
                holder.time.setText(time);
        }


        // Picasso loads the image asynchronously and places it into the ImageView when it is
        // ready.
        Picasso.with(context).load(car.getVehicleTypeImage()).into(holder.carImage);
        holder.tvVehicleName.setText(car.getName());
        holder.tvMaxPerson.setText(context.getString(R.string.max) + " " + car.getNoOfSeats());


        // The selected flag, set in onClick, picks between the orange border and the plain white
        // background.
        if (car.getIsSelected()) {
            holder.carSelectedLayout.setBackgroundResource(R.drawable.orange_rounded_border);
        } else {
            holder.carSelectedLayout.setBackgroundResource(R.drawable.white_rounded_background);
        }


        if (car.getDistanceFromYou() != null) {
            if (!car.getDistanceFromYou().equals(context.getString(R.string.not_in_range)) && !car.getDistanceFromYou().equals("Reached")) {
                if (!car.getDistanceFromYou().isEmpty()) {
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArrayList<Car> getList() {
        return list;
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses the same layout, and returning its resource ID lets onCreateViewHolder
        // inflate it without a lookup.
        return R.layout.row_car_adapter_new;

    }

    public class mViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView carImage;
        RelativeLayout parentView;
        TextView tvMaxPerson;
        RelativeLayout carSelectedLayout;
        TextView tvVehicleType;
        TextView tvVehicleName;
        TextView time;
        LinearLayout linearLayout;

        public mViewHolder(View itemView, int viewType) {
            super(itemView);
            // RecyclerView will not put these holders back in its pool for reuse, so scrolled rows
            // get fresh holders instead of another row's views.
            setIsRecyclable(false);

            carImage = itemView.findViewById(R.id.carimage);
            parentView = itemView.findViewById(R.id.parentView);
            carSelectedLayout = itemView.findViewById(R.id.rlTopLayout);
            tvVehicleType = itemView.findViewById(R.id.car_name_small);
            tvVehicleName = itemView.findViewById(R.id.tvVehicleName);
            tvMaxPerson = itemView.findViewById(R.id.tvMaxPerson);
            parentView.setOnClickListener(this);


            carImage = itemView.findViewById(R.id.carimage);


            time = itemView.findViewById(R.id.tvCarEta);

        }


        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.parentView) {
                // Walks the whole list so exactly one car ends up selected: the tapped position is
                // set true and every other is set false. Example: tapping position 2 in a list of
                // 4 sets index 2 true and 0, 1 and 3 false.
                for (int i = 0; i < list.size(); i++) {
                    if (i == getAdapterPosition()) {
                        list.get(getAdapterPosition()).setSelected(true);
                    } else {
                        list.get(i).setSelected(false);
                    }
                }
                // The listener is called after the flags change, so it sees the new selection.
                // notifyDataSetChanged then rebinds every row to redraw its background.
                mListener.onCarItemClick(view, getAdapterPosition());
                notifyDataSetChanged();
            }
        }
    }

}
