// Stand-in for com.arthenica.ffmpegkit.SessionState of FFmpegKit (com.arthenica:ffmpeg-kit), which
// no registry here serves.
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED,
    RUNNING,
    FAILED,
    COMPLETED
}
