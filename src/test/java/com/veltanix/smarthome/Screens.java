package com.veltanix.smarthome;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the app's screens as Android does (created, started, resumed) and closes them after the
 * test, so that screens holding the home's message service give their reference back and the
 * next test starts with a fresh one.
 */
public final class Screens extends ExternalResource {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    @Override
    protected void after() {
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).close();
    }
}
