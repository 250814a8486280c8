/*
 * Builds the feedback form: two spinners listing every Feedback.Topic and Feedback.Type value, and
 * a summary field. FeedbackActivity reads these views directly when Done is pressed.
 */
package com.veltanix.smarthome.ics2000.features.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.fragments.DebuggableFragment;
import com.veltanix.smarthome.commons.models.cloud.Feedback;

public final class FeedbackFragment extends DebuggableFragment {

    /**
     * These fields are package-private so FeedbackActivity can read the selections; they stay null
     * until onCreateView runs.
     */
    Spinner topicSpinner;
    Spinner typeSpinner;
    EditText summaryText;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundleState) {

        // Initialize the adapters
        ArrayAdapter<Feedback.Topic> topicAdapter = new ArrayAdapter<>(getActivity(), R.layout.settings_spinner_item, Feedback.Topic.values());
        topicAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<Feedback.Type> typeAdapter = new ArrayAdapter<>(getActivity(), R.layout.settings_spinner_item, Feedback.Type.values());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final View rootView = inflater.inflate(R.layout.feedback_view, container, false);

        topicSpinner = (Spinner) rootView.findViewById(R.id.topic_spinner);
        topicSpinner.setAdapter(topicAdapter);

        typeSpinner = (Spinner) rootView.findViewById(R.id.type_spinner);
        typeSpinner.setAdapter(typeAdapter);

        summaryText = (EditText) rootView.findViewById(R.id.summary);

        return rootView;
    }
}
