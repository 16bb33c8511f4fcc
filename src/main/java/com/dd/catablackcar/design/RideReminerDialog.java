/*
 * Title-less reminder dialog on a transparent window whose single OK button tells MainActivity to
 * proceed and then closes the dialog.
 */
package com.dd.catablackcar.design;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;

public class RideReminerDialog extends Dialog implements View.OnClickListener {
    Button allow;


    MainActivity activity;

    public RideReminerDialog(MainActivity activity) {
        super(activity);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.ridereminder_dialog);
        // Clearing the window background lets the layout's own shape show instead of the default
        // dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.activity = activity;
        allow = findViewById(R.id.ok);
        allow.setOnClickListener(this);
        this.setCancelable(true);
        // Back can cancel the dialog without calling proceedFurther; outside taps cannot.
        this.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // proceedFurther runs while the dialog is still showing; dismissal follows.
                activity.proceedFurther();
                this.dismiss();

                break;

        }
    }
}
