package com.dd.catablackcar.helpers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;

/**
 * Shapes card expiry input as "MM/yyyy". As a filter it refuses text longer than seven characters
 * or with a month outside 01-12, and turns a first digit 2-9 into "0" plus that digit. As a
 * watcher it puts the '/' after the month while the user types forward; deleting never re-adds
 * it.
 */
public class ExpirayDateValitor implements TextWatcher, InputFilter {

    private static final int MAX_LENGTH = 7;
    private static final int SLASH_POSITION = 2;
    private boolean isDeleting;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deleting is always allowed.
        if (start == end)
            return null;
        String input = source.subSequence(start, end).toString();
        if (dest.length() == 0 && input.length() == 1 && input.charAt(0) >= '2' && input.charAt(0) <= '9')
            input = "0" + input;
        String result = dest.subSequence(0, dstart) + input + dest.subSequence(dend, dest.length());
        if (result.length() > MAX_LENGTH)
            return "";
        if (result.length() >= 2 && Character.isDigit(result.charAt(0)) && Character.isDigit(result.charAt(1))) {
            int month = Integer.parseInt(result.substring(0, 2));
            if (month < 1 || month > 12)
                return "";
        }
        return input.equals(source.subSequence(start, end).toString()) ? null : input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        isDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isDeleting || s.length() < SLASH_POSITION)
            return;
        if (Character.isDigit(s.charAt(0)) && Character.isDigit(s.charAt(1))
                && (s.length() == SLASH_POSITION || s.charAt(SLASH_POSITION) != '/')) {
            s.insert(SLASH_POSITION, "/");
        }
    }
}
