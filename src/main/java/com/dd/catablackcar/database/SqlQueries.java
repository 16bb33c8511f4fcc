/*
 * Lazily created singleton that builds SQL statement strings by formatting table names, column
 * names and integer values into fixed templates.
 */
package com.dd.catablackcar.database;

public class SqlQueries {

    private static SqlQueries mInstance;

    public static SqlQueries getInstance(){
        if(mInstance == null){
            mInstance = new SqlQueries();
        }
        return mInstance;
    }

    private SqlQueries(){
    }

    /**
     * Updates only the row with the highest id; for example ("Ride", "synched", 1) gives UPDATE
     * Ride set synched = 1 WHERE id = (SELECT MAX(id) FROM Ride).
     */
    public String QueryUpdateLastBit(String className, String attributeName, int isSynched){
        return String.format("UPDATE %s set %s = %d WHERE id = (SELECT MAX(id) FROM %s)",className,attributeName,isSynched,className);
    }

    public String QueryGetWhere(String className, String attributeName, int selectionArg){
        return String.format("Select * from %s where %s = %d",className,attributeName,selectionArg);
    }

    /**
     * The email value is left as a ? placeholder, to be bound when the query runs.
     */
    public String QueryGetEmail(){
        return String.format("Select * from Email_Model where email = ?");
    }
}
