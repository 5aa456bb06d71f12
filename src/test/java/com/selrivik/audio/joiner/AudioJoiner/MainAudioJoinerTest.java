/*
 * Drives the joiner screen through Robolectric. The add button opens an ACTION_GET_CONTENT picker
 * for audio, and each answered Uri fills the next of two cards, with request codes 111 then 112. A
 * third add is refused with a dialog, and the join button starts MyServices with the two resolved
 * paths in pick order and finishes the screen. Closing the first card moves the second file up,
 * and a single file refuses the join. The picked Uris cover a file Uri, a media document, a plain
 * content Uri and an external storage document, so each path branch of CommonUtils is reached.
 */
package com.selrivik.audio.joiner.AudioJoiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selrivik.audio.joiner.Other.CommonUtils;
import com.selrivik.audio.joiner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainAudioJoinerTest {

    /**
     * Only its path is used; the file is never created on disk.
     */
    private final File first = new File(Environment.getExternalStorageDirectory(), "Music/first.wav");
    /**
     * setup() takes the activity through create, start and resume, so its views are ready to
     * click.
     */
    private final MainAudioJoiner activity = Robolectric.buildActivity(MainAudioJoiner.class).setup().get();

    /** Clicks add and answers the picker with the Uri; returns the request code asked for. */
    private int pick(Uri uri) {
        activity.findViewById(R.id.fab2).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("audio/*", request.intent.getType());
        // Delivers the answer to the activity as if the picker had returned RESULT_OK with this
        // Uri.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return request.requestCode;
    }

    private String latestDialogContent() {
        // Runs pending main looper tasks before the newest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void twoPicksStartTheJoinInTheOrderChosen() {
        assertEquals(111, pick(Uri.fromFile(first)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view1).getVisibility());
        assertEquals("first.wav", text(R.id.card1_text));

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "second.mp3");
        Uri row = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The path the resolver stored for the new row is read back, so the expected name is not
        // fixed in the test.
        Cursor cursor = activity.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        cursor.moveToFirst();
        File second = new File(cursor.getString(0));
        // A media document with id "audio:<row id>", resolved by looking up that _ID in the audio
        // table.
        assertEquals(112, pick(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "audio:" + row.getLastPathSegment())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view2).getVisibility());
        assertEquals(second.getName(), text(R.id.card2_text));

        activity.findViewById(R.id.fab2).performClick();
        assertEquals("Sorry,Maximum 2 files are allowed.", latestDialogContent());
        // No picker is started for a refused third file.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.findViewById(R.id.fab).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(MyServices.class.getName(), service.getComponent().getClassName());
        assertEquals(first.getAbsolutePath(), service.getStringExtra("file1Path"));
        assertEquals(second.getAbsolutePath(), service.getStringExtra("file2Path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingTheFirstCardLeavesOneFileAndNoJoin() {
        pick(Uri.fromFile(first));
        // No branch matches this authority, so the path comes from the DATA column of the cursor
        // set for this Uri.
        Uri content = Uri.parse("content://com.example.files/audio/2");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/Download/second.mp3"}});
        shadowOf(activity.getContentResolver()).setCursor(content, cursor);
        pick(content);

        activity.findViewById(R.id.card1_close).performClick();
        assertEquals("second.mp3", text(R.id.card1_text));
        // The second card is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.card_view2).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        assertEquals("Add at least 2 files", latestDialogContent());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void externalStorageDocumentGivesItsPathUnderExternalStorage() {
        Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Music/first.wav");
        assertEquals(first.getAbsolutePath(), CommonUtils.getPathForHigherVersion(activity, document));
    }
}
