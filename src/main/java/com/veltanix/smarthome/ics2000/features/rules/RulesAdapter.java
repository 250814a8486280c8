/*
 * Binds a list of Rule objects to RuleView rows and passes row taps and check toggles to a
 * Callback. The owner sets rules and callback directly on the package-private fields before the
 * list is shown. Each row observes the rule it shows and keeps that rule as its tag. A recycled
 * row is first detached from its previous rule.
 */
package com.veltanix.smarthome.ics2000.features.rules;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.views.ics2000.controls.RuleView;

import java.util.List;

public final class RulesAdapter extends BaseAdapter {

    private final Context context;

    List<Rule> rules;
    Callback   callback;

    public interface Callback {
        void onRulePressed(Rule rule);
        void onRuleCheckChanged(Rule rule, boolean isChecked);
    }

    public RulesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        return rules.size();
    }

    @Override
    public final Object getItem(int position) {
        return getRule(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    private Rule getRule(int position) {
        return rules.get(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // View generation.
        if (convertView == null) {
            convertView = new RuleView(context);
        }
        else {
            // Every row this adapter creates gets its rule as tag below, so a recycled row stops
            // observing its old rule and stale updates cannot reach it.
            final Rule tag = (Rule) convertView.getTag();
            tag.removeObserver(convertView);
        }

        final Rule rule = getRule(position);
        // Registering the row as observer lets later changes to the rule redraw it.
        rule.addObserver(convertView);
        convertView.setTag(rule);

        final RuleView ruleView = (RuleView) convertView;

        // Register listener.
        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                callback.onRulePressed(rule);
            }
        });

        // Register listener.
        ruleView.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callback.onRuleCheckChanged(rule, isChecked);
            }
        });

        return convertView;
    }
}
