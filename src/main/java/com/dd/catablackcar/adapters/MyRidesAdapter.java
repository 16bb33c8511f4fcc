/*
 * Shows the user's rides as RecyclerView rows, each bound from a Ride. A row shows the route,
 * pickup date and time, a status badge and the total, plus action buttons whose visibility depends
 * on booking and payment status. Taps on next, edit, delete and cancel go back to the hosting
 * MyRides fragment with the tapped row's booking id. If the adapter was built with any other kind
 * of Fragment, taps do nothing. The adapter reads the caller's list directly, so the caller must
 * notify it after changing that list.
 */
package com.dd.catablackcar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.R;
import com.dd.catablackcar.fragments.MyRides;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.models.Ride;

import java.util.ArrayList;

public class MyRidesAdapter extends RecyclerView.Adapter<MyRidesAdapter.mViewHolder> {

    /**
     * Held by reference; indices in this list are the adapter positions used by binding and by
     * onClick.
     */
    private ArrayList<Ride> list;
    private Context context;
    private Fragment mFragment;
    /**
     * Set only when the fragment passed in is a MyRides; onClick checks it for null before
     * dispatching.
     */
    private MyRides rideFragment;

    public MyRidesAdapter(ArrayList<Ride> list, Context context, Fragment fragment) {
        this.list = list;
        this.context = context;
        mFragment = fragment;
        if (mFragment instanceof MyRides) {
            rideFragment = (MyRides) mFragment;
        }
    }

