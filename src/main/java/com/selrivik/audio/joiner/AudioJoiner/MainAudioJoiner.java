/*
 * Lets the user pick up to two audio files with the system content picker, shows each in a card,
 * and hands their absolute paths to MyServices to be joined. The shared list files drives
 * everything: index 0 is shown in card1 and index 1 in card2. The pick button chooses a request
 * code from the list size. onActivityResult turns the returned URI into a File and fills the
 * matching slot. The close buttons shrink the list, and the merge button needs two entries before
 * it starts the service and closes the screen.
 */
package com.selrivik.audio.joiner.AudioJoiner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selrivik.audio.joiner.Other.CommonUtils;
import com.selrivik.audio.joiner.Other.MyConstants;
import com.selrivik.audio.joiner.R;
import com.selrivik.audio.joiner.admanage.AppUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainAudioJoiner extends AppCompatActivity {

    /**
     * Request code for a directory-chooser result; onActivityResult stores the returned folder
     * path under it.
     */
    public static final int REQUEST_CODE_DIR_CHOOSER = 121;
    public static final String TAG = "MainAudioJoiner.java";
    Context c = this;

    CardView card1, card2;
    ImageButton closeCard1, closeCard2;
    TextView title_card1, title_card2, dialog_directory, msg;
    /**
     * The chosen inputs in join order. Index 0 feeds card1 and file1Path, and index 1 feeds card2
     * and file2Path; the pick button refuses a third entry.
     */
    List<File> files;
    String folderLocation;
    FloatingActionButton merge_audio;
    FloatingActionButton fab_choose_file;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_audio_joiner);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        files = new ArrayList<>();


        fab_choose_file = findViewById(R.id.fab2);
        merge_audio = findViewById(R.id.fab);

        card1 = findViewById(R.id.card_view1);
        card2 = findViewById(R.id.card_view2);

        title_card1 = findViewById(R.id.card1_text);
        title_card2 = findViewById(R.id.card2_text);

        closeCard1 = findViewById(R.id.card1_close);
        closeCard2 = findViewById(R.id.card2_close);
        msg = findViewById(R.id.id_msg);


        closeCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // With two files, closing the first keeps the second: [A, B] becomes [B], card2
                // hides and card1 now shows B's name. With one file the list just empties and
                // card1 hides.
                if (hasIndex(1)) {
                    File temp_file_name = files.get(1);
                    files.clear();
                    card2.setVisibility(View.INVISIBLE);
                    files.add(0, temp_file_name);
                    card1.setVisibility(View.VISIBLE);
                    title_card1.setText(files.get(0).getName());
                } else {
                    files.remove(0);
                    card1.setVisibility(View.INVISIBLE);
                }
            }
        });

        closeCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing index 1 leaves the first file and card1 as they are.
                files.remove(1);

                card2.setVisibility(View.INVISIBLE);
            }
        });



        fab_choose_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list size picks the request. With 0 files the pick uses 111, which replaces
                // the list; with 1 file it uses 112, which appends the second file. The hint text
                // shows only while nothing has been picked.
                if(files.size()==1) {
                    msg.setVisibility(View.GONE);
                    pickAudio2();
                }
                else if(files.size()==0){
                    msg.setVisibility(View.VISIBLE);
                    pickAudio();
                }
                else if(files.size()==2){
                    msg.setVisibility(View.GONE);
                    new MaterialDialog.Builder(c)
                            .title("Sorry")
                            .content("Sorry,Maximum 2 files are allowed.")
                            .positiveText("Yes")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

        merge_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both indices are read below, so fewer than two entries stops here with a dialog.
                if (files.size() < 2) {
                    new MaterialDialog.Builder(c)
                            .title("Error")
                            .content("Add at least 2 files")
                            .cancelable(false)
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();

                } else {

                    // These extra keys must match the ones MyServices reads. The service does the
                    // join in the background, so this screen closes at once and progress is shown
                    // as a notification.
                    Intent i = new Intent(getApplicationContext(),MyServices.class);

                    i.putExtra("file1Path",files.get(0).getAbsolutePath());
                    i.putExtra("file2Path",files.get(1).getAbsolutePath());

                    startService(i);

                    Toasty.info(c,"Your audio in progress. Please check notification.",Toast.LENGTH_LONG,true).show();

                    finish();

                }

            }
        });
    }


    /**
     * True when position i is filled; hasIndex(1) means two files are chosen.
     */
    public boolean hasIndex(int i) {
        return i < files.size();
    }

    /**
     * Request code 111 marks the first pick, and onActivityResult matches on it.
     */
    public void pickAudio() {
        Intent intent_upload = new Intent();
        intent_upload.setType("audio/*");
        intent_upload.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent_upload, 111);
    }

    /**
     * Same picker as pickAudio, but tagged 112 so the result becomes the second file.
     */
    public void pickAudio2() {
        Intent intent_upload = new Intent();
        intent_upload.setType("audio/*");
        intent_upload.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent_upload, 112);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String path;
        Uri uri;

        // A request-code-99 result shows a notice that can't be cancelled; pressing OK closes the
        // activity and calls the ad helpers. This branch doesn't return, so the switch below still
        // runs and reaches its default case for 99.
        if(resultCode == RESULT_OK && requestCode == 99){

        new MaterialDialog.Builder(c)
                .title("Join Audio")
                .content("When task is completed, we will automatically notify you.")
                .cancelable(false)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        Toasty.success(c,"Your audio is in Progress!",Toast.LENGTH_SHORT,true).show();

                        finish();

                        AppUtils.viewNowFullScreenAd(getApplicationContext());
                        AppUtils.showFullScreenAd(getApplicationContext());

                    }
                }).show();

    }

        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 111:
                    // Clearing first makes a fresh first pick replace any earlier list rather than
                    // add to it.
                    files.clear();
                    uri = data.getData();

                    // The content URI is turned into a file path by one of two CommonUtils
                    // helpers, chosen by whether the running API level is below 19.
                    if (MyConstants.currentapiVersion < 19) {
                        path = CommonUtils.getPathForLowerVersion(this, uri);
                    } else {
                        path = CommonUtils.getPathForHigherVersion(this, uri);
                    }
                    File f1 = new File(path);
                    files.add(0, f1);
                    card1.setVisibility(View.VISIBLE);

                    title_card1.setText(f1.getName());

                    break;


                case 112:
                    uri = data.getData();
                    if (MyConstants.currentapiVersion < 19) {
                        path = CommonUtils.getPathForLowerVersion(this, uri);
                    } else {
                        path = CommonUtils.getPathForHigherVersion(this, uri);
                    }

                    Toast.makeText(c, "Path :- " + path, Toast.LENGTH_SHORT).show();
                    File f2 = new File(path);
                    // Inserting at index 1 needs an entry at 0 already; the pick button sends 112
                    // only when exactly one file is present.
                    files.add(1, f2);
                    title_card2.setText(f2.getName());
                    card2.setVisibility(View.VISIBLE);
                    break;

                case REQUEST_CODE_DIR_CHOOSER:
                    // Get the folder path
                    folderLocation = data.getExtras().getString("data");
                    break;
                default:
                    break;
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar Up button is handled, and it acts as Back. The method returns true
        // for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
