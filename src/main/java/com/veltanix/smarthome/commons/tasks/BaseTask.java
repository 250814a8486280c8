/*
 * Runs a subclass's call() on AsyncTask's background thread and reduces its outcome to one integer
 * code: the value call() returns, or a fixed code picked by the type of exception it threw. Any
 * code other than 200 triggers rollback() on the background thread, and a task that was cancelled
 * reports -2 whatever call() produced. On the UI thread, onPreExecute shows the dialog set by
 * setDialog, if there is one. onPostExecute dismisses that dialog and routes the code to
 * onSuccess, onCancel, onTimeout or onError, which subclasses override.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.exceptions.GeneralTaskException;
import com.veltanix.smarthome.commons.exceptions.MessageDataTooBigException;
import com.veltanix.smarthome.commons.utils.ErrorHandler;
import com.veltanix.smarthome.commons.utils.Log;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * An abstract class to perform tasks in a background thread.
 */
public abstract class BaseTask<Params, Progress> extends AsyncTask<Params, Progress, Integer> {

  /**
   * Also serves as the Android context for toasts and error dialogs; onPostExecute skips all UI
   * work when it is null or finishing.
   */
  protected final Activity context;
  protected Dialog dialog;

  public BaseTask(Activity context) {
    this.context = context;
  }

  protected final Activity getContext() {
    return context;
  }

  protected final Dialog getDialog() {
    return dialog;
  }

  /**
   * Returns this so calls can be chained; the dialog is only shown if this is called before
   * onPreExecute runs.
   */
  public final BaseTask setDialog(Dialog dialog) {
    this.dialog = dialog;
    return this;
  }

  /**
   * Perform any operations needed before the actual call.
   * Subclasses should set the dialog before calling this method.
   */
  @Override protected void onPreExecute() {
    Log.d("onPreExecute: " + this, Log.Category.ASYNC_TASKS);

    // Start ProgressDialog if any.
    if (dialog != null) {
      dialog.show();
    }
  }

  /**
   * The actual call wrapped in an exception handler.
   */
  @Override protected Integer doInBackground(Params... params) {
    Integer returnValue = null;
    Log.d("onInBackground: " + this + " with params " + Arrays.toString(params),
        Log.Category.ASYNC_TASKS);

    try {
      returnValue = call();
    } catch (InterruptedException e) {
      Log.d("InterruptedException occurred in " + this + ": " + e.getMessage());
      returnValue = -2;

    } catch (GeneralTaskException e) {
      Log.d("GeneralTaskException occurred in " + this + ": " + e.getMessage());
      returnValue = e.errorCode;
      e.printStackTrace();

      //Timeout
    } catch (SocketTimeoutException e) {
      // SocketTimeoutException is a subclass of InterruptedIOException, so it must be caught
      // first; reversing the two catches would turn timeouts into -2 cancellations instead of -3.
      Log.d("R timeout");
      returnValue = -3;

    } catch (InterruptedIOException e) {
      Log.d("InterruptedIOException occurred in " + this + ": " + e.getMessage());
      returnValue = -2;

    } catch (MessageDataTooBigException e) {
      Log.d("MessageDataTooBigException occurred in " + this + ": " + e.getMessage());
      returnValue = 65;
      e.printStackTrace();

    } catch (IllegalStateException e) {
      Log.d("IllegalStateException occurred in " + this + ": " + e.getMessage());

      returnValue = -4;
      e.printStackTrace();

    } catch (SocketException e) {
      Log.d("SocketException occurred in " + this + ": " + e.getMessage());
      e.printStackTrace();
      returnValue = 114;

    } catch (UnknownHostException e) {
      Log.d("UnknownHostException occurred in " + this + ": " + e.getMessage());
      e.printStackTrace();
      returnValue = 114;
    } catch (NullPointerException e) {
      Log.d("NullPointerException occurred in " + this + ": " + e.getMessage());
      returnValue = 64;
      e.printStackTrace();

    } catch (Exception e) {
      // Any exception not matched above becomes -1, which onPostExecute passes to onError.
      Log.d("Exception occurred in " + this + ": " + e.getMessage());
      returnValue = -1;
      e.printStackTrace();

    }

    // Runs on the background thread, so rollback implementations must not touch views; both the
    // fixed exception codes and error codes returned by call() lead here.
    if (returnValue != 200) {
      rollback();
    }

    // Cancellation overrides the computed code: a task cancelled after call() returned 200 still
    // reports -2.
    return !isCancelled() ? returnValue : -2;
  }

  /**
   * @return result code, 200 to indicate success
   */
  protected abstract Integer call() throws Exception;

  /**
   * Should undo any given changes (albeit on a best-effort basis).
   */
  protected void rollback() {
  }

  @Override
  protected void onCancelled() {
    Log.d("onCancelled: " + this, Log.Category.ASYNC_TASKS);

    // Reuses the normal post-execute path, so cancellation also dismisses the dialog and reaches
    // onCancel through the -2 case.
    onPostExecute(-2);
  }

  protected void onCancel() {
  }

  @Override protected void onProgressUpdate(Progress... values) {
    Log.d("onProgressUpdate: " + this, Log.Category.ASYNC_TASKS);
    super.onProgressUpdate(values);
  }

  /**
   * Dismisses the dialog and dispatches the result to the matching handler.
   */
  @Override protected void onPostExecute(Integer result) {

    // Don't execute if there's no activity.
    if (context == null || context.isFinishing()) {
      return;
    }

    Log.d("onPostExecute: " + this, Log.Category.ASYNC_TASKS);

    // Dismiss progress dialog if any.
    if (dialog != null) {
      try {
        dialog.dismiss();
      } catch (IllegalArgumentException e) {
        // dismiss can throw IllegalArgumentException once the dialog's window is detached; it is
        // printed rather than allowed to crash the UI thread.
        e.printStackTrace();
      }
    }

    // Treat a missing result as cancelled.
    if (result == null) {
      result = -2;
    }

    switch (result) {
      case 200:
        onSuccess();
        break;
      case -2:
        onCancel();
        break;
      case -3:
        onTimeout();
        break;
      // Every other code goes to onError, including -1, -4, 64, 65 and 114 from doInBackground and
      // any error code returned by call().
      default:
        onError(result);
        break;
    }
  }

  protected void onSuccess() {
  }

  protected void onTimeout() {
    Toast.makeText(context, R.string.timeout_occurred, Toast.LENGTH_LONG).show();
  }

  /**
   * Shows the code through ErrorHandler's dialog; subclasses override this to handle specific
   * codes first.
   */
  protected void onError(Integer result) {
    if (result == null) {
      return;
    }

    ErrorHandler errorHandler = new ErrorHandler(context);
    errorHandler.showDialog(result);
  }

  @Override public String toString() {
    Class clazz = getClass();
    String name = null;

    // Anonymous subclasses have an empty simple name, so the loop climbs the superclass chain
    // until it finds a named class; for example, an anonymous BaseTask subclass prints as
    // BaseTask.
    while (name == null || name.isEmpty()) {
      name = clazz.getSimpleName();
      clazz = clazz.getSuperclass();
    }
    return name;
  }
}
