package com.veltanix.smarthome.commons.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages a list of {@link TextWatcher}s which can be added to an {@link EditText} by calling 'TextWatcherContainer::add'.
 * 
 */
public final class TextWatcherContainer implements TextWatcher {
	/** Used to hold pairs of list of {@link TextWatcher}s and their respective {@link EditText}s. */
	private Map<EditText, List<TextWatcher>> map = new HashMap<EditText, List<TextWatcher>>();

	/**
	 * Attach {@link TextWatcher}s to an {@link EditText}. Note also that this {@link TextWatcherContainer} will let subscribed <b>TextWatchers</b> ignore
	 * changes made to their respective {@link EditText}s.
	 * 
	 * @param editText THe {@link EditText}.
	 * @param textWatchers The {@link TextWatcher}s.
	 */
	public final void add(EditText editText, TextWatcher... textWatchers) {
		// Arrays.asList is fixed-size, so it is copied into an ArrayList that later addAll calls
		// can grow. The same watcher added twice is called twice. This method does not attach the
		// container to the field.
		final List<TextWatcher> items = Arrays.asList(textWatchers);
		if (map.containsKey(editText)) {
			map.get(editText).addAll(items);
		} else {
			map.put(editText, new ArrayList<TextWatcher>(items));
		}
	}

	/**
	 * Triggers the <b>beforeTextChanged</b> on the {@link TextWatcher}s subscribed to the {@link EditText} for this {@link CharSequence}.
	 * 
	 * @param s The source of the original text.
	 * @param start The value start out before the changes were made.
	 * @param count The amount changed from the original text.
	 * @param after The new amount that it will be after the changes have occurred.
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// The field is found by matching the hash code of the changed text against each field's
		// current text. The first match in HashMap order wins, so fields holding equal text
		// resolve to the same entry.
		final Map.Entry<EditText, List<TextWatcher>> entry = getEntry(s.hashCode());
		if (entry != null) {
			final EditText e = entry.getKey();
			final List<TextWatcher> items = entry.getValue();
			// While the watchers run, this container is detached, so edits they make to the field
			// do not re-enter it. It is re-attached afterwards, at the end of the field's listener
			// list.
			e.removeTextChangedListener(this);
			for (TextWatcher t : items) {
				t.beforeTextChanged(s, start, count, after);
			}
			e.addTextChangedListener(this);
		}
	}

	/**
	 * Triggers the <b>onTextChanged</b> on the {@link TextWatcher}s subscribed to the {@link EditText} for this {@link CharSequence}.
	 * 
	 * @param s A sequence of characters representing the source text.
	 * @param start The point of insertion.
	 * @param before The value to start out with before the changes are made.
	 * @param count The subtraction of the after value minus the before value.
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		final Map.Entry<EditText, List<TextWatcher>> entry = getEntry(s.hashCode());
		if (entry != null) {
			final EditText e = entry.getKey();
			final List<TextWatcher> items = entry.getValue();
			e.removeTextChangedListener(this);
			for (TextWatcher t : items) {
				t.onTextChanged(s, start, before, count);
			}
			e.addTextChangedListener(this);
		}
	}

	/**
	 * Triggers the <b>afterTextChanged</b> on the {@link TextWatcher}s subscribed to the {@link EditText} for this {@link Editable}.
	 * 
	 * @param s The {@link Editable} which is the result after changes were made.
	 */
	@Override
	public final void afterTextChanged(Editable s) {
		final Map.Entry<EditText, List<TextWatcher>> entry = getEntry(s.hashCode());
		if (entry != null) {
			final EditText e = entry.getKey();
			final List<TextWatcher> items = entry.getValue();
			e.removeTextChangedListener(this);
			for (TextWatcher t : items) {
				t.afterTextChanged(s);
			}
			e.addTextChangedListener(this);
		}
	}

	/**
	 * Find the {@link TextWatcher}s corresponding to the {@link CharSequence} for an {@link EditText}.
	 * 
	 * @param hash The HashCode from the {@link CharSequence}.
	 * @return The paired <b>EditText</b> to <b>TextetWatchers</b> for the {@link CharSequence}.
	 */
	private Map.Entry<EditText, List<TextWatcher>> getEntry(int hash) {
		for (Map.Entry<EditText, List<TextWatcher>> entry : map.entrySet()) {
			if (hash == entry.getKey().getText().hashCode()) {
				return entry;
			}
		}
		// When no field matches, the event is ignored.
		return null;
	}
}
