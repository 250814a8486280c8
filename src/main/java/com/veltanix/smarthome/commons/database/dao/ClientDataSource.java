package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.MobileDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Database to associate accounts and mobile clients
 */
public final class ClientDataSource extends AbstractDataSource
{
    public ClientDataSource(SQLiteDatabase database)
    {
        super(database);
    }

    public final void create(Account account, MobileDevice mobileDevice)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", mobileDevice.pseudoUUID);
        contentValues.put("user_id", account.id);

        db.insertWithOnConflict("Association", "null", contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final List<String> get(Account account)
    {
        //We select the associations of the account's user id
        String query = String.format(Locale.ROOT, "%s IS %d", "user_id", account.id);

        //And we get a cursor on the database to retrieve the client uuids inside.
        Cursor cursor = db.query("Association", null, query, null, null, null, null);
        List<String> clients = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            clients.add(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
            cursor.moveToNext();
        }
        cursor.close();

        return clients;
    }
}
