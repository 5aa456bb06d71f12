/*
 * Stand-in for the app's ad service, which is not part of this project: it shows no ad.
 */
package com.selrivik.audio.joiner.admanage;

import android.content.Context;

public class AppUtils {

    public static void viewNowFullScreenAd(Context context) {
    }

    public static void showFullScreenAd(Context context) {
    }
}
