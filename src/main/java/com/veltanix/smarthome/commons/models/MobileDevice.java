/*
 * Identifies this handset by a UUID and keeps one MobileDevice record per UUID in the app
 * database. getInstance derives the UUID, loads the matching row, and on first use creates and
 * stores a record with a placeholder registration id. getUuid hashes ANDROID_ID from Android O on,
 * builds a UUID from build properties and the serial on older versions, and falls back to the
 * Instance ID on any exception.
 */
package com.veltanix.smarthome.commons.models;

import android.os.Build;

import com.google.android.gms.iid.InstanceID;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.database.Database;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.util.UUID;

public final class MobileDevice {

  public static MobileDevice getInstance() {
    String pseudoUUID = getUuid().toString();

    Database database = ApplicationContext.getInstance().database;
    MobileDevice mobileDevice = database.mobileDeviceDao.get(pseudoUUID);

    // Only the first call on a handset inserts a row; later calls find it as long as getUuid
    // returns the same value.
    if (mobileDevice == null) {
      mobileDevice = new MobileDevice(pseudoUUID, "fake_reg_id");
      database.mobileDeviceDao.create(mobileDevice);
    }

    return mobileDevice;
  }

  public static UUID getUuid() {
    try {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        String androidId = android.provider.Settings.Secure.getString(
            ApplicationContext.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps to the same UUID.
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
      } else {
        // "35" followed by seven digits, each a build string's length mod 10; for example, a BRAND
        // of "google" (length 6) contributes the digit 6.
        final String deviceId =
            "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length()
                % 10 + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        final String serial = Build.class.getField("SERIAL").get(null).toString();
        // The high 64 bits come from the hash of the digit string and the low 64 from the serial's
        // hash, each int sign-extended to a long.
        return new UUID(deviceId.hashCode(), serial.hashCode());
      }
    } catch (Exception ex) {
      // Any failure, such as a null ANDROID_ID or failed reflection on SERIAL, falls back to a
      // UUID hashed from the Instance ID, which is derived from its key pair.
      ex.printStackTrace();
      InstanceID instanceID = InstanceID.getInstance(ApplicationContext.getInstance());
      String id = instanceID.getId();
      return UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8));
    }
  }

  public MobileDevice(String pseudoUUID, String registrationID) {
    this.pseudoUUID = pseudoUUID;
    this.registrationID = registrationID;
  }

  public final String pseudoUUID;

  public String registrationID;

}
