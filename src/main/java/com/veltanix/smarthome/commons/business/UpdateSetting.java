/*
 * Sends the user settings to the current gateway as a hand-built UPDATE_USER_SETTINGS message. The
 * message data is the settings object serialized to JSON with Gson. The target server can be
 * passed in, or it defaults to the current one from HttpFactory. On acknowledgement the current
 * home row is saved; any other reply throws GeneralTaskException with the reply's error code.
 */
package com.veltanix.smarthome.commons.business;

import android.location.Location;

import com.google.gson.GsonBuilder;
import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.Gateway;
import com.veltanix.smarthome.commons.models.Home;
import com.veltanix.smarthome.commons.models.Settings;
import com.veltanix.smarthome.commons.models.messages.Message;
import com.veltanix.smarthome.commons.models.messages.MessageType;
import com.veltanix.smarthome.commons.models.settings.EnergyMeasuringMode;
import com.veltanix.smarthome.commons.models.settings.LedsState;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.net.SendOptions;
import com.veltanix.smarthome.commons.net.Server;
import com.veltanix.smarthome.commons.parsers.json.adapters.EnergyMeasuringModeAdapter;
import com.veltanix.smarthome.commons.parsers.json.adapters.LedsStateAdapter;
import com.veltanix.smarthome.commons.parsers.json.adapters.LocationAdapter;
import com.veltanix.smarthome.commons.utils.Bytes;

public final class UpdateSetting {
    private Settings    settings;
    private Server      server;

    public UpdateSetting(Settings settings) {
        // The default target is whatever HttpFactory reports as the current server when the
        // command is built, not when it runs.
        this(settings, HttpFactory.getCurrentServer());
    }

    public UpdateSetting(Settings settings, Server server) {
        this.settings = settings;
        this.server = server;
    }

    public final void execute() throws Exception {
        ApplicationContext context = ApplicationContext.getInstance();
        Home home = context.getSmartHomeContext().home;
        Gateway gateway = context.getSmartHomeContext().gateway;

        Message message = new Message();

        // Each header field is set by hand rather than through MessageFactory: frame number 1, the
        // message type, the gateway MAC converted to bytes, and the magic number.
        message.setFrameNumber(1);
        message.setMessageType(MessageType.UPDATE_USER_SETTINGS);
        message.setMacAddress(Bytes.macAddressToBytes(gateway.macAddress));
        message.setMagicNumber();
        // The three registered adapters replace Gson's default reflective handling for any
        // Location, EnergyMeasuringMode and LedsState values in the settings; all other fields use
        // Gson's defaults.
        message.setData(new GsonBuilder()
                .registerTypeAdapter(Location.class, new LocationAdapter())
                .registerTypeAdapter(EnergyMeasuringMode.class, new EnergyMeasuringModeAdapter())
                .registerTypeAdapter(LedsState.class, new LedsStateAdapter())
                .create().toJson(this.settings), true);
        message.setVersion(home.versions);

        SendOptions options = new SendOptions();

        // The chosen server travels in SendOptions, so this send goes to the server fixed at
        // construction.
        options.server = this.server;
        message = context.getGatewayControl().send(message, options);

        if (message.is(MessageType.ACKNOWLEDGE)) {
            // Only the home row is written, and this method does not change the home object before
            // saving it.
            context.database.homeDao.update(home);
        } else {
            throw new GeneralTaskException(message.getErrorCode());
        }
    }
}
