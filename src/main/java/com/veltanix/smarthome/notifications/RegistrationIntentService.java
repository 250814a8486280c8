package com.veltanix.smarthome.notifications;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.controllers.SmartHomeContext;
import com.veltanix.smarthome.commons.models.MobileDevice;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.HttpResponse;
import com.veltanix.smarthome.commons.utils.Log;

/**
 * Registers this device for push messages after a login: gets the push token and, when it differs
 * from the registration id stored for the device, stores it and hands it to the cloud with the
 * account's login request, which carries it as push_regid.
 * Started by the login task with the extras email, password (the hash) and android-id (the
 * device's pseudo-UUID).
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String email = intent.getStringExtra("email");
        String password = intent.getStringExtra("password");
        String pseudoUUID = intent.getStringExtra("android-id");

        try {
            // The code names no sender id, so the token is asked for this app's package.
            String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");

            ApplicationContext applicationContext = ApplicationContext.getInstance();
            MobileDevice mobileDevice = applicationContext.database.mobileDeviceDao.get(pseudoUUID);
            if (mobileDevice != null && token.equals(mobileDevice.registrationID)) {
                // The cloud got this token with the login that started the service.
                return;
            }

            mobileDevice = new MobileDevice(pseudoUUID, token);
            HttpResponse response = HttpFactory.login(email, password, mobileDevice).execute();
            if (!response.isOk()) {
                Log.w("Push registration failed: " + response.responseCode);
                return;
            }
            applicationContext.database.mobileDeviceDao.create(mobileDevice);

            // Later requests of this session send the new id too.
            SmartHomeContext smarthome = applicationContext.smarthome;
            if (smarthome != null && smarthome.mobileDevice != null && pseudoUUID.equals(smarthome.mobileDevice.pseudoUUID)) {
                smarthome.mobileDevice.registrationID = token;
            }
            Log.i("GCM", "Registered push token for " + email);
        } catch (Exception e) {
            Log.e("GCM", "Push registration failed: " + e);
        }
    }
}
