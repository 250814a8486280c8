/*
 * TextInputLayout that can start with its password toggle already switched on, controlled by an
 * XML flag. It puts itself as hierarchy listener on each FrameLayout child it gains. When an
 * EditText is added to one of those, it queues a task that reads the superclass's private
 * mPasswordToggleView field by reflection and clicks it. After that first EditText, the listener
 * is removed from that FrameLayout, so later additions queue nothing more.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.CheckableImageButton;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.calex.smarthome.R;

import java.lang.reflect.Field;

public class ExtendedTextInputLayout extends TextInputLayout implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Read from the first styleable attribute, defaulting to false; the queued task does nothing
     * unless this is true.
     */
    private boolean mPasswordToggledChecked;

    public ExtendedTextInputLayout(Context context) {
        this(context, null);
    }

    public ExtendedTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendedTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExtendedTextInputLayout);
        try {
            mPasswordToggledChecked = attributes.getBoolean(0, false);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);

        // Registering here makes onChildViewAdded fire for views placed inside that FrameLayout,
        // not only for this layout's direct children.
        if (view instanceof FrameLayout) {
            ((FrameLayout) view).setOnHierarchyChangeListener(this);
        }
    }

    /*
     * Once the EditText is attached, clicks the private password toggle via reflection
     * if the layout was configured to start with the toggle checked.
     */
    @Override
    public void onChildViewAdded(View view, View child) {
        if (child instanceof EditText) {
            // Handler() binds to the calling thread's looper, so the click runs after the current
            // add has finished rather than in the middle of it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (mPasswordToggledChecked) {
                        try {
                            // The field is looked up by name on TextInputLayout; if it is missing
                            // or of another type, the exception is caught below and only printed,
                            // leaving the toggle unchecked.
                            Field field = TextInputLayout.class.getDeclaredField("mPasswordToggleView");
                            field.setAccessible(true);

                            CheckableImageButton passwordToggleView = (CheckableImageButton) field.get(ExtendedTextInputLayout.this);

                            if (passwordToggleView != null) {
                                // callOnClick runs the toggle's click listener directly; below API
                                // 15 the code falls back to performClick, which also plays click
                                // feedback.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    passwordToggleView.callOnClick();
                                } else {
                                    passwordToggleView.performClick();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            ((ViewGroup) view).setOnHierarchyChangeListener(null);
        }
    }

    @Override
    public void onChildViewRemoved(View view, View view1) {
        // Intentionally left empty
    }
}
