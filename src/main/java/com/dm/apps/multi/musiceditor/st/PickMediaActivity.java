/*
 * Shared base of the pickers (PickAudioActivity, PickMultiAudioActivity, PickVideoActivity). Lists
 * the device's files of one kind from MediaStore, newest first (all, or one folder chosen from the
 * folder popup when "isNeedFolderList" is set). Optionally offers the system sound recorder and
 * reloads the list after a recording. Subclasses give the adapter (with what a tap does) and the
 * Kind of file listed (AUDIO or VIDEO).
 */
package com.dm.apps.multi.musiceditor.st;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.BaseAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.FolderListAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.Directory;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.VideoFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.DividerListItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The order of calls matters. A subclass hands its Kind to the constructor, and onCreate calls
 * createAdapter before loadFiles. So createAdapter must not rely on files already being loaded,
 * and the subclass fields it uses must be set when the object is built.
 */
abstract class PickMediaActivity<T extends Parcelable> extends AppCompatActivity implements FolderListAdapter.FolderListListener {
    /**
     * onActivityResult reloads only for this request code with RESULT_OK, so a cancelled recording
     * leaves the list untouched.
     */
    static final int REQUEST_RECORD = 101;

    /**
     * What a picker lists: a MediaStore table, how its row becomes a file, and a file's path.
     */
    abstract static class Kind<F> {
        /**
         * The MediaStore table that queryFiles reads.
         */
        final Uri uri;

        Kind(Uri uri) {
            this.uri = uri;
        }

        abstract F newFile(String path, String title, long size, long duration);

        abstract String getPath(F file);
    }

    /**
     * Shared static instance, passed to the constructor by PickAudioActivity and
     * PickMultiAudioActivity.
     */
    static final Kind<AudioFile> AUDIO = new Kind<AudioFile>(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
        @Override
        AudioFile newFile(String path, String title, long size, long duration) {
            return new AudioFile(path, title, size, duration);
        }

        @Override
        String getPath(AudioFile file) {
            return file.getPath();
        }
    };

    /**
     * Passed to the constructor by PickVideoActivity, so queryFiles reads the video table.
     */
    static final Kind<VideoFile> VIDEO = new Kind<VideoFile>(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
        @Override
        VideoFile newFile(String path, String title, long size, long duration) {
            return new VideoFile(path, title, size, duration);
        }

        @Override
        String getPath(VideoFile file) {
            return file.getPath();
        }
    };

    /**
     * Set once at construction. T is only known to be Parcelable, so queryFiles, loadFiles and the
     * folder filter reach a file's path only through this.
     */
    final Kind<T> kind;

    RecyclerView rv_pick;
    TextView txt_folder;
    View lay_pick_header;

    BaseAdapter<T, ?> mAdapter;
    /**
     * The full result of the last query. The folder filter always picks from this list, not from
     * what the adapter shows, so switching folders needs no new query.
     */
    ArrayList<T> allFiles = new ArrayList<>();

    /**
     * mFolderAdapter and mPopupWindow stay null unless isNeedFolderList is set. loadFiles and
     * onDestroy check for null, and the txt_folder listener that uses the popup is only installed
     * when the popup exists.
     */
    FolderListAdapter mFolderAdapter;
    PopupWindow mPopupWindow;

    PickMediaActivity(Kind<T> kind) {
        this.kind = kind;
    }

    /**
     * The list's adapter, with its select listener set.
     */
    abstract BaseAdapter<T, ?> createAdapter(int maxNumber);

    boolean isNeedRecorder() {
        return getIntent().getBooleanExtra("IsNeedRecorder", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_media);

        // Defaults to 1 when the caller passes no MaxNumber. It is only handed on to the subclass
        // adapter.
        int maxNumber = getIntent().getIntExtra("MaxNumber", 1);
        boolean isNeedFolderList = getIntent().getBooleanExtra("isNeedFolderList", false);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lay_pick_header = findViewById(R.id.lay_pick_header);
        txt_folder = findViewById(R.id.txt_folder);
        rv_pick = findViewById(R.id.rv_pick);
        rv_pick.setLayoutManager(new LinearLayoutManager(this));
        rv_pick.addItemDecoration(new DividerListItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.vw_divider_rv_file));

        // This must come before loadFiles, which calls mAdapter.refresh.
        mAdapter = createAdapter(maxNumber);
        rv_pick.setAdapter(mAdapter);

        // isNeedRecorder may be overridden, so a subclass can hide the recorder whatever the
        // intent says.
        initRecorder(findViewById(R.id.txt_record));

