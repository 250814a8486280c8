/*
 * Holds three collections describing how two sets differ, reports whether all three are empty, and
 * writes each one to the debug log under a caller-supplied prefix.
 */
package com.veltanix.smarthome.commons.utils;

import java.util.Collection;
import java.util.Locale;

public final class Differences<T>
{
    public Collection<T> missing;
    public Collection<T> obsoletes;
    public Collection<T> incorrect;

    /**
     * The arguments arrive as obsoletes, missing, incorrect, which is not the field order. None
     * may be null, because isEmpty calls isEmpty() on all three.
     */
    public Differences(Collection<T> obsoletes, Collection<T> missing, Collection<T> incorrect)
    {
        this.missing = missing;
        this.obsoletes = obsoletes;
        this.incorrect = incorrect;
    }

    public boolean isEmpty() { return obsoletes.isEmpty() && missing.isEmpty() && incorrect.isEmpty(); }

    public void log(String context, Log.Category category)
    {
        Log.d(String.format(Locale.US, "%s obsoletes %s", context, obsoletes), category);
        Log.d(String.format(Locale.US, "%s missing   %s", context, missing), category);
        Log.d(String.format(Locale.US, "%s incorrect %s", context, incorrect), category);
    }
}
