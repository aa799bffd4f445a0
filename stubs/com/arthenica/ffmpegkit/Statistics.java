// Stand-in for com.arthenica.ffmpegkit.Statistics of FFmpegKit (com.arthenica:ffmpeg-kit), which
// no registry here serves.
package com.arthenica.ffmpegkit;

/**
 * One progress report of a running FFmpeg execution.
 */
public class Statistics {

    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /**
     * Milliseconds of the output processed so far.
     */
    public int getTime() {
        return time;
    }
}
