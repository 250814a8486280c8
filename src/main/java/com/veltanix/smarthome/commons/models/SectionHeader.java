/*
 * Holds a section header label, given either as literal text or as a string resource id, and
 * resolves it through a Context when shown. Each constructor posts the new header through the
 * inherited post method.
 */
package com.veltanix.smarthome.commons.models;

import android.content.Context;

import java.io.Serializable;

/**
 * Simple class for holding section headers.
 * 
 */
public class SectionHeader extends SimpleObservable implements Serializable {

    // -------------------- Attributes --------------------

    private String title;

    private int resourceId;

    // -------------------- Constructors and initiators --------------------

    public SectionHeader(String title) {
        this.title = title;
        post(this);
    }

    public SectionHeader(int resourceId) {
        this.resourceId = resourceId;
        post(this);
    }

    // -------------------- Methods --------------------

    public final String getTitle(Context context) {
        // A positive resource id wins. The default 0 falls back to the literal title.
        return resourceId > 0 ? context.getString(resourceId) : title;
    }

    // -------------------- Implementation --------------------

    @Override
    public boolean equals(Object object) {
        // Two headers match when they share the same positive resource id or the same non-null
        // title.
        if (object == this) return true;

        if (object instanceof SectionHeader) {
            final SectionHeader other = (SectionHeader) object;

            // TODO: Rework this construction.
            return (resourceId > 0 && resourceId == other.resourceId) || (title != null && title.equals(other.title));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Follows the same source as equals. With no resource id and no title, the hash is 0.
        return resourceId > 0 ? resourceId : (title != null ? title.hashCode() : 0);
    }

}
