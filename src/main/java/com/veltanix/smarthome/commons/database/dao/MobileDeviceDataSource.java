package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltanix.smarthome.commons.models.MobileDevice;

/**
 * Data source class used to execute actions on the "MobileDevice" table of the database.
 */
public final class MobileDeviceDataSource extends AbstractDataSource {

	/** Constructor. */
	public MobileDeviceDataSource(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Saves a new mobile device in the database.
	 *
	 * @param mobileDevice	The mobile device to be added to the database.
	 */
	public final void create(MobileDevice mobileDevice) {
		ContentValues values = new ContentValues();
		values.put("uuid", mobileDevice.pseudoUUID);
		values.put("registration_id", mobileDevice.registrationID);

		// A row that clashes on a unique key is replaced, not rejected, so storing a device again
		// updates its registration id.
		db.insertWithOnConflict("MobileDevice", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Retrieves a mobile device from the database.
	 *
	 * @param  pseudoUUID	The pseudo-UUID of the mobile device.
	 * @return The mobile device with the given pseudo-UUID, or null if there is none.
	 */
	public final MobileDevice get(String pseudoUUID) {
		String where = String.format("%s IS ?", "uuid");

		Cursor cursor = db.query("MobileDevice", null, where, new String[] { String.valueOf(pseudoUUID) }, null, null, null);

		MobileDevice mobileDevice = null;
		// Only the first matching row is read, and any further rows with the same uuid are
		// ignored. The method returns null when no row matches.
		if (cursor.moveToFirst()) {
			// The parameter is overwritten with the stored value before building the device.
			pseudoUUID = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
			String registrationID = cursor.getString(cursor.getColumnIndexOrThrow("registration_id"));
			mobileDevice = new MobileDevice(pseudoUUID, registrationID);
		}
		cursor.close();

		return mobileDevice;
	}

}
