/*
 * Joins two audio files with ffmpeg on the IntentService worker thread and reports progress while
 * it runs. For each intent it loads the ffmpeg binary and waits for the load. It then builds a
 * time-stamped output path, sums both input durations as the progress maximum, runs a concat
 * command and blocks until ffmpeg finishes. Each progress line is parsed to elapsed milliseconds,
 * shown in an ongoing notification and broadcast. A shared-preference flag records whether a join
 * is running. On finish the progress notification is replaced by a completion one.
 */
package com.selrivik.audio.joiner.AudioJoiner;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.selrivik.audio.joiner.AudioViewer.MainFileViewer;
import com.selrivik.audio.joiner.MainActivity;
import com.selrivik.audio.joiner.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

public class MyServices extends IntentService {

    FFmpeg ffmpeg;
    public static final String TAG = "MyServices";
    int maxProgress;
    String file_name;
    public static boolean stop = false;
    /**
     * Preference file and key where the job writes "YES_RUNNING" during progress and "NOT_RUNNING"
     * on finish.
     */
    public static final String mypreference = "MySharedProfrence";
    public static final String Name = "SongProgressOrNot";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    public MyServices() {
        super(MyServices.class.getName());
        // Together with START_REDELIVER_INTENT below, this has the system resend the intent if the
        // process dies before onHandleIntent returns.
        setIntentRedelivery(true);
    }

    String finalOutPutPath;
    String output_file;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The binary has to be loaded before execFFmpegBinary runs, and this call blocks until the
        // load ends.
        loadFFmpegBinary();

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyy hh_mm_ss_SSS a");
        Date date = new Date();
        // The name is Joined_ plus the current time down to milliseconds, plus .mp3, in the app
        // folder on external storage. ffmpeg picks the output format from that extension. mkdirs
        // creates the folder if it is absent.
        finalOutPutPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/Joined_" + dateFormat.format(date) + ".mp3";
        new File(finalOutPutPath).getParentFile().mkdirs();

        // file_name is passed along in the progress broadcasts and in the progress notification's
        // intent.
        file_name = intent.getStringExtra("fileOutput");

        // The progress maximum is the sum of both inputs' durations in milliseconds, on the same
        // scale as the parsed progress values.
        maxProgress = getDuration(intent.getStringExtra("file1Path")) + getDuration(intent.getStringExtra("file2Path"));


        // ffmpeg reads both inputs, and the filter takes the first stream of each ([0:0], [1:0]).
        // It concatenates them as two segments (n=2) with no video (v=0) and one audio stream
        // (a=1) and labels the result [out]. -map writes only that stream to the output path.
        String[] command = new String[]{
                "-i", intent.getStringExtra("file1Path"), "-i", intent.getStringExtra("file2Path"),
                "-filter_complex", "[0:0] [1:0]concat=n=2:v=0:a=1[out]",
                "-map", "[out]",
                finalOutPutPath};

