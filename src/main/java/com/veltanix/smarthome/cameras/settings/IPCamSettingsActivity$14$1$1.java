package com.veltanix.smarthome.cameras.settings;

final class IPCamSettingsActivity$14$1$1 implements Runnable {
    final IPCamSettingsActivity$14$1 outer;

    IPCamSettingsActivity$14$1$1(IPCamSettingsActivity$14$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.progress.dismiss();
        outer.outer.activity.finish();
    }
}
