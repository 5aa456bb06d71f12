/*
 * Holds the device's Android SDK level, read once when this class initializes.
 */
package com.selrivik.audio.joiner.Other;

import android.os.Build;

public class MyConstants {

    public static int currentapiVersion = Build.VERSION.SDK_INT;

}
