/*
 * Persists IP cameras in the IPCamera table, one row per camera, tied to an account through the
 * user_id column, which holds the account email. create writes a full row and overwrites any
 * conflicting one, and get rebuilds Camera objects for one user from the stored columns. update
 * and delete change a row only when both the camera id and the owning user match.
 */
package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltanix.smarthome.cameras.Camera;
import com.veltanix.smarthome.commons.models.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class IPCamDataSource extends AbstractDataSource {

	public IPCamDataSource(SQLiteDatabase db) {
		super(db);
	}

	public final void create(Account account, Camera cam) {
		ContentValues values = new ContentValues();

		values.put("id", cam.m_id);
		values.put("user_id", account.email);
		values.put("uid", cam.m_UID);
		values.put("name", cam.m_name);
		values.put("user", cam.m_username);
		values.put("password", cam.m_pw);
		values.put("model", cam.m_model);
		values.put("notifications", cam.enableNotifications);

		// CONFLICT_REPLACE turns this into an upsert: a row that breaks a uniqueness constraint is
		// removed first, so calling create again for the same camera overwrites it.
		db.insertWithOnConflict("IPCamera", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public final List<Camera> get(String userId) {

		String where = String.format("%s IS ?", "user_id");

		// The user id is passed as a bind argument rather than formatted into the SQL text.
		Cursor cursor = db.query("IPCamera", null, where, new String[] { String.valueOf(userId) }, null, null, null);

		List<Camera> cameras = new ArrayList<>();

		while (cursor.moveToNext()) {

			int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
			String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			String user = cursor.getString(cursor.getColumnIndexOrThrow("user"));
			String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
			String model = cursor.getString(cursor.getColumnIndexOrThrow("model"));
			// The notifications column is read as an integer and only 1 counts as enabled; any
			// other value gives false.
			Boolean notif = cursor.getInt(cursor.getColumnIndexOrThrow("notifications")) == 1;
			Camera camera = new Camera(name, uid, user, password, model, notif);

			// The Camera constructor takes no id, so the stored id is set afterwards; update and
			// delete find the row by it.
			camera.m_id = id;

			cameras.add(camera);
		}

		cursor.close();

		return cameras;
	}

	public final void update(Account account, Camera camera) {
		ContentValues values = new ContentValues();

		values.put("uid", camera.m_UID);
		values.put("name", camera.m_name);
		values.put("user", camera.m_username);
		values.put("password", camera.m_pw);
		values.put("model", camera.m_model);
		values.put("notifications", camera.enableNotifications);

		// The numeric id is formatted with Locale.ROOT so its digits stay ASCII, while the email
		// is bound; e.g. id 7 gives "id IS 7 AND user_id IS ?".
		String where = String.format(Locale.ROOT, "%s IS %d AND %s IS ?", "id", camera.m_id, "user_id");

		db.update("IPCamera", values, where, new String[] { String.valueOf(account.email) });
	}

	public final void delete(Camera camera, String userId) {
		String where = String.format(Locale.ROOT, "%s IS %d AND %s IS ?", "id", camera.m_id, "user_id");

		db.delete("IPCamera", where, new String[] { String.valueOf(userId) });
	}

}
