/*
 * Top bar with a title and optional buttons, whose clicks go to one ActionBarListener. The
 * constructors inflate action_bar into the bar. onFinishInflate then looks up each child and
 * attaches a click handler that calls the listener only if one is set, so clicks before
 * setViewListener are ignored. The next, help and done buttons all call onDonePressed, and the
 * action and cloud buttons both call onAddPressed. The show and hide methods need onFinishInflate
 * to have run first.
 */
package com.veltanix.smarthome.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calex.smarthome.R;

public class CustomActionBar extends LinearLayout {

    private ImageButton actionButton;
    private ImageButton doneButton;
    /**
     * Exposed to callers directly, and null until onFinishInflate has run.
     */
    public ImageButton warningButton;
    private ImageButton editButton;
    public ImageButton infoButton;
    public Button nextButton;
    private ImageButton cloudButton;
    private ImageButton backButton;
    private TextView titleTextView;
    private ActionBarListener viewListener;

    /**
     * Replaces any earlier listener. Passing null makes every button do nothing, since each
     * handler checks for null.
     */
    public void setViewListener(ActionBarListener listener) {
        viewListener = listener;
    }

    public CustomActionBar(Context context) {
        this(context, null);
        // Without this call every button field stays null for a bar built in code, and the first
        // show, hide or setTitle call would throw.
        onFinishInflate();
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Children are inflated here, but fields are bound only in onFinishInflate. That runs
        // when this view is inflated from XML, and the context-only constructor calls it directly.
        LayoutInflater.from(context).inflate(R.layout.action_bar, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup below expects action_bar to contain that id. A missing id leaves the field
        // null, and the setOnClickListener that follows throws.
        titleTextView = (TextView) findViewById(R.id.screen_title);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onBackPressed();
                }

            }
        });

        editButton = (ImageButton) findViewById(R.id.edit_button);
        editButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onEditPressed();
                }

            }
        });

        actionButton = (ImageButton) findViewById(R.id.action_button);
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onAddPressed();
                }

            }
        });

        doneButton = (ImageButton) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onDonePressed();
                }

            }
        });

        //its same to doneButton
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onDonePressed();
                }

            }
        });

        //its same to doneButton as well
        infoButton = (ImageButton) findViewById(R.id.help_button);
        infoButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onDonePressed();
                }

            }
        });

        warningButton = (ImageButton) findViewById(R.id.warning_button);
        warningButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onWarningPressed();
                }

            }
        });

        cloudButton = (ImageButton) findViewById(R.id.cloud_button);
        cloudButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onAddPressed();
                }

            }
        });

    }

    public CharSequence getTitle() {
        return titleTextView.getText();
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public final void showActionButton() {
        // Sets the add icon on every call before showing, so the button shows it whatever image
        // the layout gave it.
        actionButton.setImageResource(R.drawable.icon_add);
        actionButton.setVisibility(View.VISIBLE);
    }

    public final void hideActionButton() {
        // GONE, not INVISIBLE, so the hidden button gives up its space in the bar.
        actionButton.setVisibility(View.GONE);
    }

    public final void showRefreshButton() {
        // Reuses the warning button as a refresh button. Only the icon changes, and the click
        // still goes to onWarningPressed.
        warningButton.setImageResource(R.drawable.icon_refresh);
        warningButton.setVisibility(View.VISIBLE);
    }

    public final void showCloudButton() {
        cloudButton.setVisibility(View.VISIBLE);
    }

    public final void hideCloudButton() {
        cloudButton.setVisibility(View.GONE);
    }

    public final void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
    }

    public final void showDoneButton() {
        doneButton.setVisibility(View.VISIBLE);
    }

    public final void hideDoneButton() {
        doneButton.setVisibility(View.GONE);
    }

    public final void showEditButton() {
        editButton.setVisibility(View.VISIBLE);
    }

    public final void hideEditButton() {
        editButton.setVisibility(View.GONE);
    }

    public final void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public final void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    /**
     * Callbacks for the bar's buttons. onAddPressed and onDonePressed can each come from more than
     * one button, so a handler cannot tell which button was pressed.
     */
    public interface ActionBarListener {
        void onBackPressed();

        void onEditPressed();

        void onAddPressed();

        void onWarningPressed();

        void onDonePressed();
    }
}
