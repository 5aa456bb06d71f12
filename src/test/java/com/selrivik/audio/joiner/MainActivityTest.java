/*
 * Checks that the app's launch intent opens MainActivity, and that its two buttons then start
 * MainAudioJoiner and MainFileViewer in click order.
 */
package com.selrivik.audio.joiner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selrivik.audio.joiner.AudioJoiner.MainAudioJoiner;
import com.selrivik.audio.joiner.AudioViewer.MainFileViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensJoinerAndJoinedFiles() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so this fails if another activity holds
        // the launcher filter.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        activity.findViewById(R.id.join_audio).performClick();
        // getNextStartedActivity takes the intent off the queue, so the second check sees only the
        // second click.
        assertEquals(MainAudioJoiner.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.joined_files).performClick();
        assertEquals(MainFileViewer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
