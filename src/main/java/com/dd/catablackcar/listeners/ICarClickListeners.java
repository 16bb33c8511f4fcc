/*
 * Click callback that receives the clicked View and an integer car id.
 */
package com.dd.catablackcar.listeners;

import android.view.View;

public interface ICarClickListeners {

    void onCarClick(View view,int CarId);

}
