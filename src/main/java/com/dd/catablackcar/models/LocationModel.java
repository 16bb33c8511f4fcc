package com.dd.catablackcar.models;

/**
 * Reply type of IApiInterface.getLocationCoordinates. No code reads that reply yet, so it maps no
 * keys.
 */
public class LocationModel {
}
