/*
 * Holds global static values: the device API level, read once when the class loads, and folder
 * paths under the external storage root for a main directory, a cache and two image caches.
 */
package com.selrivik.audio.joiner.AudioViewer;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class MyConstants {

    public static int currentapiVersion = Build.VERSION.SDK_INT;

    public static String MAIN_DIRECTORY_PATH = Environment.getExternalStorageDirectory() + "/Birthday Song Maker/";

    public static String CACHE_DIR = Environment.getExternalStorageDirectory()+"/Birthday Song Maker/.cache/";

    public static String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory()+"/Birthday Song Maker/.images/";

    public static File FILE_IMAGE_CACHE_DIR = new File(Environment.getExternalStorageDirectory()+"/Birthday/.images");
}
