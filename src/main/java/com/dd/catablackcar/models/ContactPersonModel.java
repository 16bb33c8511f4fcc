/*
 * Holds a contact person's first name, last name, email and phone as four strings set once by the
 * constructor and read back through getters; there are no setters, so the values stay fixed after
 * creation.
 */
package com.dd.catablackcar.models;

public class ContactPersonModel {
    private String contactPersonFirstName, contactPersonLastName, contactPersonEmail, contactPersonPhone;

    /**
     * Stores the arguments as given without checks, so null or empty strings pass through to the
     * getters.
     */
    public ContactPersonModel(String contactPersonFirstName, String contactPersonLastName, String contactPersonEmail, String contactPersonPhone) {
        this.contactPersonFirstName = contactPersonFirstName;
        this.contactPersonLastName = contactPersonLastName;
        this.contactPersonEmail = contactPersonEmail;
        this.contactPersonPhone = contactPersonPhone;
    }

    public String getContactPersonFirstName() {
        return contactPersonFirstName;
    }

    public String getContactPersonLastName() {
        return contactPersonLastName;
    }

    public String getContactPersonEmail() {
        return contactPersonEmail;
    }

    public String getContactPersonPhone() {
        return contactPersonPhone;
    }

}
