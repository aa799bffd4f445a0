/*
 * Compresses a video into a cache file on a background thread, reports progress in percent, and
 * returns the file. It returns null for missing input, an unreadable source, a failed encode or
 * cancellation. The output is named after the source's display name with "_compressed" before the
 * extension. An earlier output whose length matches the recorded size is returned without
 * re-encoding. FFmpegKit runs the encode synchronously, while a global statistics callback,
 * removed afterwards, turns processed time into progress and cancels the session when the task is
 * cancelled.
 */
package net.mileren.chaino.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

import java.io.File;

import net.mileren.chaino.ChainoApp;

import timber.log.Timber;

public abstract class VideoCompressTask extends AsyncTask<Uri, Integer, File> {

    /**
     * Also read by the statistics callback, which deletes it on cancellation.
     */
    File outputFile;
    private String sourcePath;
    /**
     * Source duration in milliseconds, the denominator for the progress percentage.
     */
    private int durationMs;

    @Override
    protected File doInBackground(Uri... params) {

        if (params.length == 0 || params[0] == null) {
            return null;
        }

        sourcePath = ImageFileUtils.resolveFilePath(params[0]);
        outputFile = ImageFileUtils.buildCacheFile(params[0], "_compressed");

        // Valid means the file exists and its length equals the size stored after the last
        // successful encode.
        if (ImageFileUtils.isCacheFileValid(outputFile)) {
            // reuse the previously compressed file
            return outputFile;
        } else {
            // delete it in case it's invalid
            outputFile.delete();
        }

        // Only used to get the duration for the progress, then released. A source it cannot read
        // gives no player, and no compressed file.
        MediaPlayer mp = MediaPlayer.create(ChainoApp.appContext, Uri.parse(sourcePath));
        if (mp == null) {
            return null;
        }
        durationMs = mp.getDuration();
        mp.release();

        if (!compressVideo()) {
            return null;
        }

        Timber.i("VideoUpload: caching file, name: %s, size: %s", outputFile.getName(), outputFile.length());
        // remember the size so the compressed file can be reused
        ImageFileUtils.storeFileSize(outputFile);
        return outputFile;
    }

    private boolean compressVideo() {

        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {

                // Cancellation is checked on each statistics update; FFmpegKit.cancel() stops the
                // running session and the partial output is removed.
                if (isCancelled()) {
                    FFmpegKit.cancel();
                    outputFile.delete(); // free space
                }

                int processedTimeMs = (int) statistics.getTime();
                if (processedTimeMs > 0) {
                    // For example, 15,000 ms processed of a 60,000 ms video gives 1,500,000 /
                    // 60,000 = 25.
                    int progress = (processedTimeMs * 100) / durationMs;
                    Timber.i("VideoUpload: onProgress: calculated Progress: %d", progress);
                    publishProgress(progress);
                }
            }
        });

        // Blocks until the encode ends. -crf 27 sets constant-quality encoding, where higher
        // values give smaller files and lower quality, and -preset veryfast favors speed over
        // compression. The output format follows from the output file's extension.
        FFmpegSession session = FFmpegKit.executeWithArguments(new String[]{
                "-i", sourcePath, "-crf", "27", "-preset", "veryfast", outputFile.getPath()
        });

        // The callback is global to FFmpegKit, so it is cleared once this session is over.
        FFmpegKitConfig.enableStatisticsCallback(null);

        // Only success keeps the output; cancellation and failure both fall through to deleting it
        // and returning false.
        if (ReturnCode.isSuccess(session.getReturnCode())) {
            return true;
        } else if (ReturnCode.isCancel(session.getReturnCode())) {
            Timber.i("VideoUpload: got canceled");
        } else {
            Timber.i(String.format("VideoUpload: failed with state %s and rc %s.%s", session.getState(), session.getReturnCode(), session.getFailStackTrace()));
        }
        outputFile.delete(); // free space
        return false;
    }
}
