/*
 * Stores one Home row that links an account to a gateway, and reads it back by the gateway's MAC
 * address. create writes every column with replace-on-conflict, including user_id and gateway_id;
 * GatewayDataSource.get joins on these same two columns to find an account's gateways.
 * update(Home) rewrites the editable fields and the version counters by home_id, while
 * update(long, long, Version) rewrites only the magic number and the versions. delete removes rows
 * by gateway MAC. The time zone is saved as its ID string and rebuilt with TimeZone.getTimeZone on
 * read.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Version;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Database class for handling {@link Home} data.
 */
public final class HomeDataSource extends AbstractDataSource {

    public HomeDataSource(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Stores a new {@link Home}.
     *
     * @param account the {@link Account} to store this home for
     * @param gateway the {@link Gateway} of this home
     * @param home    the {@link Home} to store
     */
    public final void create(Account account, Gateway gateway, Home home) {
        ContentValues values = new ContentValues();

        values.put("home_id", home.id);
        values.put("user_id", account.id);
        // gateway_id holds the gateway's MAC string, the same value GatewayDataSource stores as
        // mac_address, so get, delete and the gateway join all match on this string.
        values.put("gateway_id", gateway.getMacAddressString());
        values.put("name", home.name);
        values.put("city", home.location.city);
        values.put("country", home.location.country);
        values.put("longitude", home.location.longitude);
        values.put("latitude", home.location.latitude);
        // location.timezone must be non-null here; only its ID string, for example
        // "Europe/Amsterdam", is kept.
        values.put("timezone", home.location.timezone.getID());
        values.put("cost_per_kwh", home.costPerKwh);
        values.put("magic_number", home.magicNumber);
        // Eight version counters are written field by field; get reads the same eight columns back
        // through the Version setters.
        values.put("global_version", home.versions.globalVersion);
        values.put("settings_version", home.versions.settingsVersion);
        values.put("device_state_version", home.versions.deviceStateVersion);
        values.put("device_data_version", home.versions.deviceDataVersion);
        values.put("area_data_version", home.versions.areaDataVersion);
        values.put("rule_state_version", home.versions.ruleStateVersion);
        values.put("rule_data_version", home.versions.ruleDataVersion);
        values.put("scene_data_version", home.versions.sceneDataVersion);

        // Insert into database
        db.insertWithOnConflict("Home", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Gets the stored home for a certain gateway.
     *
     * @param gatewayMacAddress get the {@link Home} for this gateway MAC address
     * @return the stored {@link Home}
     */
    public final Home get(String gatewayMacAddress) {
        // Create selection query
        String selection = String.format("%s IS ?", "gateway_id");
        // The MAC is passed as a bound argument, whereas the numeric home IDs elsewhere are
        // formatted into the SQL with Locale.US.
        String[] selectionArgs = {gatewayMacAddress};
        Cursor cursor = db.query("Home", null, selection, selectionArgs, null, null, null);

        // Create home from database
        Home home = null;
        // When no home exists for this gateway, the method returns null; if several rows match,
        // only the first one is used.
        if (cursor.moveToFirst()) {
            home = new Home();

            // Fetch data
            long homeId = cursor.getLong(cursor.getColumnIndexOrThrow("home_id"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
            String country = cursor.getString(cursor.getColumnIndexOrThrow("country"));
            double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            String timezoneString = cursor.getString(cursor.getColumnIndexOrThrow("timezone"));
            double costPerKwh = cursor.getDouble(cursor.getColumnIndexOrThrow("cost_per_kwh"));
            long magicNumber = cursor.getLong(cursor.getColumnIndexOrThrow("magic_number"));
            int globalVersion = cursor.getInt(cursor.getColumnIndexOrThrow("global_version"));
            int settingsVersion = cursor.getInt(cursor.getColumnIndexOrThrow("settings_version"));
            int deviceStateVersion = cursor.getInt(cursor.getColumnIndexOrThrow("device_state_version"));
            int deviceDataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("device_data_version"));
            int areaDataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("area_data_version"));
            int ruleStateVersion = cursor.getInt(cursor.getColumnIndexOrThrow("rule_state_version"));
            int ruleDataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("rule_data_version"));
            int sceneDataVersion = cursor.getInt(cursor.getColumnIndexOrThrow("scene_data_version"));
            // TimeZone.getTimeZone falls back to GMT for an unrecognised ID, so a bad stored
            // string yields GMT instead of an error.
            TimeZone timezone = TimeZone.getTimeZone(timezoneString);

            // Fill Home object
            home.id = homeId;
            home.name = name;
            home.location.city = city;
            home.location.country = country;
            home.location.longitude = longitude;
            home.location.latitude = latitude;
            home.location.timezone = timezone;
            home.costPerKwh = costPerKwh;
            home.magicNumber = magicNumber;
            home.versions.setGlobalVersion(globalVersion);
            home.versions.setSettingsVersion(settingsVersion);
            home.versions.setDeviceStateVersion(deviceStateVersion);
            home.versions.setDeviceDataVersion(deviceDataVersion);
            home.versions.setAreaDataVersion(areaDataVersion);
            home.versions.setRuleStateVersion(ruleStateVersion);
            home.versions.setRuleDataVersion(ruleDataVersion);
            home.versions.setSceneDataVersion(sceneDataVersion);
        }

        // The cursor is closed on both paths, whether or not a row was found.
        cursor.close();
        return home;
    }

    /**
     * Updates a stored home.
     *
     * @param home the {@link Home} to update
     */
    public final void update(Home home) {
        // user_id and gateway_id are left unchanged, so the home stays linked to the same account
        // and gateway; if no row has this home_id, nothing is written.
        ContentValues values = new ContentValues();
        values.put("name", home.name);
        values.put("city", home.location.city);
        values.put("country", home.location.country);
        values.put("longitude", home.location.longitude);
        values.put("latitude", home.location.latitude);
        values.put("timezone", home.location.timezone.getID());
        values.put("cost_per_kwh", home.costPerKwh);
        values.put("magic_number", home.magicNumber);
        values.put("global_version", home.versions.globalVersion);
        values.put("settings_version", home.versions.settingsVersion);
        values.put("device_state_version", home.versions.deviceStateVersion);
        values.put("device_data_version", home.versions.deviceDataVersion);
        values.put("area_data_version", home.versions.areaDataVersion);
        values.put("rule_state_version", home.versions.ruleStateVersion);
        values.put("rule_data_version", home.versions.ruleDataVersion);
        values.put("scene_data_version", home.versions.sceneDataVersion);

        // Locale.US keeps the formatted id in ASCII digits, so it matches the stored integer.
        String selection = String.format(Locale.US, "%s IS %d", "home_id", home.id);
        db.update("Home", values, selection, null);
    }

    /**
     * Updates version information of a home.
     *
     * @param id        the ID of the {@link Home} to update.
     * @param magicNumber the magic number
     * @param versions  the stored version information of the {@link Home}
     */
    public final void update(long id, long magicNumber, Version versions) {
        // Name, location and cost are left untouched.
        ContentValues values = new ContentValues();
        // Counterpart of update(Home) for sync bookkeeping: only the magic number and the eight
        // version columns change, and the row is matched by id.
        values.put("magic_number", magicNumber);
        values.put("global_version", versions.globalVersion);
        values.put("settings_version", versions.settingsVersion);
        values.put("device_state_version", versions.deviceStateVersion);
        values.put("device_data_version", versions.deviceDataVersion);
        values.put("area_data_version", versions.areaDataVersion);
        values.put("rule_state_version", versions.ruleStateVersion);
        values.put("rule_data_version", versions.ruleDataVersion);
        values.put("scene_data_version", versions.sceneDataVersion);

        String selection = String.format(Locale.US, "%s IS %d", "home_id", id);
        db.update("Home", values, selection, null);
    }

    /**
     * Deletes stored home.
     *
     * @param gateway the {@link Gateway} with a home to delete
     */
    public final void delete(Gateway gateway) {
        // Deletes every Home row whose gateway_id equals this gateway's MAC string; the Gateway
        // row itself is left in place.
        String selection = String.format("%s IS ?", "gateway_id");
        String[] selectionArgs = {gateway.getMacAddressString()};
        db.delete("Home", selection, selectionArgs);
    }
}
