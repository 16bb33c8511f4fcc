/*
 * Callback that is handed one refreshed BookingStatusModel per status update.
 */
package com.dd.catablackcar.listeners;

import com.dd.catablackcar.models.BookingStatusModel;

public interface IStausUpdate {

    void rideStatusRefreshed(BookingStatusModel bookingStatusModel);

}
