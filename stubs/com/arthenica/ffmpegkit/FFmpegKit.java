// Stand-in for com.arthenica.ffmpegkit.FFmpegKit of FFmpegKit (com.arthenica:ffmpeg-kit), which
// no registry here serves. It hands the arguments on to the system's ffmpeg program.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program with the given arguments, blocking until it ends. Its progress goes to
 * the statistics callback of FFmpegKitConfig as the processed time in milliseconds.
 */
public class FFmpegKit {

    private static final String FFMPEG = "ffmpeg";

    private static final List<FFmpegSession> runningSessions = new ArrayList<>();

    public static FFmpegSession executeWithArguments(String[] arguments) {
        FFmpegSession session = new FFmpegSession();

        // No prompts, no banner-style stats on stderr; progress as key=value lines on stdout.
        List<String> command = new ArrayList<>(Arrays.asList(
                FFMPEG, "-nostdin", "-nostats", "-loglevel", "error", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));

        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);

        try {
            synchronized (runningSessions) {
                session.process = builder.start();
                session.state = SessionState.RUNNING;
                runningSessions.add(session);
            }

            readProgress(session);

            int exitCode = session.process.waitFor();
            session.returnCode = new ReturnCode(session.cancelled ? ReturnCode.CANCEL : exitCode);
            session.state = SessionState.COMPLETED;
        } catch (IOException e) {
            if (session.process != null) {
                session.process.destroy();
            }
            session.failStackTrace = stackTraceOf(e);
            session.state = SessionState.FAILED;
        } catch (InterruptedException e) {
            // An interrupted caller stops the run as a cancel does.
            session.process.destroy();
            session.returnCode = new ReturnCode(ReturnCode.CANCEL);
            session.state = SessionState.COMPLETED;
            Thread.currentThread().interrupt();
        } finally {
            synchronized (runningSessions) {
                runningSessions.remove(session);
            }
        }

        return session;
    }

    /**
     * Stops every running execution; each ends with the cancel return code.
     */
    public static void cancel() {
        synchronized (runningSessions) {
            for (FFmpegSession session : runningSessions) {
                session.cancelled = true;
                session.process.destroy();
            }
        }
    }

    /**
     * Reads the progress blocks until ffmpeg closes its output. Each block ends with a
     * "progress=" line, when the latest processed time is reported.
     */
    private static void readProgress(FFmpegSession session) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(session.process.getInputStream(), "UTF-8"));
        long processedMicros = 0;
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Both keys hold microseconds; newer ffmpeg writes both, older only out_time_ms.
                if (line.startsWith("out_time_us=") || line.startsWith("out_time_ms=")) {
                    try {
                        processedMicros = Long.parseLong(line.substring(line.indexOf('=') + 1).trim());
                    } catch (NumberFormatException e) {
                        // "N/A" before the first frame
                    }
                } else if (line.startsWith("progress=")) {
                    StatisticsCallback callback = FFmpegKitConfig.getStatisticsCallback();
                    if (callback != null) {
                        callback.apply(new Statistics((int) (processedMicros / 1000)));
                    }
                }
            }
        } catch (IOException e) {
            // The stream breaks when the process is stopped; a cancel is not a failure.
            if (!session.cancelled) {
                throw e;
            }
        } finally {
            reader.close();
        }
    }

    private static String stackTraceOf(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
