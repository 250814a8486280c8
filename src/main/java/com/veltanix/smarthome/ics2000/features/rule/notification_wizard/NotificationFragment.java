/*
 * Collects a notification title and message whose combined UTF-8 size may not exceed 62 bytes.
 * newInstance stores the initial text in the arguments. onViewCreated restores the text from saved
 * state or those arguments, installs input filters, text watchers and focus listeners, and
 * validates at once. Each edit runs NotificationTextWatcher, which re-validates and, when the
 * total is over the limit, trims characters from the end of the text just inserted until it fits.
 * The host calls getNotification, which checks size, then title, then message, and answers through
 * exactly one Callback method.
 */
package com.veltanix.smarthome.ics2000.features.rule.notification_wizard;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.google.common.base.Charsets;
import com.veltanix.smarthome.commons.models.actions.Notification;
import com.veltanix.smarthome.commons.utils.Keyboard;
import com.veltanix.smarthome.commons.utils.StandardCharsets;
import com.veltanix.smarthome.commons.views.input.CharacterInputFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment that contains a number of input widgets that let the user specify a title and a message.
 */
public final class NotificationFragment extends Fragment
{
    /**
     * The limit applies to the sum of both fields' UTF-8 byte lengths, not to their character
     * counts.
     */
    private static final int NOTIFICATION_MAX_BYTE_SIZE = 62;

    private TextInputLayout titleInputLayout;
    private TextInputLayout messageInputLayout;
    private EditText titleEditText;
    private EditText messageEditText;

    /**
     * getNotification calls exactly one of these methods per call, and onNotificationAvailable
     * only for valid input.
     */
    public interface Callback
    {
        void titleIsMissing();
        void messageIsMissing();
        void sizeIsExceeded();
        void onNotificationAvailable(Notification notification);
    }

