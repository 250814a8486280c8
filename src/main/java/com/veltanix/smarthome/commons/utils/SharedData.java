/*
 * Keeps login, gateway, tip and theme settings in one private preferences file named
 * "common_preferences", read fresh on every getter call. Each getter supplies a default for a
 * missing key. The gateway and theme are stored as ids and turned back into objects by their own
 * parse methods.
 */
package com.veltanix.smarthome.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltanix.smarthome.commons.activities.Theme;
import com.veltanix.smarthome.login.LoginActivity;

/**
 * Shared data.
 *
 */
public final class SharedData {
	/** Preferences. */
	protected SharedPreferences preferences;

	/**
	 * Class constructor.
	 *
	 * @param context The context.
	 */
	public SharedData(Context context) {
		preferences = context.getSharedPreferences("common_preferences", Context.MODE_PRIVATE);
	}

	public final boolean getAutoLogin() {
		return preferences.getBoolean("auto_login", false);
	}

	public final void setAutoLogin(boolean autoLogin) {
		// Unlike the other setters, which use apply, this one uses commit, so the value is written
		// before the method returns.
		preferences.edit().putBoolean("auto_login", autoLogin).commit();
	}

	/**
	 * @return the email
	 */
	public final String getEmail() {
		return preferences.getString("email", "");
	}

	/** @param email the e-mail to set */
	public final void setEmail(String email) {
		preferences.edit().putString("email", email).apply();
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return preferences.getString("password", "");
	}

	/** @param password the password to set */
	public final void setPassword(String password) {
		preferences.edit().putString("password", password).apply();
	}

	/**
	 * @return the gateway
	 */
	public final LoginActivity.State getGateway() {
		// On first run no key exists, so parse receives the id of NONE.
		return LoginActivity.State.parse(preferences.getString("preferred_gateway", LoginActivity.State.NONE.getId()));
	}

	/**
	 * @param gateway the gateway to set
	 */
	public final void setGateway(LoginActivity.State gateway) {
		preferences.edit().putString("preferred_gateway", gateway.getId()).apply();
	}

	public final boolean isDisplayingTips()
	{
		// Missing key means false, so tips stay hidden until the flag is stored.
		return preferences.getBoolean("showTips", false);
	}

	public final Theme getTheme(){
		// The theme is stored as its int id; with no stored value, the default theme's id is
		// parsed.
		return Theme.parse(preferences.getInt("theme", Theme.getDefault().id));
	}

	public final void setTheme(Theme theme){
		preferences.edit().putInt("theme", theme.id).apply();
	}

}
