/*
 * Runs the resized-JPEG load off the main thread; the task's result is the JPEG bytes, or null
 * when no path was given or the load failed.
 */
package net.mileren.chaino.util;

import android.os.AsyncTask;

public abstract class ImageDecodeTask extends AsyncTask<String, Void, byte[]> {

    @Override
    protected byte[] doInBackground(String... params) {

        if (params.length == 0 || params[0] == null) {
            return null;
        }

        return ImageFileUtils.loadResizedJpeg(params[0]);
    }
}
