/*
 * Deletes one or more areas through the business-layer DeleteArea class, as DeleteArea in this
 * package does, but under an updating-areas progress title and as a final class. The progress
 * dialog is non-cancelable and not indeterminate. call reports 200 after the business deletion
 * returns. onError maps code 53 to an alert asking the user to delete the room's devices first and
 * leaves other codes to the base handler.
 */
package com.veltanix.smarthome.commons.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.utils.Dialogs;

import java.util.Arrays;
import java.util.Collection;

public final class DeleteAreaWithoutZone extends QueuedTask<Void, Void> {
    private final int CANNOT_DELETE_DUE_TO_DEVICES = 1;
    private Collection<Area> areas;

    public DeleteAreaWithoutZone(Activity activity, Area... areas) {
        super(activity);
        // Keeps a fixed-size list view of the varargs array; calling with no areas gives an empty
        // collection.
        this.areas = Arrays.asList(areas);
    }

    @Override
    protected final void onPreExecute() {
        ProgressDialog dialog = Dialogs.createProgressDialog(getContext());
        dialog.setTitle(R.string.updating_areas);
        dialog.setMessage(getContext().getString(R.string.please_wait));
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        setDialog(dialog);
        super.onPreExecute();
    }

    @Override
    protected final Integer call() throws Exception {
        // The qualified name is required because the simple name DeleteArea would resolve to the
        // task class in this package.
        com.veltanix.smarthome.commons.business.DeleteArea deleteArea = new com.veltanix.smarthome.commons.business.DeleteArea(areas);
        deleteArea.execute();
        return 200;
    }

    @Override
    protected final void onError(Integer errorCode) {
        switch (errorCode) {
            case 53:
                // Code 53 gets an alert with an OK button whose listener does nothing, so tapping
                // it just closes the alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.unable_to_delete_room);
                builder.setMessage(R.string.please_delete_all_devices_within_the_room_first);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //DO NOTHING
                    }
                });
                builder.show();
                break;
            default:
                super.onError(errorCode);
                break;
        }
    }
}
