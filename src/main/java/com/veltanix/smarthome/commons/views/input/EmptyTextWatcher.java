/*
 * Tells a callback only when a text field switches between empty and non-empty, not on every edit.
 * The starting state comes from the Editable given at construction, where null counts as empty.
 */
package com.veltanix.smarthome.commons.views.input;

import android.text.Editable;
import android.text.TextWatcher;

public final class EmptyTextWatcher implements TextWatcher {

	private boolean isEmpty;
	public Callback callback;

	public EmptyTextWatcher(Editable editable) {
		super();
		isEmpty = editable == null || editable.length() == 0;
	}

	@Override
	public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
		// Nothing to do
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// While no callback is set, the stored state is not refreshed, so the next comparison uses
		// the last recorded value.
		if (callback != null) {
			final boolean wasEmpty = isEmpty;
			isEmpty = editable == null || editable.length() == 0;
			if (wasEmpty != isEmpty) {
				callback.onEditTextChanged(editable, isEmpty);
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		// Nothing to do
	}

	public interface Callback {
		void onEditTextChanged(final Editable editable, final boolean isEmpty);
	}
}
