/*
 * Callback that is handed a single Booking object to act on.
 */
package com.dd.catablackcar.listeners;

import com.dd.catablackcar.models.Booking;

public interface IGetBookingListener {

    void afterGetBooking(Booking booking);
}
