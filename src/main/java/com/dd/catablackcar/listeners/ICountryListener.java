/*
 * Callback that receives a View and the integer position of the selected entry.
 */
package com.dd.catablackcar.listeners;

import android.view.View;

public interface ICountryListener {

    void onCountrySelected(View view, int position);
}
