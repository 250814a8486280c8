/*
 * Fragment that shows a message and an editable name field and passes the entered text to its host
 * when the next button is pressed. Arguments carry the initial name and the message; the host
 * receives presses only if it implements Callback, and the link is dropped on detach. The progress
 * bar is package-visible so the hosting activity can show and hide it while a rename runs.
 */
package com.veltanix.smarthome.ics2000.features.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.commons.utils.Keyboard;

public final class RenameFragment extends Fragment
{
    private Callback callback;
    private EditText nameEditText;
    /**
     * Null until onCreateView runs, so users of this field check for null first.
     */
    ProgressBar progressBar;

    public static RenameFragment newInstance(String name, String message)
    {
        Bundle args = new Bundle();
        args.putString(Extras.EXTRA_NAME, name);
        args.putString(Extras.EXTRA_MESSAGE, message);

        RenameFragment fragment = new RenameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface Callback
    {
        void onRenamePressed(String newName);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if(context instanceof Callback)
        {
            // A host that does not implement Callback is accepted, but button presses are then
            // ignored.
            callback = (Callback) context;
        }
    }

    @Override public void onDetach()
    {
        super.onDetach();
        callback = null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_rename, container, false);
        TextView messageText = (TextView) view.findViewById(R.id.message);
        // newInstance always puts the message key, so fragments built through it take the first
        // branch even when the message is null.
        messageText.setText(getArguments().containsKey(Extras.EXTRA_MESSAGE) ? getArguments().getString(Extras.EXTRA_MESSAGE) : getString(R.string.rename_your_device_optional));

        nameEditText = (EditText) view.findViewById(R.id.name);
        nameEditText.setText(getArguments().getString(Extras.EXTRA_NAME));

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        Button nextButton = (Button) view.findViewById(R.id.button_next);
        nextButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (callback != null)
                        {
                            // The text is passed untrimmed and may be empty; any checks are left
                            // to the host.
                            callback.onRenamePressed(nameEditText.getText().toString());
                        }
                    }
                }
        );

        // Hide keyboard when clicking out of edittext.
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                Keyboard.hideFrom(getContext(), nameEditText);
                // Returning true consumes the touch on the root view.
                return true;
            }
        });

        return view;
    }
}
