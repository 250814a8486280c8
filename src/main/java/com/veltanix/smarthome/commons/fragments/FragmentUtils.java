/*
 * Static helpers that replace whatever fragment sits in the R.id.content container. push stacks
 * the new fragment on the back stack under the given tag. reset clears the whole back stack
 * without animations and installs a new root fragment. The public flag is read by the debuggable
 * base fragments' onCreateAnimation.
 */
package com.veltanix.smarthome.commons.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calex.smarthome.R;

public final class FragmentUtils {
    public static boolean disableFragmentAnimations = false;

    public static void push(FragmentManager fm, Fragment fragment, String fragmentTag) {
        final FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content, fragment);
        ft.addToBackStack(fragmentTag);
        // After state is saved, a plain commit throws IllegalStateException.
        // commitAllowingStateLoss goes ahead, but the change may be lost if the activity is later
        // restored.
        if (fm.isStateSaved()) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    public static void reset(FragmentManager fm, Fragment fragment) {
        // After state is saved, reset does nothing at all, because popBackStackImmediate and
        // commitNow would throw at that point.
        if (!fm.isStateSaved()) {
            disableFragmentAnimations = true;
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The call is synchronous,
            // so the flag is on for exactly these pops and is cleared right after.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            disableFragmentAnimations = false;
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content, fragment);
            // commitNow runs at once and is not added to the back stack, so the new fragment
            // becomes the stack's root.
            ft.commitNow();
        }
    }
}
