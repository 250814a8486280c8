/*
 * Stores and looks up account rows in the Account table. create inserts or replaces a row and
 * writes the generated row id back into the Account. The two get overloads return the first row
 * that matches an email, or an email and password, and return null when nothing matches. delete
 * removes the row by that id, and both lookups share parse to turn the current cursor row into an
 * Account.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

import com.veltanix.smarthome.commons.models.Account;

public final class AccountDataSource extends AbstractDataSource
{
    public AccountDataSource(SQLiteDatabase database)
    {
        super(database);
    }

    public final void create(Account account)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", account.username);
        contentValues.put("email", account.email);
        contentValues.put("password", account.password);

        // With CONFLICT_REPLACE, a row that clashes on a unique constraint replaces the old one
        // instead of failing. insertWithOnConflict returns the new row id, or -1 on error, and
        // that value becomes account.id, which delete later matches on.
        account.id = db.insertWithOnConflict("Account", "null", contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final Account get(String email)
    {
        String query = String.format("%s IS ?", "email");
        // String.valueOf turns a null email into the text "null", so the bound argument is never
        // null.
        String[] selectionArgs = new String[]{String.valueOf(email)};

        Cursor cursor = db.query("Account", null, query, selectionArgs, null, null, null);
        Account account = null;
        if (cursor.moveToFirst())
            account = parse(cursor);
        cursor.close();

        return account;
    }

    public final Account get(String email, String password)
    {
        String query = String.format("%s IS ? AND %s IS ?", "email",
                "password");
        String[] selectionArgs = new String[]{email, password};

        Cursor cursor = db.query("Account", null, query, selectionArgs, null, null, null);
        Account account = null;
        if (cursor.moveToFirst())
            account = parse(cursor);
        cursor.close();

        return account;
    }

    private static Account parse(Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String username = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));

        Account account = new Account(username, email, password, false);
        account.id = id;

        return account;
    }

    public final void delete(Account account)
    {
        // The id is formatted with Locale.US so %d always gives plain ASCII digits; no selection
        // argument is bound.
        String query = String.format(Locale.US, "%s IS %d", "_id", account.id);
        db.delete("Account", query, null);
    }
}
