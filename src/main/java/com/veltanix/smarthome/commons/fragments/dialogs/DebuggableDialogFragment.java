/*
 * Base class for dialog fragments that writes a debug line for each lifecycle callback it
 * overrides and then hands over to the AppCompatDialogFragment implementation. Each message names
 * the callback and, for most callbacks, includes the fragment's toString and any Bundle, context
 * or dialog argument. Every line goes under the LIFECYCLE_FRAGMENTS log category. Subclasses keep
 * the trace only if their overrides call super, as the dialogs here do.
 */
package com.veltanix.smarthome.commons.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltanix.smarthome.commons.utils.Log;

import static com.veltanix.smarthome.commons.utils.Log.Category.LIFECYCLE_FRAGMENTS;
import static com.veltanix.smarthome.commons.utils.Log.d;

public abstract class DebuggableDialogFragment extends AppCompatDialogFragment {

    @Override
    public void onAttach(final Context context) {
        // The log line is written before super is called, so it appears even if the framework call
        // throws.
        d("onAttach " + this + ": " + context, LIFECYCLE_FRAGMENTS);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        d("onDetach " + this, LIFECYCLE_FRAGMENTS);
        super.onDetach();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // savedInstanceState is null on a first creation, so fresh and restored creations can be
        // told apart in the log.
        d("onCreate " + this + ": " + savedInstanceState, LIFECYCLE_FRAGMENTS);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        d("onDestroy " + this, LIFECYCLE_FRAGMENTS);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Logged before super and any subclass have written into the bundle.
        d("onSaveInstanceState " + this + ": " + savedInstanceState, LIFECYCLE_FRAGMENTS);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Unlike the other lines, this one omits the fragment itself and logs only the saved
        // state.
        d("onCreateView " + savedInstanceState, LIFECYCLE_FRAGMENTS);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        d("onDestroyView " + this, LIFECYCLE_FRAGMENTS);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        d("onViewCreated " + this + ": " + savedInstanceState, LIFECYCLE_FRAGMENTS);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        d("onLowMemory " + this, LIFECYCLE_FRAGMENTS);
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        d("onConfigurationChanged " + this, LIFECYCLE_FRAGMENTS);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        d("onCreateDialog " + this + ": " + savedInstanceState, LIFECYCLE_FRAGMENTS);
        // Returns the superclass dialog unchanged; ConnectOptionDialogFragment calls this method
        // and then sets its title.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Uses the same category as the other callbacks, reached here through the Log class prefix
        // instead of the static import.
        d("onCancel " + this + ": " + dialog, Log.Category.LIFECYCLE_FRAGMENTS);
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Dialogs closed through getDialog().dismiss(), as in ConnectOptionDialogFragment, reach
        // this callback without passing through onCancel.
        d("onDismiss " + this, LIFECYCLE_FRAGMENTS);
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        d("onResume " + this, LIFECYCLE_FRAGMENTS);
        super.onResume();
    }

    @Override
    public void onPause() {
        d("onPause " + this, LIFECYCLE_FRAGMENTS);
        super.onPause();
    }

    @Override
    public void onStart() {
        d("onStart " + this, LIFECYCLE_FRAGMENTS);
        super.onStart();
    }

    @Override
    public void onStop() {
        d("onStop " + this, LIFECYCLE_FRAGMENTS);
        super.onStop();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        d("onActivityCreated " + this + ": " + savedInstanceState, LIFECYCLE_FRAGMENTS);
        super.onActivityCreated(savedInstanceState);
    }
}
