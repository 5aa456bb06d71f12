/*
 * Stand-in for the ffmpeg library's handler of the same name: how FFmpeg.loadBinary reports.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {

    void onStart();

    void onFinish();

    void onFailure();

    void onSuccess();
}
