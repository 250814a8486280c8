/*
 * A catalog node holding a list of child items, with setters that return the node itself so a
 * whole catalog can be built in one chained expression.
 */
package com.veltanix.smarthome.ics2000.features.devices.catalog;

import com.veltanix.smarthome.ApplicationContext;
import com.veltanix.smarthome.commons.models.Observable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category
 */
class Category extends Item implements Serializable {

    public Category() {}

    //Items (devices, groups or categories)
    ArrayList<Observable> items = new ArrayList<>();

    public final void addItem(final Observable item) {
        items.add(item);
    }

    public final Category add(final Observable item) {
        addItem(item);
        return this;
    }

    /**
     * When append is false nothing is added but the node is still returned, letting a chain
     * include an item conditionally.
     */
    public final Category add(final Observable item, final boolean append) {
        if (append) {
            addItem(item);
        }
        return this;
    }

    //Window title
    public final Category windowTitle(final int title) {
        // Resolves the resource id to text right away through the application-wide context, so the
        // field holds the string.
        windowTitle = ApplicationContext.getInstance().getString(title);
        return this;
    }
    String windowTitle;

    //Description
    @Override
    public final Item description(final String description) {
        // Returns Item, so a chain continuing from here needs a cast before calling add.
        this.description = description;
        return this;
    }

    @Override
    public final Item description(final int description) {
        setDescription(description);
        return this;
    }

    //Title
    @Override
    public final Item title(final String title) {
        this.title = title;
        return this;
    }

    @Override
    public final Item title(final int title) {
        setTitle(title);
        return this;
    }

    //Icon
    @Override
    public final Item icon(final int icon) {
        this.icon = icon;
        return this;
    }
}
