/*
 * Removes the characters of a given set from text entered into a field, or keeps only those
 * characters. filter walks the inserted range and collects the accepted characters. It returns
 * null when nothing was dropped, which tells Android to keep the input as typed, and otherwise
 * returns the shorter text, with the source's spans copied over when it had any.
 */
package com.veltanix.smarthome.commons.views.input;

import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public final class CharacterInputFilter implements InputFilter {

	/**
	 * When true, the set lists the allowed characters; when false, it lists the rejected ones.
	 */
	private boolean negate;
	private String charactersToFilter;

	public CharacterInputFilter() {
		// By default only the pipe character is removed.
		this("|");
	}
	
	/** Keeps only the given characters instead of removing them. */
	public CharacterInputFilter(final String charactersToAllow, byte unused) {
		// The byte parameter only separates this signature from the private constructor that takes
		// a single String.
		this(charactersToAllow);
		this.negate = true;
	}
	
	private CharacterInputFilter(final String charactersToFilter) {
		super();
		this.charactersToFilter = charactersToFilter;
	}

	@Override
    public final CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        final StringBuilder builder = new StringBuilder(end - start);
        boolean keptOriginal = true;
        for (int i = start; i < end; ++i) {
            final char character = source.charAt(i);
            // A character is accepted when its membership equals negate: with negate false, 'a'
            // against "|" gives false == false, so it is kept.
            final boolean isCharacterAccepted = negate == charactersToFilter.contains(String.valueOf(character));
            if (isCharacterAccepted) {
                builder.append(character);
            } else {
                keptOriginal = false;
            }
        }
        if (keptOriginal) {
            return null;
        } else if (source instanceof Spanned) {
            final Spannable span = new SpannableString(builder);
            TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, span, 0);
            return span;
        } else {
            return builder;
        }
    }

}
