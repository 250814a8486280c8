package com.veltanix.smarthome.commons.database.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the data sources: each works on the one open database it is built with.
 */
public abstract class AbstractDataSource {

    protected final SQLiteDatabase db;

    public AbstractDataSource(SQLiteDatabase database) {
        this.db = database;
    }
}
