/*
 * Keeps a field formatted as an upper-case, colon-separated MAC address whose first nine
 * characters are the fixed prefix "00:12:A3:". onTextChanged records where the edit happened and
 * how many characters it removed and added. afterTextChanged then either undoes changes inside the
 * prefix or rebuilds the text from the edit point onward.
 */
package com.veltanix.smarthome.commons.views.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class MacAddressWatcher implements TextWatcher {

	private EditText editText;
	private int start;
	private int before;
	private int count;

	public MacAddressWatcher(EditText editText) {
		super();
		this.editText = editText;
	}

	@Override
	public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
		this.start = start;
		this.before = before;
		this.count = count;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// Detached while the text is rewritten, otherwise the edits below would call this watcher
		// again.
		editText.removeTextChangedListener(this);
		if (start < 9) {
			// The fixed prefix can't be edited: restore it
			if (count > 0) {
				editable.delete(start, start + count);
			}
			// Puts back the prefix characters that were removed: a backspace at index 8 (before 1)
			// reinserts ":".
			final String text = "00:12:A3:".substring(start, Math.min(start + before, 9));
			editable.insert(start, text);
			editText.setSelection(9);
		} else {
			int cursor = start;
			final char[] nonFormattedText = editable.subSequence(start, editable.length()).toString().replace(":", "").toCharArray();
			final boolean delete = before > count;
			final StringBuilder builder = new StringBuilder(editable.subSequence(0, start));

			for (int i = 0; i < nonFormattedText.length; ++i) {
				final int position = start + i;
				if (!delete && i < count) { // count: number of typed characters in the range of start to start + count
					++cursor;
				}
				// position follows the output index because start is advanced for each colon, so
				// colons land at indexes 11, 14 and so on.
				if ((position - 2) % 3 == 0) {
					builder.append(':');
					++start;
					if (!delete && i < count) {
						++cursor;
					}
				}
				builder.append(Character.toUpperCase(nonFormattedText[i]));
			}
			int length = builder.length();
			// Adds the colon after a finished pair while typing: "00:12:A3:45" (length 11) becomes
			// "00:12:A3:45:"; once the length is past 14, the last pair gets no colon.
			if (!delete && length <= 14 && (length - 2) % 3 == 0) {
				builder.append(':');
				if (this.start == length) {
					++cursor;
				}
			}
			final String text = builder.toString();
			editable.clear();
			editable.insert(0, text);
			cursor = cursor > text.length() ? text.length() : cursor;
			editText.setSelection(cursor);
		}
		editText.addTextChangedListener(this);
	}

	@Override
	public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		// Nothing to do
	}

}
