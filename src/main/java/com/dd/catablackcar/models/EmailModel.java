/*
 * Persists email and date pairs through DAOBase and looks up whether an email is already stored.
 */
package com.dd.catablackcar.models;

import com.dd.catablackcar.database.DAOBase;
import com.dd.catablackcar.database.SqlQueries;
import com.dd.catablackcar.helpers.Helpers;

public class EmailModel extends DAOBase {
    public String email, date;

    @Override
    public String getTableName() {
        // Passes the class's simple name to Helpers.fromCamelCaseToDashCase, so renaming the class
        // changes the table it uses.
        return Helpers.fromCamelCaseToDashCase(this.getClass().getSimpleName());
    }

    public EmailModel() {}

    public EmailModel(String email, String date) {
        this.email = email;
        this.date = date;
    }

    public boolean isEmailExists() {
        // Runs the email lookup query with this email as its argument and reports true when at
        // least one row comes back.
        return findWithQuery(EmailModel.class, SqlQueries.getInstance().QueryGetEmail(), email).size() > 0;
    }
}
