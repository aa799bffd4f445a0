// Stand-in for com.arthenica.ffmpegkit.FFmpegSession of FFmpegKit (com.arthenica:ffmpeg-kit),
// which no registry here serves.
package com.arthenica.ffmpegkit;

/**
 * One FFmpeg execution and its outcome.
 */
public class FFmpegSession {

    volatile SessionState state = SessionState.CREATED;
    volatile ReturnCode returnCode;
    volatile String failStackTrace;
    volatile boolean cancelled = false;
    Process process;

    /**
     * Null until the execution has ended, and when the program could not be run.
     */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public SessionState getState() {
        return state;
    }

    /**
     * The stack trace of the error that kept the program from running, or null.
     */
    public String getFailStackTrace() {
        return failStackTrace;
    }
}
