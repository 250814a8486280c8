/*
 * Shows one message in a TextView inflated from R.layout.fragment_text. The factory methods put
 * either a string resource id or a literal string into the arguments. onCreate resolves them to
 * the message text once. State saving stores only the resolved string under EXTRA_TEXT, so a
 * recreated fragment takes the string branch even if it was first built from an id.
 */
package com.veltanix.smarthome.commons.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Log;

public final class TextFragment extends DebuggableFragment {
    private String message;

    public static TextFragment newInstance(int textId) {
        final Bundle args = new Bundle();
        args.putInt(Extras.EXTRA_TEXT_ID, textId);
        return newInstanceWithArgs(args);
    }

    public static TextFragment newInstance(String message) {
        final Bundle args = new Bundle();
        args.putString(Extras.EXTRA_TEXT, message);
        return newInstanceWithArgs(args);
    }

    private static TextFragment newInstanceWithArgs(Bundle args) {
        TextFragment fragment = new TextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over arguments; it holds only EXTRA_TEXT, so a restore never
        // looks up the id again.
        final Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args != null) {
            // containsKey tells a stored id apart from an absent one, since getInt returns 0 for a
            // missing key.
            if (args.containsKey(Extras.EXTRA_TEXT_ID)) {
                final int textId = args.getInt(Extras.EXTRA_TEXT_ID);
                // getString throws Resources.NotFoundException when the id names no string
                // resource.
                message = getString(textId);
            } else {
                // When neither key is present, message is null and the TextView shows empty text.
                message = args.getString(Extras.EXTRA_TEXT);
            }
        } else {
            // With no bundle at all, message stays null and nothing is displayed.
            Log.w("Missing arguments");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString(Extras.EXTRA_TEXT, message);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView view = (TextView) inflater.inflate(R.layout.fragment_text, container, false);
        view.setText(message);
        return view;
    }
}
