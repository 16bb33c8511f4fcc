/*
 * Shows short messages in a toast whose content is a rounded dark layout holding one centred text
 * view. Both showToast variants capitalise the first letter and pass through makeToast, which
 * reuses one Toast and one view per instance.
 */
package com.dd.catablackcar.design;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.catablackcar.R;

public class CustomToast {
    Context context;
    TextView tv;
    Toast toast;
    LinearLayout layout;

    /**
     * The Toast starts with no view; makeToast attaches the layout the first time it reaches its
     * catch block.
     */
    public CustomToast(Context context) {
        this.context = context;
        layout = new LinearLayout(context);
        layout.setBackgroundResource(R.drawable.dark_grey_rounded_background);
        tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.maxTextColor));
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        layout.addView(tv);
        toast = new Toast(context);


    }

    public void showToast(String text) {
        makeToast(text);
    }

    public void showToast(int text) {
        String txt = context.getResources().getString(text);
        makeToast(txt);
    }

    /**
     * Example: "logged out" becomes "Logged out"; an empty string is passed on unchanged.
     */
    private void makeToast(String text) {
        if (text.length() > 0) {
            text = text.substring(0, 1).toUpperCase() + text.substring(1);
        }
        // setText fails on a toast without a standard view, so the custom view is (re)applied in the catch
        try {
            // Before setView runs, getView() returns null and isShown throws, so the first message
            // goes straight to the catch.
            toast.getView().isShown();
            toast.setText(text);
        } catch (Exception e) {
            toast.setView(layout);
            toast.setGravity(Gravity.BOTTOM, 0, 100);
            toast.setDuration(Toast.LENGTH_SHORT);
            // Every message is written into the same shared text view, so the toast shows the
            // latest text.
            tv.setText(text);
            toast.show();
        }

    }
}
