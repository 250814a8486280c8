/*
 * Collects a feedback topic, type and summary from FeedbackFragment and sends them to the current
 * server. onDonePressed reads the fragment's spinners and text field, stops with a toast when a
 * topic or type is missing, and otherwise starts SendFeedbackTask. The task splits the composed
 * message into parts of at most 2000 characters and posts each part in order. On success it shows
 * a thank-you toast and closes.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.models.cloud.Feedback;
import com.veltanix.smarthome.commons.net.HttpFactory;
import com.veltanix.smarthome.commons.tasks.BaseTask;
import com.veltanix.smarthome.commons.utils.Dialogs;
import com.veltanix.smarthome.views.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {

    // Feedback messages are sent in parts of at most this many characters
    private static final int MAX_FEEDBACK_CHARACTERS = 2000;

    private FeedbackFragment fragment;

    @Override
    protected void onCreate(Bundle savedBundleState) {
        super.onCreate(savedBundleState);

        setContentView(R.layout.single_fragment_view_with_action_bar);

        // Initialize the custom action bar
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        // Display fragment
        fragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = FeedbackFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    @Override
    public void onAddPressed() {
    }

    @Override
    public void onDonePressed() {

        // Get selected feedback topic
        Object topicObject = fragment.topicSpinner.getSelectedItem();
        Feedback.Topic topic = null;
        // instanceof also rejects a null selection, so an empty spinner ends in the toast below.
        if(topicObject instanceof Feedback.Topic) {
            topic = (Feedback.Topic) topicObject;
        }
        if(topic == null) {
            Toast.makeText(this, "Please select a topic", Toast.LENGTH_SHORT).show();
            return;
        }

        // Get selected feedback type
        Object typeObject = fragment.typeSpinner.getSelectedItem();
        Feedback.Type type = null;
        if(typeObject instanceof Feedback.Type) {
            type = (Feedback.Type) typeObject;
        }
        if(type == null) {
            Toast.makeText(this, "Please select a type", Toast.LENGTH_SHORT).show();
            return;
        }

        // Get summary
        String summary = fragment.summaryText == null ? "" : fragment.summaryText.getText().toString();

        new SendFeedbackTask(this, topic, type, summary).execute();
    }

    @Override
    public void onEditPressed() {
    }

    @Override
    public void onWarningPressed() {
    }

    private final class SendFeedbackTask extends BaseTask<Void, Void> {

        private Feedback.Topic topic;
        private Feedback.Type type;
        private String summary;

        public SendFeedbackTask(Activity activity, Feedback.Topic topic, Feedback.Type type, String summary) {
            super(activity);

            this.topic = topic;
            this.type = type;
            this.summary = summary;
        }

        @Override
        protected final void onPreExecute() {
            ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
            dialog.setTitle(R.string.sending_feedback);
            dialog.setMessage(getContext().getString(R.string.please_wait));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            setDialog(dialog);

            super.onPreExecute();
        }

        @Override
        protected final Integer call() throws Exception {
            Feedback feedback = Feedback.createFeedback(topic, type, summary);
            List<Feedback> feedbacks = new ArrayList<>();
            // A 4500-character message becomes parts 0–2000, 2000–4000 and 4000–4500. An empty
            // message gives no parts, so nothing is sent and the task still returns 200.
            for(int i = 0; i < feedback.message.length(); i += MAX_FEEDBACK_CHARACTERS) {
                String content = feedback.message.substring(i, Math.min(i + MAX_FEEDBACK_CHARACTERS, feedback.message.length()));
                // Each part repeats the file name, type and tag of the composed feedback and
                // differs only in content.
                feedbacks.add(new Feedback(feedback.fileName, feedback.type, feedback.tag, content));
            }
            for(Feedback feedbackPart : feedbacks) {
                if (!HttpFactory.sendFeedback(HttpFactory.getCurrentServer(), feedbackPart).execute().isOk()) {
                    // The first failed part stops the loop; parts already sent stay sent and later
                    // ones are skipped.
                    throw new GeneralTaskException(114);
                }
            }
            return 200;
        }

        @Override
        protected final void onSuccess() {
            super.onSuccess();

            Toast.makeText(FeedbackActivity.this, R.string.your_feedback_has_been_received_thank_you, Toast.LENGTH_SHORT).show();
            FeedbackActivity.this.onBackPressed();
        }
    }
}
