package com.veltanix.smarthome.cameras.settings;

final class IPCamSettingsActivity$6$1 implements Runnable {
    final IPCamSettingsActivity$6 outer;

    IPCamSettingsActivity$6$1(IPCamSettingsActivity$6 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.progress.dismiss();
        outer.activity.finish();
    }
}
