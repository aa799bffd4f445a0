// Stand-in for com.arthenica.ffmpegkit.FFmpegKitConfig of FFmpegKit (com.arthenica:ffmpeg-kit),
// which no registry here serves.
package com.arthenica.ffmpegkit;

public class FFmpegKitConfig {

    private static volatile StatisticsCallback statisticsCallback;

    /**
     * Sets the one callback told the progress of every execution; null removes it.
     */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static StatisticsCallback getStatisticsCallback() {
        return statisticsCallback;
    }
}
