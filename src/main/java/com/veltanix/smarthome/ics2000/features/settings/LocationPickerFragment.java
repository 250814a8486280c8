/*
 * Supplies a view showing the location_circle drawable, built in code without inflating a layout.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;

public final class LocationPickerFragment extends DebuggableFragment {

    public static LocationPickerFragment newInstance() {
        return new LocationPickerFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundleState) {
        // Wrap-content size with center gravity keeps the drawable at its own size, centred when
        // the parent is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.location_circle);

        // The view is not attached to the container here; the fragment manager adds the returned
        // view.
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawable);
        imageView.setLayoutParams(layoutParams);

        // Return created view
        return imageView;
    }
}
