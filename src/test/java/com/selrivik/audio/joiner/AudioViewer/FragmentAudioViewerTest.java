/*
 * Tests the joined files screen, reached through MainFileViewer. The Audio Joiner folder is listed
 * newest first with formatted size and duration, an empty folder shows a message, and each row's
 * popup menu shares or deletes its file. Helpers make files with a chosen size, age and metadata
 * duration, wait until the list has an adapter, and click a popup item by finding its window.
 * PlayerTest also uses audio and openList.
 */
package com.selrivik.audio.joiner.AudioViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selrivik.audio.joiner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentAudioViewerTest {

    /** An audio file of the given size, age and duration, as a device would know it. */
    public static File audio(String name, int bytes, long daysOld, String durationMillis) throws IOException {
        // Files go in the Audio Joiner folder under external storage, which is the folder the
        // screen lists.
        File file = new File(Environment.getExternalStorageDirectory(), "Audio Joiner/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are all zero; only the length matters, because the shown size comes from
            // it.
            out.write(new byte[bytes]);
        }
        // daysOld is a long, so the product is computed in long: 2 days set the time 172,800,000
        // ms earlier.
        file.setLastModified(System.currentTimeMillis() - daysOld * 24 * 3600 * 1000);
        // The duration is read through MediaMetadataRetriever, which Robolectric answers from this
        // table rather than from the file.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMillis);
        return file;
    }

    /** Opens the joined files screen and waits until its list is filled. */
    public static RecyclerView openList() throws InterruptedException {
        MainFileViewer activity = Robolectric.buildActivity(MainFileViewer.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.audio_recycler_view);
        // Waits up to 200 tries of 20 ms, about 4 s, for the adapter to be set, running main
        // looper tasks between tries. The final idleFor advances the looper clock 100 ms for
        // posted or delayed work.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Opens a row's menu and clicks the item at the position (0 share, 1 delete). */
    private static void menu(RecyclerView list, int row, int position) {
        list.getChildAt(row).findViewById(R.id.popup_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is added to the window manager as its own window, so the newest window is
        // taken and searched for the menu's ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(list.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView items = findList(windows.get(windows.size() - 1));
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ListView found = null;
        // The search is depth-first and the loop stops at the first ListView found; a view that is
        // neither a ViewGroup nor a ListView gives null.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findList(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void listsTheFolderNewestFirstWithSizeAndDuration() throws Exception {
        audio("older.mp3", 1536, 2, "65000");
        audio("newer.mp3", 100, 0, "3000");

        RecyclerView list = openList();

        assertEquals(2, list.getChildCount());
        assertEquals("newer.mp3", text(list, 0, R.id.audioTitleView));
        // 100 bytes stay in bytes with no decimals, and 1536 bytes give 1536 / 1024 = 1.50 KB.
        assertEquals("100 B", text(list, 0, R.id.audioSizeNew));
        // 3000 ms shows as 00:03 and 65000 ms as 01:05.
        assertEquals("00:03", text(list, 0, R.id.audioDuration));
        assertEquals("older.mp3", text(list, 1, R.id.audioTitleView));
        assertEquals("1.50 KB", text(list, 1, R.id.audioSizeNew));
        assertEquals("01:05", text(list, 1, R.id.audioDuration));
    }

    @Test
    public void emptyFolderShowsTheNoFileMessage() throws Exception {
        RecyclerView list = openList();

        assertEquals(0, list.getChildCount());
        // The message is looked up in the list's parent, so it is expected to sit beside the list
        // in the layout.
        View message = ((View) list.getParent()).findViewById(R.id.no_file_msg);
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        File file = audio("joined.mp3", 10, 0, "1000");
        RecyclerView list = openList();

        menu(list, 0, 0);

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        // The stream is a file: Uri of the file itself, not a content Uri.
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheFileItsRowAndItsMediaStoreRow() throws Exception {
        File older = audio("older.mp3", 10, 2, "1000");
        File newer = audio("newer.mp3", 10, 0, "1000");
        RecyclerView list = openList();
        // With the media authority registered, the audio table query returns the cursor set below:
        // one row whose _ID is 42.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        RoboCursor mediaRow = new RoboCursor();
        mediaRow.setColumnNames(Collections.singletonList(MediaStore.MediaColumns._ID));
        mediaRow.setResults(new Object[][]{{42L}});
        shadowOf(list.getContext().getContentResolver()).setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaRow);

        // Row 0 is the newer file, because the list is newest first, so it is the one deleted.
        menu(list, 0, 1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Delete", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("older.mp3", text(list, 0, R.id.audioTitleView));
        assertEquals("File Deleted!", ShadowToast.getTextOfLatestToast());
        // The media row is found with the deleted file's absolute path as the only selection
        // argument.
        assertArrayEquals(new String[]{newer.getAbsolutePath()}, mediaRow.selectionArgs);
        assertTrue(shadowOf(list.getContext().getContentResolver()).getDeletedUris()
                .contains(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 42)));
    }

    @Test
    public void cancelKeepsTheFileAndItsRow() throws Exception {
        File file = audio("joined.mp3", 10, 0, "1000");
        RecyclerView list = openList();

        menu(list, 0, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(file.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
