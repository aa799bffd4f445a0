// Stand-in for com.arthenica.ffmpegkit.StatisticsCallback of FFmpegKit
// (com.arthenica:ffmpeg-kit), which no registry here serves.
package com.arthenica.ffmpegkit;

/**
 * Told the progress of a running FFmpeg execution.
 */
public interface StatisticsCallback {

    void apply(Statistics statistics);
}
