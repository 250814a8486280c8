/*
 * A base fragment that writes a debug log line in the LIFECYCLE_FRAGMENTS category at each
 * lifecycle callback it overrides, then passes the call on to the support Fragment. Subclasses
 * that call super get a trace of attach, create, view, start, resume, pause, stop, destroy and
 * detach in the order the framework invokes them. Transition animations depend on the shared
 * static flag in FragmentUtils. While that flag is set, each transition gets an empty animation
 * that lasts zero milliseconds. After saving instance state it also calls
 * FileLogger.logBundleDataSize.
 */
package com.veltanix.smarthome.commons.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.veltanix.smarthome.commons.utils.FileLogger;
import com.veltanix.smarthome.commons.utils.Log;

public abstract class DebuggableFragment extends Fragment {
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // FragmentUtils.reset sets this flag while it pops the back stack, so each popped fragment
        // gets a no-op transition instead of its normal one. When the flag is clear, the support
        // library chooses the animation from transit and nextAnim.
        if (FragmentUtils.disableFragmentAnimations) {
            // Animation has no abstract methods, so an empty anonymous subclass applies no
            // transformation at all.
            Animation animation = new Animation() {
            };
            animation.setDuration(0);
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onAttach(Context context) {
        // Each callback logs first and then delegates, so the log line is written before the base
        // class does its own work.
        Log.d("onAttach " + this + ": " + context, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        Log.d("onDetach " + this, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("onCreate " + this + ": " + savedInstanceState, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy " + this, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("onSaveInstanceState " + this + ": " + outState, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onSaveInstanceState(outState);
        // This runs after super has written its state, and it receives no arguments, so it is not
        // handed outState itself.
        FileLogger.logBundleDataSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other callbacks, this line leaves out this, so only the saved state is
        // logged.
        Log.d("onCreateView " + savedInstanceState, Log.Category.LIFECYCLE_FRAGMENTS);
        // The support Fragment returns null here by default, so a subclass that shows anything
        // must override this method.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.d("onDestroyView " + this, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("onViewCreated " + this + ": " + savedInstanceState, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        Log.d("onLowMemory " + this, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("onConfigurationChanged " + this, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        Log.d("onResume " + this, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("onPause " + this, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onPause();
    }

    @Override
    public void onStart() {
        Log.d("onStart " + this, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("onStop " + this, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("onActivityCreated " + this + ": " + savedInstanceState, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onActivityCreated(savedInstanceState);
    }
}
