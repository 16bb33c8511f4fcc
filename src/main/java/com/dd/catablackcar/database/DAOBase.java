/*
 * Abstract Sugar ORM record base whose subclasses must each report their table name.
 */
package com.dd.catablackcar.database;

import com.orm.SugarRecord;

public abstract class DAOBase extends SugarRecord {

    public abstract String getTableName();
}
