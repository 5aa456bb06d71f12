/*
 * Stand-in for the ffmpeg library (com.github.hiteshsondhi88.libffmpeg), whose work is an Android
 * ffmpeg binary that cannot run here: it hands the same commands to the system's ffmpeg.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.AsyncTask;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;
    private AsyncTask<Void, String, Integer> running;

    /**
     * The context is not used in this stub; the library keeps it to find its binary.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Reports onSuccess when ffmpeg can be run, else onFailure.
     */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Runs on the calling thread and never throws, unlike the library, which throws
        // FFmpegNotSupportedException on an unsupported CPU and loads its binary in a background
        // task.
        handler.onStart();
        try {
            Process process = new ProcessBuilder(BINARY, "-version").redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (process.waitFor() == 0) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
        } catch (IOException | InterruptedException e) {
            handler.onFailure();
        }
        handler.onFinish();
    }

    /**
     * Runs ffmpeg with the arguments in the background; each line it prints on stderr goes to
     * onProgress, then onSuccess or onFailure by its exit code with all it printed, then onFinish.
     */
    public void execute(final String[] command, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running != null && running.getStatus() != AsyncTask.Status.FINISHED) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = new AsyncTask<Void, String, Integer>() {
            final StringBuilder output = new StringBuilder();

            @Override
            protected void onPreExecute() {
                handler.onStart();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                List<String> arguments = new ArrayList<>();
                arguments.add(BINARY);
                arguments.addAll(Arrays.asList(command));
                try {
                    Process process = new ProcessBuilder(arguments).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        publishProgress(line);
                    }
                    return process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    return -1;
                }
            }

            @Override
            protected void onProgressUpdate(String... lines) {
                handler.onProgress(lines[0]);
            }

            @Override
            protected void onPostExecute(Integer exitCode) {
                if (exitCode == 0) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
