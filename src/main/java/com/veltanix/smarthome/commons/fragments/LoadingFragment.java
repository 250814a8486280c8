/*
 * Shows only a progress spinner centred in its container, built in code without a layout file;
 * newInstance takes no arguments.
 */
package com.veltanix.smarthome.commons.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class LoadingFragment extends DebuggableFragment {
    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These are FrameLayout params, so the centring relies on the container being a
        // FrameLayout.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        // A ProgressBar built with just a context uses the default style, which is an
        // indeterminate circular spinner.
        final ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(layoutParams);
        return progressBar;
    }
}
