/*
 * Title-less dialog over MainActivity for a failed API call: allow closes it and asks the activity
 * to fetch the status again, while deny sends the activity to the home screen.
 */
package com.dd.catablackcar.design;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;

public class ApiCallFailedDialog extends Dialog implements View.OnClickListener {
    Button allow;
    Button deny;
    MainActivity activity;

    public ApiCallFailedDialog(MainActivity activity) {
        super(activity);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.api_call_fail);
        this.activity = activity;
        allow = findViewById(R.id.api_allow);
        allow.setOnClickListener(this);
        deny = findViewById(R.id.api_deny);
        deny.setOnClickListener(this);
        // The back button may dismiss it, but a touch outside may not, so the user must usually
        // choose a button.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.api_allow:
                this.dismiss();
                activity.getStatus();
                break;
            case R.id.api_deny:
                activity.startHomeScreen();


                break;
        }
    }
}
