/*
 * Callback that takes one boolean reporting whether a driver was allotted.
 */
package com.dd.catablackcar.listeners;

public interface ICarUpdatedListener {

    void onCarUpdated(boolean isDriverAlloted);

}
