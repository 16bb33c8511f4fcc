/*
 * Holds a country's name, dialing code, image and ISO code, all fixed by the constructor and
 * exposed through getters.
 */
package com.dd.catablackcar.models;

public class Country {

    /**
     * Arguments come in the order name, dialingCode, image, isoCode, which differs from the field
     * order below.
     */
    public Country(String name, String dialingCode, String image, String isoCode) {
        this.name = name;
        this.image = image;
        this.dialingCode = dialingCode;
        this.isoCode = isoCode;
    }

    private String name;
    private String image;
    private String dialingCode;
    private String isoCode;

    public String getName() {
        return name;
    }

    public String getDialingCode() {
        return dialingCode;
    }

    public String getImage() {
        return image;
    }

    public String getIsoCode() {
        return isoCode;
    }
}
