/*
 * Shows a finished booking's driver, route and date, and lets the passenger rate the driver with
 * stars and a comment. getInstance stores the booking status in the arguments, and onCreate reads
 * it back. initializeViews then binds the views, takes the driver, passenger and booking ids, and
 * asks GetBookingHelper for the booking details; the form is revealed when they arrive. Submitting
 * with a non-zero rating posts it: a successful full-star rating opens a store-review dialog, and
 * any other rating pops the fragment. Cancel sends a cancel-feedback request without waiting, and
 * a theme change detaches and reattaches the fragment while raising a flag the activity can query.
 */
package com.dd.catablackcar.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.design.CustomToast;
import com.dd.catablackcar.essentials.AppController;
import com.dd.catablackcar.helpers.Common;
import com.dd.catablackcar.helpers.GetBookingHelper;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.listeners.IOnThemeChangeListener;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.BookingStatusModel;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.dd.catablackcar.network.ResponseHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Feedback extends Fragment implements View.OnClickListener, IOnThemeChangeListener {

    /**
     * Set as the action bar title on every onResume.
     */
    private final String ACTION_BAR_TILE = "Feedback";
    private TextView driverNameTv, fromTv, toTv, dateTv;
    private ImageView driverPicIv;
    private RatingBar ratingBar;
    private EditText commentsEt;
    private Button submitBt, btnCancel;
    private ProgressBar progressBar;
    private ScrollView mainView;
    private CustomToast ctoast;
    private IApiInterface apiInterface;
    /**
     * Filled in initializeViews only when the status model is present; otherwise they stay 0 and
     * are sent as 0 in both requests.
     */
    private int driverId, passengerId, bookingId;
    /**
     * Bundle key shared by getInstance and onCreate; both must use the same key or the model is
     * read back as null.
     */
    private static final String ARG_BOOKING_STATUS = "getBookingStatus";
    private BookingStatusModel mBookingStatusModel;
    /**
     * Mirrors the rating bar: true while it shows more than zero stars. Submit refuses to send
     * while it is false.
     */
    private boolean isRated;
    /**
     * Raised by onThemeChange just before the detach/attach and cleared by onCreateView when the
     * view is rebuilt, so isFromMenuTheme reports true only during that rebuild.
     */
    private boolean fromThemeToggle = false;

    public Feedback() {
    }
    /**
     * Use this instead of the empty constructor. Putting the model in the arguments bundle lets it
     * come back in onCreate after the system recreates the fragment; without arguments the model
     * stays null.
     */
    public static Feedback getInstance(BookingStatusModel getBookingStatus) {
        Feedback fragment = new Feedback();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BOOKING_STATUS, getBookingStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast relies on the bundle holding the BookingStatusModel written by getInstance.
            mBookingStatusModel = (BookingStatusModel) getArguments().getSerializable(ARG_BOOKING_STATUS);

        }
    }

    @Override
    public void onResume() {
        // The host must be MainActivity, because the title is set through a cast right after this
        // call.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TILE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    /**
     * Runs on every view creation, including the rebuild after a theme change. It rebinds the
     * views, recreates the API interface and toast, and fetches the booking details again.
     */
    private void initializeViews(View view) {
        driverNameTv = view.findViewById(R.id.drivername);
        fromTv = view.findViewById(R.id.from);
        toTv = view.findViewById(R.id.to);
        dateTv = view.findViewById(R.id.date);
        driverPicIv = view.findViewById(R.id.driverpicture);
        ratingBar = view.findViewById(R.id.ratingbar);
        commentsEt = view.findViewById(R.id.comments);
        submitBt = view.findViewById(R.id.submit);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        submitBt.setOnClickListener(this);
        progressBar = view.findViewById(R.id.progressbar);
        mainView = view.findViewById(R.id.mainview);
        // rateDriver and updateFeedBackBit both use this interface, so they can only run after the
        // view has been created.
        apiInterface = ApiClient.getClient().create(IApiInterface.class);
        ctoast = new CustomToast(getContext());

        if (mBookingStatusModel != null) {
            driverId = mBookingStatusModel.getDriverId();
            // The passenger id comes from the app-wide current passenger, not from the booking
            // status.
            passengerId = AppController.getPassenger().getPassengerId();
            bookingId = mBookingStatusModel.getBookingId();
        }
        // Any rating change sets the flag, and a change back to zero stars clears it.
        ratingBar.setOnRatingBarChangeListener((ratingBar, v, b) -> {
            isRated = v > 0;
        });

        // The callback runs once the details arrive. It swaps the spinner for the form, takes the
        // driver name and photo from the status model and the route from the fetched booking. The
        // date is the text before the first space of the preview booking's pick-up string, which
        // is the date part of a "date time" value.
        GetBookingHelper mBookingHelper = new GetBookingHelper(
                apiInterface,
                bookingId, booking -> {
            progressBar.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
            driverNameTv.setText(mBookingStatusModel.getDriver());
            toTv.setText(booking.getToLocation().getAddress());
            fromTv.setText(booking.getFromLocation().getAddress());
            dateTv.setText(Common.getDateForDisplay(
                    Booking.getPreviewBooking().getPickUpDate().split(" ")[0]));
            setImage(mBookingStatusModel.getDriverPhotoPath(), driverPicIv);
        });
        mBookingHelper.getBookingDetails();
    }

    /**
     * Null or empty paths are skipped, so the view keeps whatever image it already has. Otherwise
     * the path goes through Common.getDisplayPath, and Picasso shows the placeholder until the
     * load finishes.
     */
    private void setImage(String imagePath, ImageView imageView) {
        if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
            String path = Common.getDisplayPath(imagePath);
            Picasso.with(getContext())
                    .load(path)
                    .placeholder(R.drawable.driver_placeholder)
                    .into(imageView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared on each view inflation, which ends the window opened by onThemeChange.
        fromThemeToggle = false;
        // In night mode the decor view's flags are replaced by the layout-stable flag alone. Any
        // other system UI flags set earlier are dropped.
        if (AppController.getThemeMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onThemeChange() {
        // The flag is raised before the transaction so that it already reads true during the
        // rebuild. Detaching and then attaching in one transaction destroys and recreates the
        // view, which reruns onCreateView and onViewCreated.
        fromThemeToggle = true;
        FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragTransaction.detach(this);
        fragTransaction.attach(this);//attach the fragment
        fragTransaction.commit(); // save the changes
    }

    @Override
    public boolean isFromMenuTheme() {
        return fromThemeToggle;
    }

    /**
     * Hides the keyboard and shows a modal progress dialog. It then posts the "RateDriver" action
     * with the ids, the star rating as a float and the comment text.
     */
    private void rateDriver() {
        UiHelpers.hideKeyboard(getActivity().getCurrentFocus(), getContext());
        UiHelpers.showProgressDialog(getContext(), "", getString(R.string.message_update));
        Call<ResponseBody> responseCall = apiInterface.rateDriver(
                "RateDriver", bookingId,
                driverId, passengerId, ratingBar.getRating(),
                commentsEt.getText().toString());
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                UiHelpers.hideProgressDialog();
                // The progress dialog is hidden before this check, so it never outlives a detached
                // fragment. The later steps need the activity, so they are skipped once it is
                // gone.
                if (getActivity() == null) return;
                try {
                    // A non-2xx reply goes to the catch block and is only logged. The user gets no
                    // toast and the dialog is already closed.
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    ResponseHelper responseHelper = new ResponseHelper(response.body().string());
                    ResponseHelper.ResponceBody mResponse = responseHelper.getResponseObject();
                    if (mResponse.isSuccess) {
                        // Only full marks open the store dialog. For example, 5 of 5 stars opens
                        // it, while 4.5 pops the fragment straight away.
                        if (ratingBar.getRating() == ratingBar.getNumStars()) {
                            showFeedbackOnPlayStoreDialog();
                        } else {
                            ((MainActivity) getActivity()).popUpFragments();
                        }

                    }
                    // Runs for both isSuccess outcomes and shows whatever errorMessage the server
                    // returned.
                    ctoast.showToast(mResponse.errorMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                UiHelpers.hideProgressDialog();
                // getString needs an attached context, so a failure that arrives after the
                // fragment has left shows nothing.
                if (!isAdded()) return;
                ctoast.showToast(getString(R.string.executionfail));

            }
        });
    }

    /**
     * Shown after a successful full-star rating. The dialog has no title and a transparent
     * background, so only the custom layout is visible. Either button dismisses it and pops the
     * fragment.
     */
    public void showFeedbackOnPlayStoreDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_positive_feedback);
        TextView btnUpdate = dialog
                .findViewById(R.id.update_now);
        TextView noThanks = dialog
                .findViewById(R.id.no);
        btnUpdate.setOnClickListener((view) -> {
            try {
                // The market: scheme opens an installed store app. If no activity handles it, the
                // web store page opens instead. Either way the flag in AppController is then set.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName() + "&reviewId=0")));
            } catch (final ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName() + "&reviewId=0")));
            }
            AppController.setIsFeedBackPlayStoreProvided(true);
            dialog.dismiss();
            ((MainActivity) getActivity()).popUpFragments();
        });
        noThanks.setOnClickListener((view) -> {
            dialog.dismiss();
            ((MainActivity) getActivity()).popUpFragments();
        });
        dialog.show();
    }

    /**
     * Sends the "CancelFeedback" action for this booking and does nothing with the result. Both
     * callbacks are empty, so a failure goes unnoticed.
     */
    private void updateFeedBackBit() {
        Call<ResponseBody> responseCall = apiInterface.updateFeedBackBit("CancelFeedback", bookingId);
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // msg stays empty unless validation fails, so the toast below appears only for a missing
        // rating.
        String msg = "";
        switch (view.getId()) {
            case R.id.submit:
                if (isRated) {
                    rateDriver();
                } else if (!isRated) {
                    msg = getString(R.string.feedback_error_1);

                }
                if (msg.length() > 0) {
                    ctoast.showToast(msg);
                }
                break;
            case R.id.btn_cancel:
                // The request is only queued; the fragment is popped immediately without waiting
                // for the reply.
                updateFeedBackBit();
                ((MainActivity) getActivity()).popUpFragments();
                break;
        }
    }
}
