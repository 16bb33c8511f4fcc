/*
 * Builds display text for dates and times from picker results and from strings shaped like
 * year-month-day and hour:minute. It also shows progress, retry, no-internet and generic dialogs
 * through static methods. Date text is built from the shared months table, and time text goes
 * through convertTo12, which displayTimeForMap, showTimePickerDialog and the String overload all
 * call. The progress dialog and the two alert dialogs live in static fields, so a later call
 * reuses or dismisses what an earlier call showed. The remaining methods are small helpers for
 * views, numbers and text that keep no state.
 */
package com.dd.catablackcar.helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.fragments.DatePickerFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helpers for dialogs, date and time text, and view tweaks. The three dialog fields keep
 * one instance across calls, the two alert dialogs one per activity.
 */
public class UiHelpers {
    /**
     * Holds the dialog from the last showProgressDialog call, so that hideProgressDialog can
     * dismiss it from anywhere.
     */
    private static ProgressDialog pDialog;
    private static AlertDialog interNetDialog;
    private static AlertDialog apiCallFailedDialog;

    /**
     * Indexed by zero-based month: Calendar.MONTH and the picker callbacks pass 0 to 11, and
     * displayDateForMap subtracts 1 from the month it parses. An index outside 0..11 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct"
            , "Nov", "Dec"};

    /**
     * Writes the picked date into setDate as month abbreviation, day and year, so month 2 and day
     * 5 give "Mar 5 " followed by the year. On API 21 and up it uses the app's DatePickerFragment,
     * and below that a platform DatePickerDialog. context is read only on the older path and
     * fragmentManager only on the newer one.
     */
    public static void showDatePickerDialog(FragmentManager fragmentManager, final TextView setDate, Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final DatePickerFragment newFragment = new DatePickerFragment();
            newFragment.setMonthYearOnly(true);
            newFragment.set_iDatePickerListener(new IDatePickerListener() {

                @Override
                public void afterSetDate(int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear indexes months directly, so the fragment must report it
                    // zero-based, as the platform picker does.
                    String formattedDate = months[monthOfYear] + " " + dayOfMonth + " " + year;
                    setDate.setText(formattedDate);

                }
            });

            newFragment.show(fragmentManager, "datePicker");
            newFragment.setTolimit(true);
            newFragment.setToMinimum(true);

        } else {

            Calendar c = Calendar.getInstance();
            // The dialog opens on the current date, taken from c.
            DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, day);
                    String formattedDate = months[month] + " " + day + " " + year;
                    setDate.setText(formattedDate);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            dateDialog.show();
        }
    }

    public interface IDatePickerListener {
        void afterSetDate(int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Rounds through text: "#.##" keeps at most two fraction digits with DecimalFormat's default
     * HALF_EVEN rounding, so 3.14159 becomes 3.14 and 2.5 stays 2.5. The text always takes a
     * decimal point, whatever the device's locale.
     */
    public static double convert2Decimal(double value) {
        DecimalFormat df2 = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String s = df2.format(value);
        return Double.valueOf(s);
    }

    /**
     * Reads the first space-separated token as year, month and day joined by '-'. Only the month
     * is parsed, so "Y-03-05 14:30" gives "Mar 05 Y" and the day keeps its leading zero. Input
     * with fewer parts throws.
     */
    public static String displayDateForMap(String date) {
        String[] dateParts = date.split(" ")[0].split("-");
        String formattedDate = String.format("%s %s %s", months[Integer.parseInt(dateParts[1]) - 1], dateParts[2], dateParts[0]);
        return formattedDate;
    }

    /**
     * Takes the second space-separated token as hour:minute, so "Y-03-05 14:30:00" gives "02:30
     * pm" and any seconds are ignored. A string with no space throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String displayTimeForMap(String time) {
        String[] timeParts = time.split(" ")[1].split(":");
        return convertTo12(Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1]));
    }

    /**
     * Opens in 12-hour mode at 12:00 with an empty title, then writes the chosen time into
     * textView as convertTo12 text.
     */
    public static void showTimePickerDialog(Context context, final TextView textView) {

        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                textView.setText(convertTo12(hourOfDay, minute));
            }
        }, 12, 0, false);
        timePickerDialog.setTitle("");
        timePickerDialog.show();
    }

    /**
     * Returns 12-hour text with two-digit fields: 15:07 gives "03:07 pm",
     * 12:30 gives "12:30 pm", and 9:00 gives "09:00 am".
     */
    public static String convertTo12(int h, int m) {
        String format;
        if (h >= 12) {
            if (h > 12) {
                format = "%s:%s pm";
                return String.format(format, appendZero(h % 12), appendZero(m));
            } else if (h == 12) {
                format = "%s:%s pm";
                return String.format(format, appendZero(h), appendZero(m));
            } else {
                format = "%s:%s am";
                return String.format(format, appendZero(h), appendZero(m));
            }
        } else {
            format = h == 0 ? "%s:%s am" : "%s:%s am";
            // Hour 0 is shown as 12, so 0:05 reads "12:05 am" rather than "00:05 am".
            return String.format(format, h == 0 ? appendZero(12) : appendZero(h), appendZero(m));
        }
    }

    /**
     * Accepts "H:mm" or "HH:mm:ss" text and uses only the first two fields; a non-numeric field
     * throws NumberFormatException.
     */
    public static String convertTo12(String time) {
        String[] parts = time.split(":");
        return convertTo12(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));

    }

    /**
     * Pads single digits, so 7 gives "07" and 12 stays "12".
     */
    public static String appendZero(int v) {
        return String.format("%s%s", v < 10 ? "0" : "", v);
    }


    /**
     * Scales by the display density, so 16 dp at density 2.0 gives 32 px. The int cast truncates
     * the fraction, so 10 dp at density 1.5 (15.0) gives 15, while 3 dp at 1.5 (4.5) gives 4.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Hides children from index start up to, but not including, childCount - end, so end is the
     * number of trailing children left alone. For example, 6 children with start 1 and end 2 hide
     * indices 1 to 3. Nothing is made visible again.
     */
    public static void hideAllChilds(ViewGroup viewGroup, int start, int end) {
        for (int i = start; i < viewGroup.getChildCount() - end; i++) {
            viewGroup.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * time is a minute count as text: 0 shows "1 min", anything over 99 shows "+99 mins", and any
     * other value shows its own number, each followed by a line break and "ETA". Non-numeric text
     * throws NumberFormatException.
     */
    public static String formatDriverTime(String time) {
        int minuteInt = Integer.parseInt(time);
        String formattedStr = "";
        if (minuteInt == 0) {
            formattedStr = "1 min \nETA";
        } else if (minuteInt > 99) {
            formattedStr = "+99 mins \nETA";
        } else {
            formattedStr = minuteInt + " mins \nETA";
        }
        return formattedStr;
    }

    /**
     * ProgressDialog.show creates and shows a new dialog on every call and replaces the cached
     * one, so a dialog still showing from an earlier call is hidden first.
     */
    public static void showProgressDialog(Context cntx, String title, String msg) {
        hideProgressDialog();
        if (pDialog == null)
            pDialog = new ProgressDialog(cntx);
        pDialog = ProgressDialog.show(cntx, title, msg);
        // Back and outside touches cannot close it, so only hideProgressDialog does.
        pDialog.setCancelable(false);
    }

    /**
     * Does nothing when no dialog was shown or the dialog is already closed. The reference is kept
     * and is replaced by the next showProgressDialog.
     */
    public static void hideProgressDialog() {
        if (pDialog != null)
            if (pDialog.isShowing())
                pDialog.dismiss();
    }

    /**
     * Built once per activity and then reused, so both buttons call the MainActivity that shows it.
     * msg is not displayed.
     */
    public static void buildAlertMessageApiCallFailed(final MainActivity ctx, String msg) {
        try {
            // The cached dialog is tied to the activity that built it, so a different MainActivity
            // instance gets a fresh dialog whose buttons call the new instance.
            if (apiCallFailedDialog == null || apiCallFailedDialog.getOwnerActivity() != ctx) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Failed to fetch your ride status.Do you want to Retry?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Yes closes the dialog and asks the activity to fetch the status
                                // again; No sends the user to the home screen.
                                dialog.cancel();
                                ctx.getStatus();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ctx.startHomeScreen();
                                dialog.cancel();
                            }
                        });
                apiCallFailedDialog = builder.create();
                apiCallFailedDialog.setOwnerActivity(ctx);
            }


            // Skipping show while the dialog is already up keeps repeated failures from stacking
            // the same dialog.
            if (apiCallFailedDialog != null && !apiCallFailedDialog.isShowing())
                apiCallFailedDialog.show();
        } catch (Exception e) {
            // Failures while building or showing are printed here and not rethrown, so the caller
            // gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Loads the rounded background and tints a mutated copy. mutate keeps the tint off other
     * drawables loaded from the same resource, because they share constant state. Returns null
     * when the resource cannot be loaded.
     */
    public static Drawable getDrawableWithCustomColor(Context context, int color) {

        Drawable drawable = AppCompatResources.getDrawable(context,
                R.drawable.dark_grey_rounded_background);
        if (drawable != null) {
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, color);
            return wrappedDrawable;
        }
        return null;
    }


    public static AlertDialog showGenricDialog(Context context, String title, String message,
                                               String positiveButtonName, String NegativeButtonName,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener) {

        // Builds and shows the dialog in one step and returns it, so the caller can dismiss it
        // later. AlertDialog buttons close the dialog after their listener runs, even when that
        // listener is null.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(positiveButtonName, positiveListener)
                .setNegativeButton(NegativeButtonName, negativeListener)
                .show();
    }

    /**
     * Closes the soft keyboard for the window that holds view; a null view does nothing.
     */
    public static void hideKeyboard(View view, Context context) {
        if (view != null) {
            InputMethodManager methodManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            methodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    public static void buildAlertMessageNoInternet(final Context ctx, String err) {
        try {
            // Uses the same per-activity reuse as the retry dialog. ctx must be an Activity,
            // because the cast below otherwise throws ClassCastException, which the catch only
            // prints. err is not displayed.
            if (interNetDialog == null || interNetDialog.getOwnerActivity() != ctx) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Your Internet seems to be disabled, do you want to enable it? ")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Yes opens the system Wi-Fi settings screen, while No only closes
                                // the dialog.
                                ctx.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                interNetDialog = builder.create();
                interNetDialog.setOwnerActivity((Activity) ctx);
            }


            if (interNetDialog != null && !interNetDialog.isShowing()) {
                interNetDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves any number that contains '+' anywhere unchanged and prefixes one otherwise, so "123"
     * gives "+123".
     */
    public static String appendPlus(String phone){
        return phone.contains("+") ? "" + phone : "+" + phone;
    }

    public static String getDollarSign(){
        return "$";
    }
}
