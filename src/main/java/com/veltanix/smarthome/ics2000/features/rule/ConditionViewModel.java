/*
 * Holds the data shown in one condition row (icon, title, optional subtitle and description)
 * together with the ICondition it stands for. Instances are made through Builder, because the
 * constructor is protected.
 */
package com.veltanix.smarthome.ics2000.features.rule;

import android.text.TextUtils;

import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.utils.Log;

public class ConditionViewModel extends SimpleObservable {

    private int icon;

    private String title;

    private String subtitle;

    private String description;

    public ICondition condition;

    /**
     * Public flag that callers set directly; no code here reads it.
     */
    public boolean isMoveUpVisible;


    protected ConditionViewModel() {}


    public int getIcon() {
        return icon;
    }


    public CharSequence getTitle() {
        return title;
    }


    public String getSubtitle() {
        return subtitle;
    }


    public CharSequence getDescription() {
        return description;
    }


    /**
     * Fields are package-private, so same-package code fills them before calling build.
     */
    public static final class Builder {

        /*package*/ ICondition condition;

        /*package*/ int icon;

        /*package*/ String title;

        /*package*/ String subtitle;

        /*package*/ String description;


        public final ConditionViewModel build() {
            // Missing data only logs an error; the model is still built, with a null condition, an
            // icon of zero or less, or an empty title.
            if ((condition == null) || (icon <= 0) || (TextUtils.isEmpty(title))) {
                Log.e("Missing critical representation data?");
            }
            ConditionViewModel representation = new ConditionViewModel();
            representation.condition = condition;
            representation.icon = icon;
            representation.title = title;
            representation.subtitle = subtitle;
            representation.description = description;
            return representation;
        }
    }
}
