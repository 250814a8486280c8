// Stand-in for Google Play services' InstanceID: an id for this install of the app and tokens for
// senders, each generated at random the first time and stored in the app's SharedPreferences, so they
// stay the same until the app's data is cleared; only getInstance and the public getters callers need.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_ID = "id";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The id and tokens live in the preferences, so every instance gives the same ones. */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        return stored(KEY_ID);
    }

    /**
     * The token that lets authorizedEntity (a sender id) send to this install for scope (e.g. "GCM"):
     * the install's id followed by a part of its own.
     */
    public String getToken(String authorizedEntity, String scope) {
        return getId() + ":" + stored("token|" + authorizedEntity + "|" + scope);
    }

    /** The value under key, generated and stored first if there is none. */
    private String stored(String key) {
        // One lock for all instances, so two threads cannot store different values for one key.
        synchronized (InstanceID.class) {
            String value = preferences.getString(key, null);
            if (value == null) {
                byte[] bytes = new byte[8];
                RANDOM.nextBytes(bytes);
                value = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                preferences.edit().putString(key, value).commit();
            }
            return value;
        }
    }
}
