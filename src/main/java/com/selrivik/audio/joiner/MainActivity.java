/*
 * Start screen with two buttons, one opening MainAudioJoiner and one opening MainFileViewer; each
 * click starts a new activity on top and leaves this one in the back stack.
 */
package com.selrivik.audio.joiner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selrivik.audio.joiner.AudioJoiner.MainAudioJoiner;
import com.selrivik.audio.joiner.AudioViewer.MainFileViewer;

/**
 * Launcher: opens the joiner screen or the list of joined files.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain join_audio and joined_files, or the findViewById calls below
        // return null.
        setContentView(R.layout.activity_main);

        findViewById(R.id.join_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MainAudioJoiner.class));
            }
        });

        findViewById(R.id.joined_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MainFileViewer.class));
            }
        });
    }
}
