/*
 * Shows the vehicle details of the current booking, read from the shared Booking object: driver
 * arrival time, description, seat count, name and image. The ok button pops back out of the
 * screen. Like the other fragments, it rebuilds itself on a theme change by detaching and
 * re-attaching, and flags the rebuild through isFromMenuTheme.
 */
package com.dd.catablackcar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.Booking;
import com.squareup.picasso.Picasso;

public class VehicleInfo extends Fragment implements IOnThemeChangeListener {
	private final String ACTION_BAR_TITLE = "Vehicle Information";
	TextView distanceEt, vehicleDescriptionEt, numberOfSeatsEt, vehicleNameEt;
	Button ok;
	ImageView vehicleImage;
	/**
	 * Set by onThemeChange and cleared in onCreateView and onDetach.
	 */
	private boolean fromThemeToggle = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fromThemeToggle = false;
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
	    if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES)
		getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		return inflater.inflate(R.layout.fragment_vehicle, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initializeViews();
	}

	public void initializeViews() {
		// Views are found through the activity rather than the inflated view passed to
		// onViewCreated.
		distanceEt =  getActivity().findViewById(R.id.distance);
		vehicleDescriptionEt =  getActivity().findViewById(R.id.vehicledesc);
		numberOfSeatsEt =  getActivity().findViewById(R.id.numberofseats);
		vehicleNameEt =  getActivity().findViewById(R.id.vehiclename);
		ok = getActivity().findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).popUpFragments();
				}
			}
		});
		// Nothing is filled in when the booking has no current car, so the layout's default texts
		// stay.
		if (Booking.getBooking().getCurrentCar() != null) {
			if (Booking.getBooking().getCurrentDriver() != null)
				distanceEt.setText(Booking.getBooking().getCurrentDriver()
						.timeInString.replace("mins", "MINS"));
			else
				distanceEt.setText("-");

			vehicleDescriptionEt.setText(Booking.getBooking().getCurrentCar()
					.getDescription());
			// Vehicle type 5 shows a seat range starting at 8, for example "8 - 12" when the car
			// has 12 seats.
			if (Booking.getBooking().getCurrentCar().getVehicleTypeId() == 5) {
				numberOfSeatsEt.setText(String.format("8 - %d", Booking.getBooking()
						.getCurrentCar().getNoOfSeats()));
			} else {
				numberOfSeatsEt.setText(String.format("%d", Booking.getBooking()
						.getCurrentCar().getNoOfSeats()));
			}
			vehicleNameEt.setText(Booking.getBooking().getCurrentCar().getName());
			vehicleImage = getActivity().findViewById(R.id.vehicleimage);
			// Picasso loads the type image from the car's image address into the view without
			// blocking.
			Picasso.with(getContext()).load(Booking.getBooking().getCurrentCar().getVehicleTypeImage()).into(vehicleImage);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		fromThemeToggle = false;
	}

	@Override
	public void onThemeChange() {
		fromThemeToggle = true;
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		// Detaching and re-attaching recreates the view, so initializeViews runs again under the
		// new theme.
		ft.detach(this).attach(this).commit();
	}

	@Override
	public boolean isFromMenuTheme() {
		return fromThemeToggle;
	}
}
