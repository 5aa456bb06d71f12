/*
 * Shows the name of one row of FragmentAudioViewer.pData and starts playing that row's file as
 * soon as the screen is created. One button then toggles between pause and play, and the player is
 * released when the screen is destroyed. The row is taken from that static list by the songIndex
 * extra, so the list must be filled before this screen starts.
 */
package com.selrivik.audio.joiner.AudioPlayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrivik.audio.joiner.AudioViewer.FileInfoModel;
import com.selrivik.audio.joiner.AudioViewer.FragmentAudioViewer;
import com.selrivik.audio.joiner.R;

import java.io.IOException;

/**
 * Plays FragmentAudioViewer.pData.get(songIndex), with one play/pause control.
 */
public class Player extends AppCompatActivity {

    MediaPlayer mediaPlayer;
    Button playPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Without a songIndex extra, the first row is used.
        FileInfoModel song = FragmentAudioViewer.pData.get(getIntent().getIntExtra("songIndex", 0));
        ((TextView) findViewById(R.id.song_name)).setText(song.getFileName());
        playPause = findViewById(R.id.play_pause);

        mediaPlayer = new MediaPlayer();
        // Playback starts here, so the button needs no first tap; if the file cannot be read, the
        // error is only printed.
        try {
            mediaPlayer.setDataSource(song.getFilePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPause.setText("Play");
                } else {
                    mediaPlayer.start();
                    playPause.setText("Pause");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
