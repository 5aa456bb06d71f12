/*
 * Runs MyServices on real audio. Tone files are made and measured with the host's ffmpeg and
 * ffprobe, which must be on the path, and the FFmpeg class the service calls runs the same
 * program. The durations the service reads come from ShadowMediaMetadataRetriever, set to 1000 and
 * 2000 ms for each pair, so progress is expected to reach 3000. Results are checked in the Audio
 * Joiner folder, broadcasts, notifications, shared preferences and toasts.
 */
package com.selrivik.audio.joiner.AudioJoiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.selrivik.audio.joiner.AudioViewer.MainFileViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MyServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Audio Joiner");

    private static String run(String... command) throws IOException, InterruptedException {
        // stderr is merged into stdout, so the assertion message on a non-zero exit shows
        // everything the tool printed.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output.trim();
    }

    private static File tone(String name, int seconds) throws IOException, InterruptedException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // lavfi's sine source makes a 440 Hz tone of the given seconds; ffmpeg picks the format
        // from the name's extension, and -y overwrites a file left by an earlier call.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    private static double seconds(File file) throws IOException, InterruptedException {
        // Prints only the container's duration value in seconds, with no key or section names.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()));
    }

    /**
     * Starts the service as MainAudioJoiner does, once for each pair of files, all at once, and
     * waits until the service stops itself after the last request.
     */
    private void join(File... files) throws InterruptedException {
        ServiceController<MyServices> service = Robolectric.buildService(MyServices.class).create();
        for (int i = 0; i < files.length; i += 2) {
            // The first file of each pair reports 1000 ms and the second 2000 ms, whatever the
            // real tone lengths are.
            ShadowMediaMetadataRetriever.addMetadata(files[i].getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            ShadowMediaMetadataRetriever.addMetadata(files[i + 1].getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            // Start ids 1, 2 and so on follow the pair order, so the last pair's id equals the
            // number of pairs.
            service.withIntent(new Intent(app, MyServices.class)
                    .putExtra("file1Path", files[i].getAbsolutePath())
                    .putExtra("file2Path", files[i + 1].getAbsolutePath())).startCommand(0, i / 2 + 1);
        }
        // Polls up to 600 times at 50 ms, about 30 s, until the recorded stopSelf id reaches the
        // number of pairs. Idling the main looper runs the AsyncTask callbacks that report
        // ffmpeg's result.
        for (int i = 0; i < 600 && shadowOf(service.get()).getStopSelfId() < files.length / 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void joinsTwoFilesIntoOneMp3InTheAppFolder() throws Exception {
        join(tone("first.wav", 1), tone("second.mp3", 2));

        File[] joined = folder.listFiles();
        assertEquals(1, joined.length);
        assertTrue(joined[0].getName().matches("Joined_.*\\.mp3"));
        assertEquals(3.0, seconds(joined[0]), 0.15);

        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b ->
                b.getAction().equals("com.hmkcode.android.USER_ACTION") && b.getIntExtra("max", 0) == 3000));
        // Notification 1015 must be gone when the join is done, while 1016 is left and opens the
        // joined files screen.
        assertNull(shadowOf(notifications).getNotification(1015));
        Notification done = shadowOf(notifications).getNotification(1016);
        assertEquals(MainFileViewer.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("NOT_RUNNING", app.getSharedPreferences(MyServices.mypreference, Context.MODE_PRIVATE).getString(MyServices.Name, null));
        assertEquals("Your audio is ready!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondJoinStartedWhileTheFirstRunsFollowsIt() throws Exception {
        File first = tone("first.wav", 1);
        File second = tone("second.mp3", 2);
        // Both pairs are started before either finishes, and each must still produce its own 3 s
        // output.
        join(first, second, first, second);

        File[] joined = folder.listFiles();
        assertEquals(2, joined.length);
        assertEquals(3.0, seconds(joined[0]), 0.15);
        assertEquals(3.0, seconds(joined[1]), 0.15);
    }

    @Test
    public void inputThatIsNotAudioShowsTheErrorToast() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not audio");
        }
        join(text, tone("second.mp3", 1));

        assertTrue(ShadowToast.showedToast("Error."));
        // listFiles must not return null here, so the folder is expected to exist even when the
        // join fails.
        assertEquals(0, folder.listFiles().length);
    }
}
