/*
 * Stand-in for the ffmpeg library's handler of the same name: how FFmpeg.execute reports, on the
 * main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

/**
 * An interface here; in the library it is a class whose five methods are empty, so handlers there
 * override only some.
 */
public interface ExecuteBinaryResponseHandler {

    void onStart();

    void onProgress(String message);

    void onSuccess(String output);

    void onFailure(String output);

    void onFinish();
}
