package com.veltanix.smarthome.cameras.playback;

import android.os.Environment;

import com.veltanix.smarthome.commons.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One download slot of RDT_Client: the session and RDT ids it uses and the file it writes. A
 * downloaded recording keeps the camera's file name and goes to the public Movies folder.
 */
final class CommItem {

    int mRDT_ID = -1;
    int mSID = -1;
    FileOutputStream mFos;
    private final String mFileName;

    CommItem(String fileName) {
        mFileName = fileName;
    }

    /**
     * Opens the file for writing. mFos stays null when the folder or file cannot be created, and
     * the received data is then not stored.
     */
    void openFile() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e("Cannot create " + folder);
            return;
        }
        try {
            File file = new File(folder, mFileName);
            mFos = new FileOutputStream(file);
            Log.d("Downloading to " + file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
