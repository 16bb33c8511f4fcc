/*
 * Shows the passenger's stored credit card for a booking and lets them confirm it, replace it or
 * add a new one. When the view is created it fetches the card over the network, fills in the card
 * type, last digits and expiry, and writes the card's payment profile id back onto the shared
 * passenger. Confirm then either cancels the ride with a charge, opens booking preview, or shows
 * an expiry dialog, depending on the stored profile ids, the cancel-ride argument and the fetched
 * expiry. The expiry check reads the expiry string set by the fetch.
 */
package com.dd.catablackcar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.BaseActivity;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UseCreditCard extends Fragment implements View.OnClickListener,
		IOnThemeChangeListener {
	/**
	 * Bundle keys used by newInstance to write the arguments and by onCreate to read them back.
	 */
	private static final String KEY_BOOKING_ID = "key_booking_id";
	private static final String KEY_CANCEL_RIDE = "ket_cancel_ride";
	private int bookingId;
	private boolean isCancelRide;
	/**
	 * True from a theme toggle until the recreated view runs onCreateView; isFromMenuTheme reports
	 * it.
	 */
	private boolean fromThemeToggle = false;
	LinearLayout mainview, llNoCreditCard, llButtons;
	TextView tvAddNewCard, tvUseCreditCard;
	RelativeLayout llCreditCard;
	ProgressBar progressBar;
	TextView cardType, cardNumber, expireDate, replaceCard;
	Button confirm, cancel, cancel_2;
	String cardTypeValue;
	String maskedCardValue;
	/**
	 * Expiry as "MM/yyyy", set only by a successful card fetch and read by isCreditCardValid.
	 */
	String expirationDate;
	IApiInterface mApiClient;
	CustomToast ctoast;

	/**
	 * Passes the booking id and the cancel-ride flag through fragment arguments, so they are
	 * restored by onCreate after the fragment is recreated.
	 */
	public static UseCreditCard newInstance(int bookingId, boolean isCancelRide) {
		UseCreditCard fragment = new UseCreditCard();
		Bundle args = new Bundle();
		args.putInt(KEY_BOOKING_ID, bookingId);
		args.putBoolean(KEY_CANCEL_RIDE, isCancelRide);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			bookingId = getArguments().getInt(KEY_BOOKING_ID);
			isCancelRide = getArguments().getBoolean(KEY_CANCEL_RIDE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fromThemeToggle = false;
		// Hides the soft keyboard using the container's window token, so this relies on a non-null
		// container.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
		// Only in night mode is the layout-stable UI flag applied.
		if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
			getActivity().getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		return inflater
				.inflate(R.layout.fragment_use_credit_card, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initializeViews(view);

	}

	public void initializeViews(View view) {
		cardNumber = view.findViewById(R.id.cardno);
		expireDate = view.findViewById(R.id.expiredate);
		cardType = view.findViewById(R.id.cardtype);
		confirm = view.findViewById(R.id.confirm);
		replaceCard = view.findViewById(R.id.tvReplaceHere);
		tvAddNewCard = view.findViewById(R.id.tvAddNewCard);
		tvAddNewCard.setOnClickListener(this);
		tvUseCreditCard = view.findViewById(R.id.tvUseCreditCard);
		confirm.setOnClickListener(this);
		llButtons = view.findViewById(R.id.ll_buttons);
		cancel_2 = view.findViewById(R.id.cancel2);
		cancel_2.setOnClickListener(this);
		progressBar = view.findViewById(R.id.progressBar);
		cancel = view.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		mainview = view.findViewById(R.id.parentCreditCard);
		llCreditCard = view.findViewById(R.id.ll_Credit_card);
		llNoCreditCard = view.findViewById(R.id.ll_no_Credit_card);
		// The card fetch must come after every view lookup, because its callback writes to these
		// views.
		mApiClient = ApiClient.getClient().create(IApiInterface.class);
		ctoast = new CustomToast(getActivity());
		setReplaceSpan();
		getCreditCardInfo();
	}

	@Override
	public void onThemeChange() {
		fromThemeToggle = true;
		// Detaching and re-attaching rebuilds the view, so the layout is inflated again under the
		// new theme and the card is fetched again.
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.detach(this).attach(this).commit();
	}

	@Override
	public boolean isFromMenuTheme() {
		return fromThemeToggle;
	}

	/**
	 * Makes only the part of the text from the first "Replace" to the end clickable, so the layout
	 * string must contain that word; a tap opens the new-card screen.
	 */
	private void setReplaceSpan() {
		SpannableString ss = new SpannableString(replaceCard.getText()
				.toString());
		ss.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Draws the link bold and coloured with no underline.
				ds.setUnderlineText(false);
				ds.setFakeBoldText(true);
				ds.setColor(getResources()
						.getColor(R.color.signUpTextColor));
			}

			@Override
			public void onClick(View textView) {
				((MainActivity) getActivity())
						.replaceWithNewCreditCardFragment();
			}

		}, ss.toString().indexOf("Replace"), ss.toString().length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		replaceCard.setText(ss, TextView.BufferType.SPANNABLE);
		replaceCard.setMovementMethod(LinkMovementMethod.getInstance());
		// A transparent highlight stops the tapped span from flashing a background colour.
		replaceCard.setHighlightColor(Color.TRANSPARENT);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setActionBarTitle("Use Credit Card");
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm:
				// No card is on file only when both the payment profile id is 0 and the Stripe
				// profile id is empty; either one being set counts as a card.
				if ((AppController.getPassenger().getPaymentProfileID() == 0 && AppController
						.getPassenger().getStripeCustomerProfileId().isEmpty())) {
					ctoast.showToast(R.string.message_no_credit_card);
					((MainActivity) getActivity())
							.replaceWithNewCreditCardFragment();
				} else if (isCancelRide) {
					cancelRideWithPayment();
				} else if (isCreditCardValid()) {
					((MainActivity) getActivity())
							.replaceWithPreviewBookingFragment();
				} else if (!isCreditCardValid()) {
					showErrorDialogeOfExpiredCreditCard();
				}
				break;
			case R.id.cancel:
			// Both cancel buttons share one action: popping back out of this screen.
			case R.id.cancel2:
				((MainActivity) getActivity()).popUpFragments();
				break;
			case R.id.tvAddNewCard:
				((MainActivity) getActivity())
						.replaceWithNewCreditCardFragment();
				break;
			default:
				break;
		}
	}

	private void showErrorDialogeOfExpiredCreditCard() {
		Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialoge_error_credit_expire);
		TextView tvOk = dialog.findViewById(R.id.ok);

		tvOk.setOnClickListener(v -> {
			dialog.dismiss();
		});
		dialog.show();
	}

	// The card counts as valid up to the last day of its expiration month.
	private boolean isCreditCardValid() {
		// Takes the month from the "MM/yyyy" expiry, for example 3 from "03/2027".
		int monthInExpirationDate = Integer.parseInt(expirationDate.substring(
				0, 2));
		Calendar cal = Calendar.getInstance();
		// Day 1 is set first so that changing the month cannot roll over; on the 31st, setting
		// February would otherwise carry the date into March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, monthInExpirationDate - 1);
		// Builds "lastDay/MM/yyyy"; for "03/2027" this gives "31/03/2027". The last day is taken
		// from the current year's calendar.
		String expirationDateFinal = String.format("%s/%s",
				cal.getActualMaximum(Calendar.DAY_OF_MONTH), expirationDate);
		try {
			final String pattern = "dd/MM/yy";
			final SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Formatting and re-parsing today drops the time of day, so a card expiring this month
			// still compares as not before today.
			String currentDate = format.format(Calendar.getInstance().getTime());
			Date expirationDate = format.parse(expirationDateFinal);
			Date cDate = format.parse(currentDate);
			// An expiry equal to today is still valid.
			if (!expirationDate.before(cDate))
				return true;
			else
				return false;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure counts as expired.
		return false;
	}

	private void getCreditCardInfo() {
		// Without a logged-in passenger nothing is fetched, and the progress bar and hidden main
		// view stay as they are.
		if (AppController.getPassenger() == null) {
			return;
		}
		Call<ResponseBody> call = mApiClient.getCreditCardInfo(
				"GetCreditCardInfoByPassengerId",
				AppController.getPassenger().getPassengerId());
		Log.i("ab", call.request().url().toString());
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call,
					Response<ResponseBody> response) {
				try {
					// The progress bar is swapped for the content before parsing, so the main view
					// is shown even if parsing then fails.
					progressBar.setVisibility(View.GONE);
					mainview.setVisibility(View.VISIBLE);
					// A null body throws a NullPointerException here, which the catch below
					// handles, so the card area stays hidden.
					JSONArray array = new JSONArray(response.body().string());

					// An empty array means no saved card: the add-card section and the second
					// cancel button replace the card details and the confirm buttons.
					if (array.length() == 0) {
						ctoast.showToast(R.string.message_no_credit_card);
						llNoCreditCard.setVisibility(View.VISIBLE);
						tvUseCreditCard.setVisibility(View.GONE);
						llButtons.setVisibility(View.GONE);
						replaceCard.setVisibility(View.GONE);
						cancel_2.setVisibility(View.VISIBLE);
					} else {
						// Only the first card in the array is used.
						JSONObject object = array.getJSONObject(0);
						cardTypeValue = object.getString("CardType");
						maskedCardValue = object.getString("CreditCardMasked");
						String expirationDateValue = object
								.getString("ExpirationDate");
						// The expiration date carries epoch milliseconds between parentheses
						Date expiry = new Date(
								Long.valueOf(expirationDateValue
										.substring(
												expirationDateValue
														.indexOf("(") + 1,
												expirationDateValue.indexOf(")")))
										.longValue());
						SimpleDateFormat monthYearFormat = new SimpleDateFormat(
								"MM/yyyy");
						expirationDate = monthYearFormat.format(expiry);
						// Only the profile id for the active payment gateway is updated on the
						// shared passenger, and it is the id that onClick and
						// cancelRideWithPayment read.
						if (Common.isPassengerPaymentGatewayStripe()) {
							String stripeProfileId = object
									.getString("StripeCustomerProfileId");
							AppController.getPassenger()
									.setStripeCustomerProfileId(stripeProfileId);
						} else {
							int aNetProfileId = object.getInt("ANetPaymentProfileId");
							AppController.getPassenger().setPaymentProfileID(aNetProfileId);
						}

						cardType.setText(cardTypeValue);
						cardNumber.setText("xxxxxxxxxxxx-" + maskedCardValue);
						expireDate.setText(expirationDate);
						llCreditCard.setVisibility(View.VISIBLE);
						Log.i("ab", object.toString());
					}
				} catch (JSONException | NullPointerException |IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				try {
					((BaseActivity) getActivity())
							.showNoConnectivityDialog(t.toString());
				} catch (NullPointerException ignored) {
                    ignored.printStackTrace();
                }
			}
		});
	}

	/**
	 * Cancels the booking and charges the stored card, sending both profile ids. The progress
	 * dialog is hidden first in both callbacks, so it closes even if the fragment is gone.
	 */
	private void cancelRideWithPayment() {
		UiHelpers.showProgressDialog(getContext(),"", "Canceling Ride");
		Call<ResponseBody> call = mApiClient.cancelRideWithCharges("CancelBookingByPassengerWithAuthorizedAndCapture",
				bookingId, AppController.getPassenger().getPaymentProfileID(), AppController.getPassenger().getStripeCustomerProfileId());
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				UiHelpers.hideProgressDialog();
				if (getActivity() == null) return;
				try {
					// An HTTP error is turned into an IOException, so it is only logged and no
					// toast is shown.
					if (!response.isSuccessful()) throw new IOException(response.message());
					String stringResponse = response.body().string();
					JSONObject object = new JSONObject(stringResponse);
					// A reply without a "Status" key is ignored silently.
					if (object.has("Status")) {
						if (object.getString("Status").equals("Success")) {
							String message = object.getString("Message");
							ctoast.showToast(message);
							((MainActivity) getActivity()).onResume();
							((MainActivity) getActivity()).popUpFragments();
						} else {
							String errorMessage = object.getString("ErrorMessage");
							ctoast.showToast(errorMessage);
						}

					}
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				UiHelpers.hideProgressDialog();
				if (getActivity() == null) return;
				((BaseActivity) getActivity()).showNoConnectivityDialog(t.toString());
			}
		});
	}
}