        // This blocks until ffmpeg finishes, which keeps onHandleIntent alive for the whole job.
        execFFmpegBinary(command);

    }

    public void loadFFmpegBinary() {

        try {
            // The library instance is fetched once and reused for later intents.
            if (ffmpeg == null) {
                Log.d(TAG, "loadFFmpegBinary: ");
                ffmpeg = FFmpeg.getInstance(this);
            }
            // Only onFinish releases this latch; onSuccess and onFailure just log.
            final CountDownLatch loaded = new CountDownLatch(1);
            ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    loaded.countDown();
                }

                @Override
                public void onFailure() {
                    Log.e(TAG, "FFmpef Failure to load.");
                }

                @Override
                public void onSuccess() {
                    Log.i(TAG, "FFmpeg currect loaded");
                }
            });
            // The load runs in the background; this worker thread waits for it before execute.
            loaded.await();
        } catch (FFmpegNotSupportedException e) {
            // On an unsupported device the method returns without waiting and shows a dialog.
            Log.e(TAG, e.getMessage());
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();

    }

    /**
     * The latch is released only in onFinish. If execute throws because a command is already
     * running, the exception is caught before the wait and the method returns at once.
     */
    public void execFFmpegBinary(final String[] command) {
        final CountDownLatch finished = new CountDownLatch(1);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Toasty.error(getApplicationContext(), "Error.", Toast.LENGTH_SHORT, true).show();

                    Log.e(TAG, "FAILED with output : " + s);
                }

                @Override
                public void onSuccess(String s) {

                    Log.e(TAG, "SUCCESS with output : " + s);
                }

                @Override
                public void onProgress(String message) {

                    // Every progress line marks the job as running again, even lines without a
                    // timestamp.
                    editor.putString(Name, "YES_RUNNING");
                    editor.commit();

                    // Only lines that contain both "time=" and " bitrate" carry a position; the
                    // text between them is the elapsed output time. For example "time=00:01:30.500
                    // bitrate" gives "00:01:30.500", with index + 5 skipping "time=", and that
                    // parses to 90500 ms.
                    int index = message.indexOf("time=");
                    int index2 = message.indexOf(" bitrate");
                    if (index == -1 || index2 == -1) {
                        return;
                    }
                    String timeText = message.substring(index + 5, index2);

                    if (timeText != "") {


                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss.SSS");
                        // UTC keeps the parsed Date equal to plain elapsed milliseconds, with no
                        // local offset added.
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            int progress = (int) sdf.parse(timeText).getTime();

                            // Progress and max are both in milliseconds, so 90500 of 215000 draws
                            // the bar at about 42 percent.
                            showNotification(maxProgress, progress);

                            // The broadcast carries the file name, the current position and the
                            // maximum for any receiver of this action.
                            Intent i = new Intent("com.hmkcode.android.USER_ACTION");
                            i.putExtra("FileNameForProgressActivity", file_name);
                            i.putExtra("progress", progress);
                            i.putExtra("max", maxProgress);
                            sendBroadcast(i);
                        } catch (ParseException e) {

                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                }

                @Override
                public void onFinish() {

                    // The library calls this after onSuccess or onFailure, so the flag reset, the
                    // toast and the swap of notifications happen either way.
                    editor.putString(Name, "NOT_RUNNING");
                    editor.commit();

                    Toasty.success(getApplicationContext(), "Your audio is ready!", Toast.LENGTH_SHORT, true).show();

                    // The progress notification is cancelled by the same id, 1015, that
                    // showNotification posts under.
                    NotificationManagerCompat.from(getApplicationContext()).cancel(1015);

                    onCompleteNotification();
                    Log.e(TAG, "Finished command : ffmpeg " + command);
                    finished.countDown();

                }
            });
            // The IntentService stops once onHandleIntent returns, so this worker thread waits
            // until ffmpeg has finished.
            finished.await();
        } catch (FFmpegCommandAlreadyRunningException | InterruptedException e) {
            e.printStackTrace();
        }


    }


    /**
     * Reads the file's duration tag, which is a millisecond count in text form. For example two
     * files of "120000" and "95000" make maxProgress 215000.
     */
    private static int getDuration(String fpath) {
        long millis = 0;

        File file_out = new File(fpath);

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(file_out.getAbsolutePath());
        String durationStr = mediaMetadataRetriever.
                extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        millis = Long.parseLong(durationStr);

        return (int) millis;
    }


    /**
     * Reusing id 1015 makes each call update the same notification in place. Ongoing, without
     * auto-cancel, keeps it from being swiped away or cleared on tap while running; tapping opens
     * MainActivity with the file name.
     */
    public void showNotification(int max, int current) {

        editor.putString(Name, "YES_RUNNING");
        editor.commit();

        Intent intent_open = new Intent(this, MainActivity.class);

        intent_open.putExtra("FileNameForProgressActivity", file_name);
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, intent_open, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(false)
                        .setProgress(max, current, false)
                        .setContentText("Your audio is Processing......")
                        .setContentIntent(contentIntent);
        int mNotificationId = 1015;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

    }


    /**
     * A separate id, 1016, means cancelling the progress notification leaves this one in place;
     * tapping it opens MainFileViewer and clears it.
     */
    public void onCompleteNotification() {

        editor.putString(Name, "NOT_RUNNING");
        editor.commit();

        Intent intent_open_on_complete = new Intent(this, MainFileViewer.class);
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, intent_open_on_complete, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("Your audio is ready!")
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

        int mNotificationId = 1016;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super still queues the intent for onHandleIntent; only the returned mode is replaced.
        super.onStartCommand(intent, flags, startId);

        return START_REDELIVER_INTENT;

    }

}
