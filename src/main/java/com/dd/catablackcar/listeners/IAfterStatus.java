/*
 * Callback pair: afterGetStatus receives a BookingStatusModel, and afterGetStatusFailed receives
 * an error string.
 */
package com.dd.catablackcar.listeners;

import com.dd.catablackcar.models.BookingStatusModel;

public interface IAfterStatus {

    void afterGetStatus(BookingStatusModel bookingModel);
    void afterGetStatusFailed(String error);
}