    @Override
    public mViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_rides, null);
        mViewHolder mViewHolder = new mViewHolder(v);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(mViewHolder holder, int position) {
        // Every text and visibility is set on every bind because holders are recycled; anything
        // left unset would keep the value from the row this holder showed before.
        Ride ride = list.get(position);
        // These destination labels are only defaults: the hourly and stops blocks below may
        // overwrite them, so they must run first.
        holder.toName.setText(ride.getToLocation().getName());
        holder.toAddress.setText(ride.getToLocation().getAddress());
        holder.fromName.setText(ride.getFromLocation().getName());
        holder.fromAddress.setText(ride.getFromLocation().getAddress());
        // Date and time are formatted by helpers, and the AM/PM marker goes in its own view.
        holder.date.setText(Common.getDateForDisplay(ride.getPickUpDateString()));
        holder.time.setText(UiHelpers.convertTo12(ride.getPickUpTimeString()));
        holder.amPm.setText(ride.getAmPm());
        holder.status.setText(Common.getStatusFromId(ride.getBookingStatusId()));
        holder.totalAmount.setText("Total: $" + UiHelpers.convert2Decimal(ride.getTotalAmount()));
        // The badge background is chosen from the same status id as the badge text, so colour and
        // label stay in step.
        holder.status.setBackgroundResource(Common.getBackgroundDrawableFromStatusID(ride.getBookingStatusId()));

        //hide the cancel and show delete button
        if (ride.getBookingStatusId() == Common.BookingStateType.Completed.getValue() || ride.getBookingStatusId() == Common.BookingStateType.CancelledByPassenger.getValue() || ride.getBookingStatusId() == Common.BookingStateType.Rejected.getValue() || ride.getBookingStatusId() == Common.BookingStateType.Expired.getValue()) {
            // Completed, passenger-cancelled, rejected and expired bookings get a delete button
            // instead of cancel.
            holder.cancel.setVisibility(View.GONE);
            holder.delete.setVisibility(View.VISIBLE);
        } else if (ride.getBookingStatusId() == Common.BookingStateType.Completed.getValue() || ride.getBookingStatusId() == Common.BookingStateType.CancelledByPassenger.getValue() || ride.getBookingStatusId() == Common.BookingStateType.Rejected.getValue() || ride.getBookingStatusId() == Common.BookingStateType.Expired.getValue()) {
            holder.cancel.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
        } else {
            // Any status not listed above shows cancel and hides delete.
            holder.cancel.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
        }


        // Hourly bookings replace the destination with the no-stops header and text; the stops
        // block below still overwrites these when stops exist.
        if (ride.getBookingTypeId() == Common.BookingType.Hourly_Type.getValue()) {
            holder.toAddress.setText(R.string.no_stops_text);
            holder.toName.setText(R.string.no_stops_header);
        }

        //Stops
        if (ride.getStops() != null && ride.getStops().size() > 0) {
            holder.toHeader.setVisibility(View.VISIBLE);
            holder.toHeader.setText(R.string.first_stop_title);
            holder.toName.setText(ride.getStops().get(0).getName());
            holder.toAddress.setText(ride.getStops().get(0).getAddress());

            //show stop second
            if (ride.getStops().size() > 1) {
                setStop2Visibility(holder, View.VISIBLE);
                holder.stop2Name.setText(ride.getStops().get(1).getName());
                holder.stop2Address.setText(ride.getStops().get(1).getAddress());
            } else {
                setStop2Visibility(holder, View.GONE);
            }
        } else {
            // The header is reset to the plain to text while hidden, so a recycled holder does not
            // carry a first-stop label into a later row.
            holder.toHeader.setVisibility(View.GONE);
            setStop2Visibility(holder, View.GONE);
            holder.toHeader.setText(R.string.to);

        }

        //hide the Edit button if the booking status is complete or expired
        if (ride.getBookingStatusId() == Common.BookingStateType.Completed.getValue() || ride.getBookingStatusId() == Common.BookingStateType.Expired.getValue()) {
            holder.edit.setVisibility(View.GONE);
        } else {
            holder.edit.setVisibility(View.VISIBLE);
        }

        //hide the Amount if booking is not paid
        if (ride.getBookingStatusId() == Common.BookingStateType.Completed.getValue() && ride.getPaymentStatusId() == Common.PaymentStatus.Paid.getValue()) {
            holder.totalAmount.setVisibility(View.VISIBLE);
        } else
            holder.totalAmount.setVisibility(View.GONE);
    }

    /**
     * Toggles the three second-stop views together so the header, name and address are always
     * shown or hidden as a group.
     */
    private void setStop2Visibility(mViewHolder holder, int visibility) {
        holder.stop2Header.setVisibility(visibility);
        holder.stop2Name.setVisibility(visibility);
        holder.stop2Address.setVisibility(visibility);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row view once and serves as the single click listener for the four action
     * buttons.
     */
    public class mViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView toName, fromName, toAddress, fromAddress, time, date, amPm, status, totalAmount, toHeader;

        TextView stop2Header, stop2Name, stop2Address;
        ImageButton next, edit, delete, cancel;
        ImageView ivToFrom;

        public mViewHolder(View itemView) {
            super(itemView);
            toName = itemView.findViewById(R.id.to);
            fromName = itemView.findViewById(R.id.from);
            toAddress = itemView.findViewById(R.id.toairline);
            fromAddress = itemView.findViewById(R.id.fromairline);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.date);
            amPm = itemView.findViewById(R.id.ampm);
            status = itemView.findViewById(R.id.status);
            totalAmount = itemView.findViewById(R.id.totalAmount);
            next = itemView.findViewById(R.id.next);
            edit = itemView.findViewById(R.id.edit);
            delete = itemView.findViewById(R.id.delete);
            cancel = itemView.findViewById(R.id.cancel);
            toHeader = itemView.findViewById(R.id.tol);

            stop2Header = itemView.findViewById(R.id.stop2_header);
            stop2Name = itemView.findViewById(R.id.stop2_name);
            stop2Address = itemView.findViewById(R.id.stop2_address);

            ivToFrom = itemView.findViewById(R.id.ivToFrom);

            // All four buttons share this listener; onClick tells them apart by view id.
            next.setOnClickListener(this);
            edit.setOnClickListener(this);
            delete.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so the booking id comes from the row's
            // current place in the list rather than from the position it was bound at.
            if (rideFragment != null) {
                switch (v.getId()) {
                    case R.id.next:
                        // Each button passes the booking id to the matching fragment method:
                        // details, the edit check, the delete dialog or the cancel dialog.
                        rideFragment.getBookingDetailsFormServer(list.get(getAdapterPosition()).getBookingId());
                        break;
                    case R.id.edit:
                        rideFragment.checkIsRideCanEdit(list.get(getAdapterPosition()).getBookingId());
                        break;
                    case R.id.delete:
                        rideFragment.showDeleteRideDialog(list.get(getAdapterPosition()).getBookingId());
                        break;
                    case R.id.cancel:
                        rideFragment.showCancelRideDialog(list.get(getAdapterPosition()).getBookingId());
                        break;
                    default:
                        break;
                }
            }
        }
    }


}
