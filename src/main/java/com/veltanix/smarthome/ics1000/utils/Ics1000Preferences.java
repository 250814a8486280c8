/*
 * Reads and writes the account email, the password and a deprecated MAC address in the private
 * SharedPreferences file "home". Each getter returns an empty string when its key is absent.
 */
package com.veltanix.smarthome.ics1000.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Ics1000Preferences {

    protected SharedPreferences preferences;

    public Ics1000Preferences(Context context) {
        preferences = context.getSharedPreferences("home", Context.MODE_PRIVATE);
    }



    public final String getEmail() {
        return preferences.getString("email", "");
    }

    public final void setEmail(String email) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().putString("email", email).apply();
    }



    public final String getPassword() {
        return preferences.getString("password", "");
    }

    public final void setPassword(String password) {
        preferences.edit().putString("password", password).apply();
    }

    @Deprecated
    public final String getMacAddress() {
        return preferences.getString("mac_address", "");
    }

    @Deprecated
    public final void setMacAddress(String mac) {
        preferences.edit().putString("mac_address", mac).apply();
    }

    /**
     * Held only in this object and not stored in preferences.
     */
    public String currentSSIDName = "";

}
