/*
 * Builds preset connect options. Several presets start from createDefault and then change only the
 * method, the timeout or the title, keeping the default name and message.
 */
package com.veltanix.smarthome.commons.models.devices;

import com.calex.smarthome.R;

public final class ConnectOptionFactory {

    /**
     * Leaves timeout at 0, so the result is indeterminate, and sets no instruction.
     */
    public static ConnectOption createDefault() {
        final ConnectOption option = new ConnectOption();

        option.type = 1;
        option.method = 1;

        option.setName(R.string.connect);
        option.setTitle(R.string.connecting_device);
        option.setMessage(R.string.please_wait);

        return option;
    }

    /**
     * Uses the same method 2 and timeout 30000 as the transmitter preset, but has its own name and
     * an on-button instruction.
     */
    public static ConnectOption createCloneArc433() {
        final ConnectOption option = new ConnectOption();

        option.type = 1;
        option.method = 2;
        option.timeout = 30000;

        option.setName(R.string.clone);
        option.setTitle(R.string.connect_device);
        option.setInstruction(R.string.press_the_on_button_on_your_transmitter);
        option.setMessage(R.string.waiting_for_on_signal);

        return option;
    }

    /**
     * Starts from the default, so the name stays connect and the message please_wait, with no
     * instruction. Only the method, timeout and title change.
     */
    public static ConnectOption createConnectArcTransmitter433() {
        final ConnectOption option = createDefault();

        option.method = 2;
        option.timeout = 30000;

        option.setTitle(R.string.connect_device);

        return option;
    }

    public static ConnectOption createConnectArcRemote433() {
        final ConnectOption option = new ConnectOption();

        option.type = 1;
        option.method = 3;
        option.timeout = 30000;

        option.setName(R.string.connect);
        option.setTitle(R.string.connect_device);
        option.setInstruction(R.string.press_the_on_button_on_your_transmitter);
        option.setMessage(R.string.waiting_for_on_signal);

        return option;
    }

    /**
     * Keeps method 1 and the default texts. Only the timeout becomes 12000, which makes the option
     * determinate.
     */
    public static ConnectOption createConnectArc868() {
        final ConnectOption option = createDefault();

        option.timeout = 12000;

        return option;
    }

    public static ConnectOption createConnectZigbeeWithoutShortId() {
        final ConnectOption option = createDefault();

        option.timeout = 90000;

        return option;
    }
}
