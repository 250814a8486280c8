/*
 * Turns numeric error codes into user-facing messages. buildDialog returns an unshown
 * AlertDialog.Builder chosen by code, so the caller can add buttons before showing it. showDialog
 * presents a message at once, but only when the stored context is an Activity that is not
 * finishing. It then hands off to onShowDialog, which subclasses can override while keeping that
 * check. The two switches differ: onShowDialog groups codes 18 to 20 with 17, shows nothing for
 * -2, and uses a long toast instead of a dialog for the cloud HTTP codes and the default case.
 */
package com.veltanix.smarthome.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.calex.smarthome.R;

import java.net.HttpURLConnection;
import java.util.Locale;

public class ErrorHandler
{
    protected Context context;

    public ErrorHandler(Context context)
    {
        this.context = context;
    }

    /**
     * Codes without their own case, including 18, 19, 20 and -2, fall to the default, so
     * buildDialog(19) yields the control_station_error title with the message "Error 19". No
     * button is added, so the caller supplies any.
     */
    public final AlertDialog.Builder buildDialog(int errorCode)
    {
        AlertDialog.Builder builder;

        switch (errorCode)
        {
            case 17:
                builder = new AlertDialog.Builder(context)
                        .setTitle(R.string.control_station_is_busy)
                        .setMessage(R.string.try_again_in_a_minute);
                break;

            case 65:
                builder = new AlertDialog.Builder(context)
                        .setTitle(R.string.control_station_error)
                        .setMessage(R.string.error_rule_or_scene_too_big);
                break;

            case 240:
            case -3:
                builder = new AlertDialog.Builder(context)
                        .setTitle(R.string.timeout_occurred)
                        .setMessage(R.string.error_control_station_unresponsive);
                break;

            // HTTP 400, 404, 405, 409 and 500 share the cloud title, and the message shows the raw
            // code, such as "Error 404". Locale.US keeps the digits in ASCII.
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_BAD_METHOD:
            case HttpURLConnection.HTTP_CONFLICT:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                builder = new AlertDialog.Builder(context)
                        .setTitle(R.string.cloud_connection_error)
                        .setMessage(String.format(Locale.US, "Error %d", errorCode));
                break;

            case 114:
                builder = new AlertDialog.Builder(context)
                        .setTitle(R.string.no_internet)
                        .setMessage(R.string.check_your_internet_connection);
                break;

            case HttpURLConnection.HTTP_UNAUTHORIZED:
                builder = new AlertDialog.Builder(context)
                        .setTitle(R.string.invalid_credentials)
                        .setMessage(R.string.please_logout_and_login_again);
                break;

            case 53:
                builder = new AlertDialog.Builder(context)
                        .setTitle(R.string.unable_to_delete_rule)
                        .setMessage(R.string.rule_used_in_multiple_scenes_android);
                break;

            default:
                builder = new AlertDialog.Builder(context)
                        .setTitle(R.string.control_station_error)
                        .setMessage(String.format(Locale.US, "Error %d", errorCode));
                break;
        }

        return builder;
    }

    public void showDialog(int errorCode)
    {
        // This check covers toasts too: with a non-Activity context, or an Activity that is
        // finishing, nothing at all is shown. An AlertDialog needs a live Activity window to
        // attach to.
        boolean canShowDialog = context instanceof Activity && !((Activity) context).isFinishing();

        if (canShowDialog)
        {
            onShowDialog(errorCode);
        }
    }

    protected void onShowDialog(int errorCode)
    {
        switch (errorCode)
        {
            case 114:
                Dialogs.createAlertDialog(R.string.no_internet, R.string.check_your_internet_connection, context).show();
                break;

            case 17:
            case 18:
            case 19:
            case 20:
                Dialogs.createAlertDialog(R.string.control_station_is_busy, R.string.try_again_in_a_minute, context).show();
                break;

            case 65:
                Dialogs.createAlertDialog(R.string.control_station_error, R.string.error_rule_or_scene_too_big, context).show();
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_BAD_METHOD:
            case HttpURLConnection.HTTP_CONFLICT:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                // For example, code 409 gives a long toast with the cloud_connection_error text
                // followed by " (409)".
                Toast.makeText(context, String.format(Locale.US, "%s (%d)", context.getString(R.string.cloud_connection_error), errorCode), Toast.LENGTH_LONG).show();
                break;

            case 240:
            case -3:
                Dialogs.createAlertDialog(R.string.timeout_occurred, R.string.error_control_station_unresponsive, context).show();
                break;

            // Code -2 ends here with no message, whereas buildDialog gives it the default error
            // dialog.
            case -2:
                break;

            case HttpURLConnection.HTTP_UNAUTHORIZED:
                Dialogs.createAlertDialog(R.string.invalid_credentials, R.string.please_logout_and_login_again, context).show();
                break;

            case 53:
                Dialogs.createAlertDialog(R.string.unable_to_delete_rule, R.string.rule_used_in_multiple_scenes_android, context).show();
                break;

            default:
                Toast.makeText(context, String.format(Locale.US, "%s (%d)", context.getString(R.string.control_station_error), errorCode), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
