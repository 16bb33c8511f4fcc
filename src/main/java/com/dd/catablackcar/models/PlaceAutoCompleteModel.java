/*
 * Stores one place suggestion and also acts as its own database record through DAOBase. The table
 * name and the flag column name come from the class name and the string "isToShow" through
 * Helpers.fromCamelCaseToDashCase. Renaming the class therefore changes the table its queries use.
 */
package com.dd.catablackcar.models;

import com.dd.catablackcar.database.DAOBase;
import com.dd.catablackcar.database.SqlQueries;
import com.dd.catablackcar.helpers.Helpers;

import java.util.List;

public class PlaceAutoCompleteModel extends DAOBase {

    public String primaryLocation;
    public String secondaryLocation;
    public String placeId;
    public String date;
    public boolean isToShow;

    public PlaceAutoCompleteModel() {
    }

    /**
     * No argument may be null, because toString is called on each one.
     */
    public PlaceAutoCompleteModel(CharSequence pId, CharSequence primaryLocation, CharSequence secondaryLocation){
        this.placeId = pId.toString();
        this.primaryLocation = primaryLocation.toString();
        this.secondaryLocation = secondaryLocation.toString();
    }
    @Override
    public String toString() {
        // Whenever the object is shown as a string, only the primary line appears.
        return primaryLocation.toString();
    }

    @Override
    public String getTableName() {
        return Helpers.fromCamelCaseToDashCase(this.getClass().getSimpleName());
    }

    /**
     * Passes the table name, the converted isToShow column name and 1 to SqlQueries, then runs the
     * resulting query through the inherited executeQuery.
     */
    public void updateLastBit() {
        String updateQuery = SqlQueries.getInstance().QueryUpdateLastBit(this.getTableName(), Helpers.fromCamelCaseToDashCase("isToShow"),1);
        executeQuery(updateQuery);
    }

    /**
     * Builds a query from the same table, column and value 1, and maps the rows it returns to
     * instances through findWithQuery.
     */
    public List<PlaceAutoCompleteModel> getPlacesWhereIsToShow(){
        String query = SqlQueries.getInstance().QueryGetWhere(this.getTableName(),Helpers.fromCamelCaseToDashCase("isToShow"),1);
        return findWithQuery(PlaceAutoCompleteModel.class,query);
    }
}
