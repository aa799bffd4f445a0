package net.mileren.chaino.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.p;

import java.io.File;

import net.mileren.chaino.ChainoApp;

/**
 * Compresses a video into "<name>_compressed" in the cache and reuses it while its size matches
 * the stored one.
 */
public abstract class VideoCompressTask extends AsyncTask<Uri, Integer, File> {

    File outputFile;
    private String sourcePath;
    private int durationMs;

    @Override
    protected File doInBackground(Uri... params) {

        if (params.length == 0 || params[0] == null) {
            return null;
        }

        sourcePath = ImageFileUtils.resolveFilePath(params[0]);
        outputFile = ImageFileUtils.buildCacheFile(params[0], "_compressed");

        if (ImageFileUtils.isCacheFileValid(outputFile)) {
            // reuse the previously compressed file
            return outputFile;
        } else {
            // delete it in case it's invalid
            outputFile.delete();
        }

        // Only used to get the duration for the progress; this player is never released here.
        MediaPlayer mp = MediaPlayer.create(ChainoApp.b, Uri.parse(sourcePath));
        durationMs = mp.getDuration();

        if (!compressVideo()) {
            return null;
        }

        h.a.a_2.b("VideoUpload: caching file, name: %s, size: %s", outputFile.getName(), outputFile.length());
        // remember the size so the compressed file can be reused
        ImageFileUtils.storeFileSize(outputFile);
        return outputFile;
    }

    private boolean compressVideo() {

        // Callback set for the whole library and cleared after the blocking run, so two tasks
        // running at once would overwrite each other's callback.
        FFmpegKitConfig.a(new p() {
            @Override
            public void a(com.arthenica.ffmpegkit.o log) {

                if (isCancelled()) {
                    com.arthenica.ffmpegkit.d_2.a();
                    outputFile.delete(); // free space
                }

                int remainingTimeMs = log.a();
                if (remainingTimeMs > 0) {
                    // durationMs of 0 throws ArithmeticException; the int product overflows only
                    // above about 21 million ms.
                    int progress = (remainingTimeMs * 100) / durationMs;
                    h.a.a_2.b("VideoUpload: onProgress: calculated Progress: %d", progress);
                    publishProgress(progress);
                }
            }
        });

        com.arthenica.ffmpegkit.b_2 session = com.arthenica.ffmpegkit.d_2.b(new String[]{
                "-i", sourcePath, "-crf", "27", "-preset", "veryfast", outputFile.getPath()
        });

        // Clears the global callback so later runs do not report into this finished task.
        FFmpegKitConfig.a((p) null);

        if (com.arthenica.ffmpegkit.l.b(session.h())) {
            return true;
        } else if (com.arthenica.ffmpegkit.l.a(session.h())) {
            h.a.a_2.b("VideoUpload: got canceled");
        } else {
            h.a.a_2.b(String.format("VideoUpload: failed with state %s and rc %s.%s", session.i(), session.h(), session.f()));
        }
        // Any outcome other than success deletes the partial output.
        outputFile.delete(); // free space
        return false;
    }
}
