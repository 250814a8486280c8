package com.veltanix.smarthome.ics1000.models;

import com.veltanix.smarthome.commons.models.Gateway;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Class stores the passed data such as username and password,
 * also has all needed details from successful login.
 */
public final class LightwaveRFAccount {

    /** Gateway of which the account was found. */
    public Gateway gateway;

    /** Used username to link */
    public String username;

    /** Name of the account used */
    public String email;

    /** Password of the account */
    public String password;

    /** Token received upon login. */
    public String key;

    public Home home;

    /** Linked accounts of which the device can see devices on */
    public Map<String, LightwaveRFAccount> linked = new HashMap<String, LightwaveRFAccount>();

    public int pin;

	/** Linked accounts */
    private Map<String, LightwaveRFAccount> accounts = new HashMap<String, LightwaveRFAccount>();

    /**
     * With matches(), this accepts four or more ASCII letters or digits and nothing else. With
     * find(), it also accepts any string that contains such a run.
     */
    public static final Pattern PASSWORD_REGEX =
            Pattern.compile("[a-zA-Z0-9]{4}[a-zA-Z0-9]*");


    /**
     * Sets only email and password. gateway, username, key and home stay null, and pin stays 0,
     * until assigned.
     */
    public LightwaveRFAccount(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", email, password);
    }
}
