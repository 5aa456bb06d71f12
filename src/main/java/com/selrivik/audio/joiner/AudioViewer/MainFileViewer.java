/*
 * Puts FragmentAudioViewer in as the whole content of this screen.
 */
package com.selrivik.audio.joiner.AudioViewer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts FragmentAudioViewer, the list of joined files.
 */
public class MainFileViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment itself and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FragmentAudioViewer())
                    .commit();
        }
    }
}
