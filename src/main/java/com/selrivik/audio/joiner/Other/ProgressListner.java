/*
 * Callback reporting progress as current against max, then a boxed completion flag.
 */
package com.selrivik.audio.joiner.Other;

public interface ProgressListner {

    void onProgressChanged(long current, long max);

    void onCompleteMessage(Boolean isComplete);

}
