/*
 * Builds ready-made but unshown dialogs: two alert-dialog factories that differ only in taking
 * string resource IDs or literal text, and a progress-dialog factory that picks a style by
 * platform version. Callers must call show() on whatever they get back.
 */
package com.veltanix.smarthome.commons.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.calex.smarthome.R;

public final class Dialogs
{
    /**
     * Because of setCancelable(false), the back key and outside touches do not dismiss the alert,
     * so the single OK button, labelled from R.string.ok, is the only way to close it.
     */
    public static AlertDialog createAlertDialog(int title, int message, final Context context)
    {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        context.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Closing goes through cancel(), so any cancel listener a caller
                                // adds to the returned dialog also fires.
                                dialog.cancel();
                            }
                        }
                )
                .create();
    }

    /**
     * Builds the same dialog as the resource-ID overload, for text already resolved to strings.
     */
    public static AlertDialog createAlertDialog(String title, String message, final Context context)
    {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        context.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        }
                )
                .create();
    }

    public static ProgressDialog createProgressDialog(Context context)
    {
        ProgressDialog dialog;

        // Before API 21 (Lollipop) the ProgressDialogCompat style is applied explicitly. The
        // dialog comes back with no message set and not shown, so callers set both.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            dialog = new ProgressDialog(context, R.style.ProgressDialogCompat);
        }
        else
        {
            // We use the new style dialog for lollipop and above
            dialog = new ProgressDialog(context);
        }
        return dialog;
    }
}
