/*
 * Checks the path from the joined files list into Player. Tapping the second row starts Player
 * with songIndex 1, and Player plays that row's file, pauses on a tap and is released on destroy.
 * Rows are ordered newest first, so the 2-day-old file is row 1.
 */
package com.selrivik.audio.joiner.AudioPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selrivik.audio.joiner.AudioViewer.FragmentAudioViewerTest;
import com.selrivik.audio.joiner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void tappingTheSecondRowPlaysThatFileAndPauses() throws Exception {
        FragmentAudioViewerTest.audio("newer.mp3", 10, 0, "2000");
        File older = FragmentAudioViewerTest.audio("older.mp3", 10, 2, "3000");
        // Registers 3000 ms media info for the played file's data source, which ShadowMediaPlayer
        // looks up when the source is set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(older.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        RecyclerView list = FragmentAudioViewerTest.openList();

        list.getChildAt(1).findViewById(R.id.audio_main_layout).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Player.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("songIndex", -1));

        // Player is built after the list is open, because it reads its row from the static list
        // the fragment filled.
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, started).setup();
        Player player = controller.get();
        assertEquals("older.mp3", ((TextView) player.findViewById(R.id.song_name)).getText().toString());
        ShadowMediaPlayer media = shadowOf(player.mediaPlayer);
        assertEquals(DataSource.toDataSource(older.getAbsolutePath()), media.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());

        player.findViewById(R.id.play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());

        controller.destroy();
        // release() in onDestroy puts the shadow player in END.
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
    }
}
