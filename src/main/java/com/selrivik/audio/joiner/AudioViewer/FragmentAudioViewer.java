/*
 * Lists the audio files in the app's folder on external storage, newest first, and lets the user
 * play, share or delete each one. onCreateView sets up the views and a progress dialog, then
 * backgroundTasks scans the folder on a worker thread and turns each file into a FileInfoModel.
 * Back on the UI thread it sorts those models by created date and attaches the adapter. Tapping a
 * row stores the adapter's list in the static pData field and starts Player with the row index.
 * Deleting goes through a confirmation dialog, then removes the file from the content provider,
 * the list, MediaStore and the file system.
 */
package com.selrivik.audio.joiner.AudioViewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selrivik.audio.joiner.AudioPlayer.Player;
import com.selrivik.audio.joiner.Other.CommonUtils;
import com.selrivik.audio.joiner.R;
import com.selrivik.audio.joiner.admanage.AppUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentAudioViewer extends Fragment {

    private final String TAG = FragmentAudioViewer.class.getName();
    RecyclerviewFileInfoAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    TextView txt;
    private ProgressDialog pd;
    /**
     * Raw files found by the scan; written on the worker thread, then read on the UI thread only
     * to decide whether the empty message shows.
     */
    List<File> audioList;
    /**
     * One model per scanned file, built on the worker thread, then sorted on the UI thread and
     * handed to the adapter as its live backing list.
     */
    List<FileInfoModel> sRecycleList;

    /**
     * Static, so it outlives this fragment; on a row tap it is set to the adapter's own list
     * object, not a copy, which is the same list delete later shrinks.
     */
    public static List<FileInfoModel> pData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fragment_audio_viewer, container, false);
        // Message shown only when the scan finds no files.
        txt = v.findViewById(R.id.no_file_msg);
        // Shown just before the scan thread starts and cancelled once the adapter is attached.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait...");
        // Must run before backgroundTasks, because the worker thread adds into the lists created
        // there.
        initView(v);
        backgroundTasks();
        return v;
    }

    private void initView(View v) {
        audioList = new ArrayList<>();
        sRecycleList = new ArrayList<>();
        audioList.clear();
        sRecycleList.clear();
        recyclerView = v.findViewById(R.id.audio_recycler_view);
        // Created here but set on the RecyclerView only on the UI thread after the scan.
        linearLayoutManager = new LinearLayoutManager(getActivity());
    }


    //adapter for recyclerview
    public class RecyclerviewFileInfoAdapter extends RecyclerView.Adapter<RecyclerviewFileInfoAdapter.FileInfoViewHolder> {

        /**
         * Used to theme the popup, build dialogs, reach the content resolver and start the share
         * chooser.
         */
        Context c;
        /**
         * The fragment's sRecycleList itself, so delete removes from the fragment's data directly.
         */
        private List<FileInfoModel> list;

        public RecyclerviewFileInfoAdapter(Context c, List<FileInfoModel> list) {
            this.c = c;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        @NonNull
        public FileInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_info_recyclerview_layout, parent, false);
            return new FileInfoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull FileInfoViewHolder holder, final int position) {

            // Captured as final so the click listeners below act on this row's model.
            final FileInfoModel model = list.get(position);
            holder.fileName.setText(model.getFileName());
            holder.filesize.setText(model.getFileSize());
            holder.fileDuration.setText(model.getDuration());

            holder.rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Assigned before Player starts, so the list is in place when that activity is
                    // created.
                    pData = list;
                    Intent i = new Intent(getActivity(), Player.class);
                    // The adapter position as of this bind.
                    i.putExtra("songIndex", position);
                    startActivity(i);

                    AppUtils.viewNowFullScreenAd(getActivity());
                    AppUtils.showFullScreenAd(getActivity());
                }
            });

            holder.img_opt_btn.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View view) {
                    // Wrapping the context with R.style.PopupMenu is what applies the popup's
                    // theme.
                    Context wrapper = new ContextThemeWrapper(c, R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu(wrapper, view);
                    popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem menuItem) {
                            // Share and delete return true as handled; any other item returns
                            // false and is left to default handling.
                            switch (menuItem.getItemId()) {
                                case R.id.menu_share:
                                    File file = new File(model.getFilePath());
                                    Uri uri_share = Uri.fromFile(file);
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    // The audio MIME type with EXTRA_STREAM lets the chooser offer
                                    // apps that accept audio.
                                    share.setType("audio/*");
                                    share.putExtra(Intent.EXTRA_STREAM, uri_share);
                                    c.startActivity(Intent.createChooser(share, "Share this audio"));
                                    return true;
                                case R.id.menu_delete:
                                    // Nothing is removed until the positive button is pressed; the
                                    // negative button only dismisses.
                                    new MaterialDialog.Builder(c)
                                            .title("Confirm Delete")
                                            .content("Are you sure you want to delete this audio?")
                                            .positiveText("Yes,delete it!")
                                            .negativeText("Cancel")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    File f = new File(model.getFilePath());
                                                    // Removal runs in order: the FileProvider URI
                                                    // through the resolver, the row from the list with a
                                                    // full refresh, the MediaStore row found by path,
                                                    // then the file itself last.
                                                    Uri uri = FileProvider.getUriForFile(c, c.getResources().getString(R.string.file_provider_authority), f);
                                                    c.getContentResolver().delete(uri, null, null);
                                                    list.remove(position);
                                                    notifyDataSetChanged();
                                                    refreshStorageAfterDelete(c, f.getAbsolutePath());
                                                    f.delete();
                                                    Toasty.success(c, "File Deleted!", Toast.LENGTH_SHORT, true).show();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();

                                    return true;
                            }

                            return false;
                        }
                    });
                    // MenuPopupHelper is used instead of popup.show() so icons can be forced
                    // visible and the menu aligned to the end; these are restricted support
                    // classes, hence the lint suppression.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(wrapper, (MenuBuilder) popup.getMenu(), view);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.setGravity(Gravity.END);
                    menuHelper.show();


                }
            });

        }

        /**
         * Finds the MediaStore row whose DATA column equals the path, announces it to the scanner,
         * then removes that row. If no row matches, nothing is sent or deleted.
         */
        private void refreshStorageAfterDelete(Context context, String path) {
            String[] projection = {MediaStore.Audio.Media._ID};
            String selection = MediaStore.Audio.Media.DATA + " = ?";
            String[] selectionArgs = new String[]{path};
            Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = c.getContentResolver();
            Cursor cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            // Only the first matching row is used; if several rows share the path, the rest are
            // left.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(deleteUri);
                context.sendBroadcast(intent);
                contentResolver.delete(deleteUri, null, null);

            }
            cursor.close();
        }

        /**
         * Row views are looked up once per inflated row and reused on every bind.
         */
        public class FileInfoViewHolder extends RecyclerView.ViewHolder {

            TextView fileName, filesize, fileDuration;
            RelativeLayout rel;
            ImageButton img_opt_btn;

            private FileInfoViewHolder(View itemView) {
                super(itemView);

                this.fileName = itemView.findViewById(R.id.audioTitleView);
                this.filesize = itemView.findViewById(R.id.audioSizeNew);
                this.fileDuration = itemView.findViewById(R.id.audioDuration);
                this.img_opt_btn = itemView.findViewById(R.id.popup_menu);
                this.rel = itemView.findViewById(R.id.audio_main_layout);
            }
        }
    }

    public void backgroundTasks() {
        // Folder named by APP_FOLDER_NAME directly under the external storage root, with a
        // trailing slash.
        final String outputPath = Environment.getExternalStorageDirectory() + "/"
                + getResources().getString(R.string.APP_FOLDER_NAME) + "/";

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // audioList is passed in for CommonUtils.listFilesAudio to fill from outputPath.
                CommonUtils.listFilesAudio(outputPath, audioList);

                // Reversing first matters because the later sort is stable: files whose created
                // dates compare equal keep this reversed order.
                Collections.reverse(audioList);

                for (int i = 0; i < audioList.size(); i++) {
                    // Every model gets the type "AUDIO" plus name, path and size, duration and
                    // created-date strings all read from the absolute path; getActivity is called
                    // here on the worker thread.
                    FileInfoModel fm = new FileInfoModel("AUDIO", audioList.get(i).getName(),
                            audioList.get(i).getAbsolutePath(),
                            CommonUtils.getFileSize(audioList.get(i).getAbsolutePath()),
                            CommonUtils.getVideoDurationFileInfo(getActivity(), audioList.get(i).getAbsolutePath()),
                            CommonUtils.getFileCreatedDate(audioList.get(i).getAbsolutePath()));

                    sRecycleList.add(fm);
                }

                // The lists are filled on the worker thread, but views may only be touched on the
                // UI thread. If the screen has closed meanwhile, getActivity() is null and there is
                // nothing left to show.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero scanned files shows the message; any file hides it.
                        if (audioList.size() == 0) {
                            txt.setVisibility(View.VISIBLE);
                        } else {
                            txt.setVisibility(View.INVISIBLE);
                        }
                        recyclerView.setLayoutManager(linearLayoutManager);

                        // The comparator parses the second model's date and compares it with the
                        // first's, which gives newest first.
                        Collections.sort(sRecycleList, new Comparator<FileInfoModel>() {
                            // The pattern has minute precision and a 12-hour clock with an AM/PM
                            // marker, so two files created in the same minute compare as equal.
                            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

                            @Override
                            public int compare(FileInfoModel fileInfoModel, FileInfoModel fileInfoModel2) {
                                try {
                                    return f.parse(fileInfoModel2.getFileCreatedDate()).compareTo(f.parse(fileInfoModel.getFileCreatedDate()));
                                } catch (ParseException e) {
                                    // A date string this pattern cannot parse throws out of the
                                    // sort, so the adapter is never attached and the dialog is not
                                    // cancelled.
                                    throw new IllegalArgumentException(e);
                                } catch (NullPointerException e) {
                                    throw new NullPointerException();
                                }

                            }
                        });

                        // A new adapter is built over the sorted list each time the scan finishes.
                        adapter = new RecyclerviewFileInfoAdapter(getActivity(), sRecycleList);

                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        pd.cancel();
                    }
                });

            }
        });
        // Shown before the thread starts so it covers the whole scan.
        pd.show();
        thread.start();
    }
}
