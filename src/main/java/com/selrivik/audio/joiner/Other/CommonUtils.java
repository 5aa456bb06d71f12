/*
 * Turns a Uri from the audio picker into a file-system path, lists the audio files of a folder,
 * and formats a file's size, duration and modified date as the strings the joined files list
 * shows. Path lookups that need the media database all go through one private query of the DATA
 * column. Every method is static and no state is kept.
 */
package com.selrivik.audio.joiner.Other;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Paths of picked audio, and the facts the joined files list shows.
 */
public class CommonUtils {

    /**
     * Each entry is matched against the end of the lower-cased name; none is a suffix of another,
     * so a file is added at most once.
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".m4a", ".aac", ".ogg", ".flac", ".amr"};

    /**
     * A file: Uri gives its own path; a content: Uri gives its row's DATA column.
     */
    public static String getPathForLowerVersion(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // getDataColumn reads the first row, so the Uri is expected to point at one row.
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Also resolves the document Uris of external storage ("primary:relative/path") and of media
     * ("audio:id"); any other Uri goes as below API 19.
     */
    public static String getPathForHigherVersion(Context context, Uri uri) {
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Only the part after the colon is used: the document id "primary:Music/first.wav"
            // gives the external storage directory plus "/Music/first.wav".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            return Environment.getExternalStorageDirectory() + "/" + split[1];
        }
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The id "audio:42" gives a lookup of the row with _ID 42 in the external audio table.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            return getDataColumn(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media._ID + "=?", new String[]{split[1]});
        }
        return getPathForLowerVersion(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws because the column is
            // missing.
            cursor.close();
        }
    }

    /**
     * Adds the audio files of the folder to the list; a missing folder adds none.
     */
    public static void listFilesAudio(String directory, List<File> list) {
        File[] files = new File(directory).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            for (String extension : AUDIO_EXTENSIONS) {
                if (name.endsWith(extension) && file.isFile()) {
                    list.add(file);
                }
            }
        }
    }

    public static String getFileSize(String path) {
        double size = new File(path).length();
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB: 1536 bytes give 1.50
        // KB, 100 bytes give "100 B", and sizes past GB stay in GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes are whole numbers, so they print without decimals.
        return String.format(Locale.US, unit == 0 ? "%.0f %s" : "%.2f %s", size, units[unit]);
    }

    /**
     * Duration as minutes:seconds, from the file's metadata.
     */
    public static String getVideoDurationFileInfo(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        // The metadata is in milliseconds and is cut to whole seconds: 65000 gives "01:05", and
        // 3725000 gives "62:05", because minutes are not wrapped into hours.
        long seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Last-modified time in the pattern FragmentAudioViewer's sort parses.
     */
    public static String getFileCreatedDate(String path) {
        // The pattern hh with a is the 12-hour clock with an AM/PM marker, and the default locale
        // sets that marker's text.
        return new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(new File(path).lastModified()));
    }
}