        if (isNeedFolderList) {
            mFolderAdapter = new FolderListAdapter(this, new ArrayList<Directory>());
            mFolderAdapter.setListener(this);
            mPopupWindow = createFolderPopup(mFolderAdapter);
            txt_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    } else {
                        // The popup is anchored under the header row. Because of its MATCH_PARENT
                        // width it spans the screen.
                        mPopupWindow.showAsDropDown(lay_pick_header);
                    }
                }
            });
        } else {
            txt_folder.setVisibility(View.GONE);
        }

        // The MediaStore query runs synchronously here, inside onCreate.
        loadFiles();
    }

    void loadFiles() {
        allFiles = queryFiles();
        ArrayList<String> paths = new ArrayList<>();
        for (T file : allFiles) {
            paths.add(kind.getPath(file));
        }
        // The folder list is rebuilt from the new paths only when the folder popup exists.
        if (mFolderAdapter != null) {
            mFolderAdapter.refresh(buildDirectories(paths));
        }
        // The label is reset to "All" on every load, including a reload after recording, because
        // the adapter is then given every file rather than the folder chosen before.
        txt_folder.setText("All");
        mAdapter.refresh(allFiles);
    }

    /**
     * Every row of the kind's table, newest first. The columns named here are the same in the audio
     * and the video table.
     */
    ArrayList<T> queryFiles() {
        ArrayList<T> list = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(kind.uri,
                    projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            // query may return null. The loop then ends at once and an empty list is returned.
            while (cursor != null && cursor.moveToNext()) {
                String path = getString(cursor, MediaStore.MediaColumns.DATA);
                // Rows with no path, or with a path under three characters such as "" or "/a", are
                // skipped.
                if (path == null || path.length() < 3) {
                    continue;
                }
                // getLong gives 0 for a missing SIZE or DURATION column, so such files show zero
                // size or length.
                list.add(kind.newFile(path, getTitle(cursor, path),
                        getLong(cursor, MediaStore.MediaColumns.SIZE), getLong(cursor, MediaStore.MediaColumns.DURATION)));
            }
        } catch (Exception e) {
            // Any exception is printed, and the rows read before it are still returned. The picker
            // then shows a partial or empty list instead of failing.
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the picked files to the caller under the given key.
     */
    void finishWith(String key, ArrayList<T> files) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(key, files);
        // The result only reaches a caller that started this activity with startActivityForResult.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFolderListClick(Directory directory) {
        // The popup is dismissed before the list changes.
        mPopupWindow.dismiss();
        txt_folder.setText(directory.getName());
        ArrayList<T> list = new ArrayList<>();
        for (T file : allFiles) {
            String path = kind.getPath(file);
            // A null path marks the "All" entry from buildDirectories, which keeps every file.
            // Otherwise the parent folder must match exactly. For example, "/sdcard/Music" keeps
            // "/sdcard/Music/a.mp3" but not "/sdcard/Music/Rock/b.mp3".
            if (directory.getPath() == null || directory.getPath().equals(new File(path).getParent())) {
                list.add(file);
            }
        }
        mAdapter.refresh(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD && resultCode == RESULT_OK) {
            loadFiles();
        }
    }

    @Override
    protected void onDestroy() {
        // A popup still showing is dismissed so it does not outlive the activity's window.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column absent from the cursor, and null is returned then.
        return index < 0 ? null : cursor.getString(index);
    }

    static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // As in getString, a missing column gives 0 instead of an exception.
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * The MediaStore title, or the file name without its extension when there is none.
     */
    static String getTitle(Cursor cursor, String path) {
        String title = getString(cursor, MediaStore.MediaColumns.TITLE);
        // For example, an empty title with path "/sdcard/Music/song.mp3" becomes "song".
        if (title == null || title.isEmpty()) {
            title = new File(path).getName();
            int dot = title.lastIndexOf('.');
            // Requiring dot > 0 keeps names that start with a dot: ".hidden" stays ".hidden",
            // while "a.b.mp3" becomes "a.b".
            if (dot > 0) {
                title = title.substring(0, dot);
            }
        }
        return title;
    }

    /**
     * "All" first, then one entry per parent folder of the given files, in order of appearance.
     */
    static ArrayList<Directory> buildDirectories(List<String> paths) {
        // LinkedHashMap removes duplicate folders and keeps first-seen order. Since the paths
        // arrive newest first, the folder holding the newest file comes right after "All".
        LinkedHashMap<String, Directory> folders = new LinkedHashMap<>();
        for (String path : paths) {
            String parent = new File(path).getParent();
            // getParent is null for a path with no separator. Such a file appears only under
            // "All".
            if (parent != null && !folders.containsKey(parent)) {
                // The display name is the last path segment, so "/sdcard/Music" is shown as
                // "Music".
                folders.put(parent, new Directory(new File(parent).getName(), parent));
            }
        }
        ArrayList<Directory> directories = new ArrayList<>();
        directories.add(new Directory("All", null));
        directories.addAll(folders.values());
        return directories;
    }

    PopupWindow createFolderPopup(FolderListAdapter adapter) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.vw_layout_folder_list, null);
        RecyclerView rv_folder = contentView.findViewById(R.id.rv_folder);
        rv_folder.setLayoutManager(new LinearLayoutManager(this));
        rv_folder.setAdapter(adapter);

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With a background set and the popup focusable and outside-touchable, a tap outside it or
        // the back key closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * Shows txt_record when asked for; a tap opens the system sound recorder.
     */
    void initRecorder(View txt_record) {
        if (!isNeedRecorder()) {
            txt_record.setVisibility(View.GONE);
            return;
        }
        txt_record.setVisibility(View.VISIBLE);
        txt_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The recording result comes back in onActivityResult under REQUEST_RECORD.
                    startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_RECORD);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
