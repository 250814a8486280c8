/*
 * Caps the combined UTF-8 byte size of several text fields at 62 bytes. Each watcher records its
 * field's size in a shared map keyed by the Editable and sums all entries. It tells the callback
 * whether the cap is reached, and trims the newest input of the edited field when the sum goes
 * over.
 */
package com.veltanix.smarthome.commons.views.input;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.veltanix.smarthome.commons.utils.Log;
import com.veltanix.smarthome.commons.utils.StandardCharsets;

import java.util.Map;

public final class MaximumByteLengthTextWatcher implements TextWatcher {

	private EditText editText;
	/**
	 * Shared by the watchers of related fields and used as the lock, so sizes are updated and
	 * summed one field at a time.
	 */
	private final Map<Spannable, Integer> sizeMap;
	private int maximumSize;
	private int start;
	private int before;
	private int count;
	/**
	 * Set during trimming: the deletions call afterTextChanged again with the listener still
	 * attached, and this flag makes those calls return at once.
	 */
	private boolean trimming;

	public Callback callback;

	public MaximumByteLengthTextWatcher(EditText editText, Map<Spannable, Integer> sizeMap) {
		super();
		this.editText = editText;
		this.sizeMap = sizeMap;
		maximumSize = 62;
	}

	@Override
	public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
		this.start = start;
		this.before = before;
		this.count = count;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		if (trimming) {
			return;
		}
		synchronized (sizeMap) {
			final int size = editable.toString().getBytes(StandardCharsets.UTF_8).length;
			sizeMap.put(editable, size);
			int totalSize = 0;
			for (int pairSize : sizeMap.values()) {
				totalSize += pairSize;
			}
			if (callback != null) {
				callback.onSizeChanged(totalSize >= maximumSize);
			}
			if (totalSize > maximumSize) {
				// The number of bytes this field may keep: with 50 bytes in other fields and 15
				// here, the total is 65, so the target is 15 - 3 = 12.
				final int targetSize = size - (totalSize - maximumSize);
				Log.d("size: " + size + ", total size: " + totalSize + ", maximum size: " + maximumSize + ", target size: " + targetSize + ", start: " + start + ", count: " + count);
				// Deletes backwards, one character at a time, from the end of the text just inserted,
				// so the newest characters go first.
				int position = start + count;

				trimming = true;
				do {
					Log.d("position: " + position + ", current size: " + editable.toString().getBytes(StandardCharsets.UTF_8).length + ", current length: " + editable.length());
					// Steps back by a whole code point, so a surrogate pair is never split.
					int from = Character.offsetByCodePoints(editable, position, -1);
					editable.delete(from, position);
					position = from;
					Log.d("position: " + position /*length is changing*/ + ", current size: " + editable.toString().getBytes(StandardCharsets.UTF_8).length + ", current length: " + editable.length
							());
				} while (position > 0 && editable.toString().getBytes(StandardCharsets.UTF_8).length > targetSize);
				trimming = false;

				editText.setSelection(position);
				// Stores the trimmed size so that later sums from other fields see it.
				sizeMap.put(editable, editable.toString().getBytes(StandardCharsets.UTF_8).length);
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		// Nothing to do
	}

	public interface Callback {
		void onSizeChanged(boolean maximumSizeReached);
	}
}
