/*
 * Caps the number of whitespace-separated words in an EditText. Before each change it freezes the
 * view's length with a filter when the text is already at the cap and the edit is a pure
 * insertion, and it lifts the filter otherwise. afterTextChanged trims any excess that still gets
 * through. The watcher must be added to the same EditText it was built with, since it filters
 * mEditText but counts the text it is given.
 */
package com.dd.catablackcar.helpers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordsTextWatcher implements TextWatcher {

    private EditText mEditText;
    private int mMaxWordCount;
    private InputFilter filter;

    public WordsTextWatcher(int mMaxWordCount, EditText mEditText) {
        this.mMaxWordCount = mMaxWordCount;
        this.mEditText = mEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        int wordCount = countWords(s.toString());

        // A count of 0 means the edit replaces nothing, so new characters are blocked while
        // deletions take the else branch and lift the filter. setFilters replaces every filter on
        // the view, including any set elsewhere.
        if ((count == 0) && wordCount >= mMaxWordCount) {
            setCharLimit(mEditText, mEditText.getText().length());
        } else {
            removeFilter(mEditText);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * The filter only stops later inserts, so an edit that went past the cap (a paste, or typing
     * at the cap) is cut back here to the first mMaxWordCount words.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (countWords(s.toString()) > mMaxWordCount) {
            Matcher word = Pattern.compile("\\S+").matcher(s);
            int end = 0;
            // Stops at the end of word number mMaxWordCount, so a cap of 2 turns "a b c" into "a
            // b". The delete fires this watcher again, but the count then equals the cap and
            // nothing more is cut.
            for (int i = 0; i < mMaxWordCount && word.find(); i++)
                end = word.end();
            s.delete(end, s.length());
        }
    }


    /**
     * Counts runs of non-whitespace after trimming, so "  a  b c " gives 3 and blank text gives 0.
     */
    private int countWords(String s) {

        String trim = s.trim();

        if (trim.isEmpty())
            return 0;

        return trim.split("\\s+").length; // separate string around whitespace
    }

    private void setCharLimit(EditText et, int max) {
        filter = new InputFilter.LengthFilter(max);
        et.setFilters(new InputFilter[]{filter});
    }

    private void removeFilter(EditText et) {
        if (filter != null) {
            et.setFilters(new InputFilter[0]);
            filter = null;
        }
    }
}
