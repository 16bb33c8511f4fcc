/*
 * Holds the text for a map info window: an ETA, a travel distance and an arrival time, with the
 * last two read back joined.
 */
package com.dd.catablackcar.models;

public class InfoWindowData {

    String eta;
    String distanceToTravel;
    String timeOfArrival;

    public void setEta(String eta) {
        // Only text with a newline before ETA is changed: every ETA is removed and the rest is
        // trimmed, e.g. "5 min\nETA" becomes "5 min". A null argument throws a
        // NullPointerException.
        if (eta.contains("\nETA")) {
            eta = eta.replace("ETA", "");
        }
        this.eta = eta.trim();

    }

    public void setDistanceToTravel(String distanceToTravel) {
        this.distanceToTravel = distanceToTravel;
    }

    public void setTimeOfArrival(String timeOfArrival) {
        this.timeOfArrival = timeOfArrival;
    }

    public String getEta() {
        return eta;
    }

    public String getDistanceToTravelAndArrivalTime() {
        // Joins with " - ", e.g. "3 km - 10:15"; a part that was never set appears as "null".
        return distanceToTravel + " - " + timeOfArrival;
    }
}
