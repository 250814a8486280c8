package com.veltanix.smarthome.commons.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

/**
 * Builds a styled text piece by piece.
 */
public final class SimpleSpanBuilder {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public final SimpleSpanBuilder append(String text) {
        builder.append(text);
        return this;
    }

    /**
     * Appends the text in the given appearance.
     */
    public final SimpleSpanBuilder append(String text, TextAppearanceSpan span) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Appends the text followed by a space.
     */
    public final SimpleSpanBuilder appendWithSpace(String text) {
        builder.append(text).append(' ');
        return this;
    }

    /**
     * Starts a new line with the text; a non-empty text is followed by a space, so what comes next
     * stays a separate word.
     */
    public final SimpleSpanBuilder appendWithLineBreak(String text) {
        builder.append('\n').append(text);
        if (text.length() > 0) {
            builder.append(' ');
        }
        return this;
    }

    public final CharSequence build() {
        return builder;
    }
}
