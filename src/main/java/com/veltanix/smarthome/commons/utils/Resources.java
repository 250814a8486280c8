/*
 * Static helpers that read app string resources, resolve one theme attribute, and read or write
 * whole files in the app's private storage through the application context.
 */
package com.veltanix.smarthome.commons.utils;

import android.content.Context;
import android.util.TypedValue;

import com.veltanix.smarthome.ApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Miscellaneous utility functions related to resources.
 */
public final class Resources {

    public static String getStringLowerCase(int resourceId) {
        // Lower-cases with the device's default locale, so the result can differ by locale, for
        // example the Turkish dotless i.
        return ApplicationContext.getInstance().getString(resourceId).toLowerCase(Locale.getDefault());
    }

    public static int getThemedResource(Context context) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, references are followed to the final resource. resourceId
        // stays 0 when the theme does not define the attribute.
        context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
        return typedValue.resourceId;
    }

    /** Read a file from the given file name string. */
    public static String readFile(String fileName) throws IOException {
        InputStream inputStream = null;
        byte[] buffer;
        try {
            inputStream = ApplicationContext.getInstance().openFileInput(fileName);
            // Sizes the buffer from available() and decodes the bytes as UTF-8 only after the
            // stream has been closed.
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return new String(buffer, StandardCharsets.UTF_8);
    }

    /** Write the given bytes to a file with given file name string. */
    public static void writeFile(String fileName, byte[] bytes) throws IOException {
        OutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name instead of appending to it.
            outputStream = ApplicationContext.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(bytes);
            outputStream.close();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

}
