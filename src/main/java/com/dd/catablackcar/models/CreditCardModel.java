/*
 * Has the same five strings, constructor order and getters as CreditCard but no type relation to
 * it, so an instance of one cannot be passed where the other is expected.
 */
package com.dd.catablackcar.models;

public class CreditCardModel {
    private String contactPersonFirstName, contactPersonLastName, contactPersonEmail, contactPersonPhone, paymentProfileId;

    /**
     * Stores the four contact strings and then the payment profile id exactly as passed, including
     * nulls.
     */
    public CreditCardModel(String contactPersonFirstName, String contactPersonLastName, String contactPersonEmail, String contactPersonPhone, String paymentProfileId) {
        this.contactPersonFirstName = contactPersonFirstName;
        this.contactPersonLastName = contactPersonLastName;
        this.contactPersonEmail = contactPersonEmail;
        this.contactPersonPhone = contactPersonPhone;
        this.paymentProfileId = paymentProfileId;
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

    public String getPaymentProfileId() {
        return paymentProfileId;
    }

}
