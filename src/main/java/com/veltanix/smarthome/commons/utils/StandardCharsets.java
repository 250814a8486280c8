package com.veltanix.smarthome.commons.utils;

import java.nio.charset.Charset;

/**
 * {@link Charset} values.
 * 
 */
public final class StandardCharsets {
    /** Charset UTF-8. */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
