package com.dd.catablackcar.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.dd.catablackcar.helpers.UiHelpers;

import java.util.Calendar;

/**
 * Date picker dialog opened on today. The chosen date goes to the IDatePickerListener with a
 * zero-based month. Month-year-only mode shows spinners without the day. With the limit on, today
 * is the earliest date when toMinimum is set, else the latest. The setters must run before the
 * dialog is created.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private UiHelpers.IDatePickerListener _iDatePickerListener;
    private boolean isMonthYearOnly;
    private boolean isTolimit;
    private boolean isToMinimum;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The holo theme gives spinners, so the day spinner can be hidden.
        int theme = isMonthYearOnly ? AlertDialog.THEME_HOLO_LIGHT : 0;
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), theme, this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = dialog.getDatePicker();
        if (isTolimit) {
            if (isToMinimum) {
                // From the start of today, so today itself can be picked.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                datePicker.setMinDate(today.getTimeInMillis());
            } else
                datePicker.setMaxDate(c.getTimeInMillis());
        }
        if (isMonthYearOnly) {
            datePicker.setCalendarViewShown(false);
            View day = datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (day != null)
                day.setVisibility(View.GONE);
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        _iDatePickerListener.afterSetDate(year, month, dayOfMonth);
    }

    public void set_iDatePickerListener(UiHelpers.IDatePickerListener listener) {
        _iDatePickerListener = listener;
    }

    public void setMonthYearOnly(boolean monthYearOnly) {
        isMonthYearOnly = monthYearOnly;
    }

    public void setTolimit(boolean tolimit) {
        isTolimit = tolimit;
    }

    public void setToMinimum(boolean toMinimum) {
        isToMinimum = toMinimum;
    }
}
