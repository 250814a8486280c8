package com.veltanix.smarthome.commons.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.veltanix.smarthome.commons.models.Account;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.MobileDevice;
import com.veltanix.smarthome.commons.models.settings.LedsState;
import com.veltanix.smarthome.commons.utils.Bytes;
import com.veltanix.smarthome.commons.utils.Cryptographer;
import com.veltanix.smarthome.commons.utils.UuidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Database class for handling {@link Gateway} data.
 */
public final class GatewayDataSource extends AbstractDataSource {

    public GatewayDataSource(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Stores a new {@link Gateway}.
     *
     * @param gateway the {@link Gateway} to store
     */
    public final void create(Gateway gateway) {
        // Initialisation vector, filled by encrypt with a random one and stored in front of the
        // encrypted key
        byte[] iv = new byte[16];

        // Encrypt key
        byte[] encryptedKey = Bytes.concatenate(iv, Cryptographer.encrypt(gateway.aesKey, UuidUtils.uuidToBytes(MobileDevice.getUuid()), iv));

        // aes_key holds the 16-byte IV followed by the ciphertext, encrypted under a key built
        // from this device's UUID. get() splits the blob at offset 16 and decrypts with the same
        // UUID, so the layout and the key source must match here and there.
        ContentValues values = new ContentValues();
        values.put("mac_address", gateway.getMacAddressString());
        values.put("version", gateway.firmwareVersion);
        values.put("aes_key", encryptedKey);
        // leds is NULL when no LED state is set. get() hands the stored string, or null, to
        // LedsState.parse.
        values.put("leds", gateway.settings.ledState == null ? null : gateway.settings.ledState.toString());

        // Insert into database
        db.insertWithOnConflict("Gateway", "null", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Gets all stored Gateways.
     *
     * @param account check all {@link Gateway}s for this {@link Account}
     * @return a List with all the stored {@link Gateway}s
     */
    public final List<Gateway> get(Account account) {
        // Create selection query
        String selection = String.format(Locale.ROOT, "%s IS %s AND %s IS %d", "mac_address", "gateway_id",
                "user_id", account.id);

        // Create join query
        String tables = String.format("%s LEFT OUTER JOIN %s ON (%s.%s IS %s.%s)",
                "Gateway", "Home",
                "Gateway", "mac_address", "Home", "gateway_id");

        // The selection compares mac_address with Home.gateway_id and tests Home.user_id. Despite
        // the outer join, a gateway with no Home row for this account is therefore left out. Rows
        // come sorted by MAC address.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tables);

        // Perform query
        Cursor cursor = qb.query(db, null, selection, null, null, null, "mac_address");
        List<Gateway> gateways = new ArrayList<>();

        while (cursor.moveToNext()) {
            // Fetch data
            String macAddress = cursor.getString(cursor.getColumnIndexOrThrow("mac_address"));
            String version = cursor.getString(cursor.getColumnIndexOrThrow("version"));
            byte[] encryptedKey = cursor.getBlob(cursor.getColumnIndexOrThrow("aes_key"));
            String ledState = cursor.getString(cursor.getColumnIndexOrThrow("leds"));

            //Decrypt key
            byte[] key = UuidUtils.uuidToBytes(MobileDevice.getUuid());
            // The first 16 bytes are the IV and the rest is the ciphertext, mirroring how create()
            // concatenates them.
            byte[] iv = Arrays.copyOfRange(encryptedKey, 0, 16);
            byte[] ciphertext =  Arrays.copyOfRange(encryptedKey, 16, encryptedKey.length);
            byte[] aesKey = Cryptographer.decrypt(ciphertext, key, iv);

            // Create gateway
            Gateway gateway = Gateway.getInstance(macAddress);
            gateway.firmwareVersion = version;
            gateway.aesKey = aesKey;
            gateway.settings.ledState = LedsState.parse(ledState);

            gateways.add(gateway);
        }

        cursor.close();
        return gateways;
    }
}
