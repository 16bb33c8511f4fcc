/*
 * General click callback that receives a View and its integer position.
 */
package com.dd.catablackcar.listeners;

import android.view.View;

public interface IItemClickListener {

    void onClick(View view, int position);
}
