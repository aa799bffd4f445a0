// Stand-in for com.arthenica.ffmpegkit.ReturnCode of FFmpegKit (com.arthenica:ffmpeg-kit), which
// no registry here serves.
package com.arthenica.ffmpegkit;

/**
 * The exit code of an FFmpeg execution: 0 is success, 255 a cancelled run.
 */
public class ReturnCode {

    static final int SUCCESS = 0;
    static final int CANCEL = 255;

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == CANCEL;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
