/*
 * Shows one rule as a row with an editable name and a delete button, for use when inflated from
 * XML. A sticky EventBus item from the rules edit adapter sets the name. The caller installs one
 * text watcher and one delete handler at a time.
 */
package com.veltanix.smarthome.views.ics2000;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ics2000.features.rules.RulesEditAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RuleEditView
extends LinearLayout {

    private ImageButton deleteButton;
    private EditText nameText;
    private TextWatcher current;

    public RuleEditView(Context context) {
        super(context);
    }

    public RuleEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up only here, after XML inflation has added them, so the setters and
        // update need this view to come from a layout file.
        nameText = (EditText) findViewById(R.id.item_view);
        deleteButton = (ImageButton) findViewById(R.id.delete_button);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        nameText.removeTextChangedListener(current);
        nameText.addTextChangedListener(textWatcher);
        current = textWatcher;
    }

    public void setDeleteAction(View.OnClickListener action) {
        deleteButton.setOnClickListener(action);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void update(RulesEditAdapter.Item item) {
        nameText.setText(item.name);
    }
}
