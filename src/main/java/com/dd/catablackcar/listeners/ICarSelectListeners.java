/*
 * Callback that receives a clicked View and its integer list position.
 */
package com.dd.catablackcar.listeners;

import android.view.View;

public interface ICarSelectListeners {

    void onCarItemClick(View view, int position);
}