    public static NotificationFragment newInstance(String title, String message)
    {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void getNotification(Callback callback)
    {
        // Size is checked first, so an oversized text is reported even when one of the fields is
        // empty.
        if (getNotificationSize() > NOTIFICATION_MAX_BYTE_SIZE)
        {
            callback.sizeIsExceeded();
        }
        else if (TextUtils.isEmpty(titleEditText.getText()))
        {
            callback.titleIsMissing();
        }
        else if (TextUtils.isEmpty(messageEditText.getText()))
        {
            callback.messageIsMissing();
        }
        else
        {
            Notification notification = new Notification(titleEditText.getText().toString(), messageEditText.getText().toString());
            callback.onNotificationAvailable(notification);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @SuppressWarnings("unused")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        titleInputLayout = (TextInputLayout)view.findViewById(R.id.title_input);
        messageInputLayout = (TextInputLayout)view.findViewById(R.id.message_input);

        // Saved state takes precedence over the creation arguments; both use the "title" and
        // "message" keys written by newInstance and onSaveInstanceState.
        Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;
        String enteredText = getStringArgument(arguments, "title");
        titleEditText = (EditText)view.findViewById(android.support.v4.R.id.title);
        titleEditText.setFilters(getTextFilters(titleEditText));
        titleEditText.setText(enteredText);
        // Puts the caret after any restored text, or at 0 when the text is null or empty.
        titleEditText.setSelection(TextUtils.isEmpty(enteredText) ? 0 : enteredText.length());
        titleEditText.addTextChangedListener(new NotificationTextWatcher(titleEditText));
        titleEditText.setOnFocusChangeListener(new HideKeyboardOnFocusLost());

        enteredText = getStringArgument(arguments, "message");
        messageEditText = (EditText)view.findViewById(R.id.message);
        messageEditText.setFilters(getTextFilters(messageEditText));
        messageEditText.setText(enteredText);
        messageEditText.setSelection(TextUtils.isEmpty(enteredText) ? 0 : enteredText.length());
        messageEditText.addTextChangedListener(new NotificationTextWatcher(messageEditText));
        messageEditText.setOnFocusChangeListener(new HideKeyboardOnFocusLost());

        // The message field gets the initial focus, and validating straight away shows errors for
        // empty or prefilled fields before any typing.
        messageEditText.requestFocus();
        validateInput();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved under the same keys onViewCreated reads, so text typed before recreation is
        // restored instead of the original arguments.
        outState.putString("title", titleEditText.getText().toString());
        outState.putString("message", messageEditText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    private static String getStringArgument(Bundle arguments, String key)
    {
        return arguments == null ? null : arguments.getString(key);
    }

    private static InputFilter[] getTextFilters(TextView textView)
    {
        // Copies the filters the field already has, so filters set in the layout stay active
        // alongside the added ones.
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(textView.getFilters()));
        filters.add(new CharacterInputFilter());
        // Caps each field at 63 characters; since every character encodes to at least one UTF-8
        // byte, a field at this cap is already over the 62-byte limit.
        filters.add(new InputFilter.LengthFilter(NOTIFICATION_MAX_BYTE_SIZE + 1));
        return filters.toArray(new InputFilter[filters.size()]);
    }

    private void validateInput()
    {
        // The title error is set independently of the message error, so both fields can show an
        // error at once.
        if (TextUtils.isEmpty(titleEditText.getText()))
        {
            titleInputLayout.setError(getString(R.string.title_is_missing));
        }
        else
        {
            titleInputLayout.setError(null);
        }

        // On the message field, the size error takes priority over a missing message.
        if (getNotificationSize() > NOTIFICATION_MAX_BYTE_SIZE)
        {
            messageInputLayout.setError(getString(R.string.maximum_size_reached));
        }
        else if (TextUtils.isEmpty(messageEditText.getText()))
        {
            messageInputLayout.setError(getString(R.string.message_is_missing));
        }
        else
        {
            messageInputLayout.setError(null);
        }
    }

    private int getNotificationSize()
    {
        return byteSizeOf(titleEditText) + byteSizeOf(messageEditText);
    }

    private static int byteSizeOf(EditText editText)
    {
        // Counts encoded bytes, not characters: "é" counts as 2 and an emoji stored as a surrogate
        // pair as 4.
        return editText.getText().toString().getBytes(Charsets.UTF_8).length;
    }

    private final class HideKeyboardOnFocusLost implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            // Fires for each focus change, but hides the keyboard only when neither field has
            // focus, so moving between the two fields keeps it open.
            if (!titleEditText.hasFocus() && !messageEditText.hasFocus())
            {
                Keyboard.hideFrom(getContext(), view);
            }
        }
    }

    private final class NotificationTextWatcher implements TextWatcher
    {
        private EditText editText;
        /**
         * start and count come from onTextChanged and mark the range of characters just inserted.
         */
        private int start;
        private int count;
        /**
         * Each delete below triggers afterTextChanged again for the same field; this flag, set
         * before every delete, makes that nested call return at once.
         */
        private boolean skipAfterTextChangedOnce;

        NotificationTextWatcher(EditText editText)
        {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            this.start = start;
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            if (skipAfterTextChangedOnce)
            {
                skipAfterTextChangedOnce = false;
                return;
            }
            // contentSize covers this field only, while notificationSize covers both fields.
            int contentSize = editable.toString().getBytes(StandardCharsets.UTF_8).length;
            int notificationSize = getNotificationSize();
            validateInput();
            if (notificationSize > NOTIFICATION_MAX_BYTE_SIZE)
            {
                // Byte size this field may keep: with a 10-byte title and a message grown to 60
                // bytes, the total is 70, 8 over, so the message is trimmed to 52 bytes.
                int targetSize = contentSize - (notificationSize - NOTIFICATION_MAX_BYTE_SIZE);
                // Deletion starts at the end of the inserted range and works backwards, so text
                // after the insertion point is kept.
                int index = start + count;
                do
                {
                    skipAfterTextChangedOnce = true;
                    // When the character before index is the low half of a surrogate pair, both
                    // halves are deleted together so no lone surrogate is left.
                    int deleteFrom = index > 1 && Character.isLowSurrogate(editable.charAt(index - 1))
                            && Character.isHighSurrogate(editable.charAt(index - 2)) ? index - 2 : index - 1;
                    editable.delete(deleteFrom, index);
                    index = deleteFrom;
                }
                while (index > 0 && editable.toString().getBytes(StandardCharsets.UTF_8).length > targetSize);
                // Places the caret where trimming stopped, and validating again clears the size
                // error if the text now fits.
                editText.setSelection(index);
                validateInput();
            }
        }
    }
}
