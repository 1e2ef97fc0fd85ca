/*
 * Single audio picker. Lists the device's audio from MediaStore (all, or one folder chosen from the
 * folder popup), previews a row with its play button, and returns the tapped row at once as a
 * one-item "ResultPickAudio" list. Optionally offers the system sound recorder and reloads the
 * list after a recording. The static helpers here (MediaStore query, folders, folder popup) are
 * shared with PickMultiAudioActivity and PickVideoActivity.
 */
package com.dm.apps.multi.musiceditor.st;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.AudioPickAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.FolderListAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.Directory;
import com.dm.apps.multi.musiceditor.st.mediapicker.listener.OnSelectStateListener;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.DividerListItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PickAudioActivity extends AppCompatActivity implements FolderListAdapter.FolderListListener {
    static final int REQUEST_RECORD = 101;

    RecyclerView rv_pick;
    TextView txt_folder;
    View lay_pick_header;

    AudioPickAdapter mAdapter;
    ArrayList<AudioFile> allFiles = new ArrayList<>();

    FolderListAdapter mFolderAdapter;
    PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_media);

        boolean isNeedRecorder = getIntent().getBooleanExtra("IsNeedRecorder", false);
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

        mAdapter = new AudioPickAdapter(this, new ArrayList<AudioFile>(), maxNumber);
        mAdapter.setOnSelectStateListener(new OnSelectStateListener<AudioFile>() {
            @Override
            public void OnSelectStateChanged(boolean state, AudioFile file) {
                ArrayList<AudioFile> list = new ArrayList<>();
                list.add(file);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("ResultPickAudio", list);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rv_pick.setAdapter(mAdapter);

        initRecorder(this, findViewById(R.id.txt_record), isNeedRecorder);

        if (isNeedFolderList) {
            mFolderAdapter = new FolderListAdapter(this, new ArrayList<Directory>());
            mFolderAdapter.setListener(this);
            mPopupWindow = createFolderPopup(this, mFolderAdapter);
            txt_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFolderPopup(mPopupWindow, lay_pick_header);
                }
            });
        } else {
            txt_folder.setVisibility(View.GONE);
        }

        loadFiles();
    }

    void loadFiles() {
        allFiles = loadAudioFiles(this);
        ArrayList<String> paths = new ArrayList<>();
        for (AudioFile file : allFiles) {
            paths.add(file.getPath());
        }
        if (mFolderAdapter != null) {
            mFolderAdapter.refresh(buildDirectories(paths));
        }
        txt_folder.setText("All");
        mAdapter.refresh(allFiles);
    }

    @Override
    public void onFolderListClick(Directory directory) {
        mPopupWindow.dismiss();
        txt_folder.setText(directory.getName());
        ArrayList<AudioFile> list = new ArrayList<>();
        for (AudioFile file : allFiles) {
            if (isInDirectory(file.getPath(), directory)) {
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
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // Stop a running preview.
        if (AudioPickAdapter.mp != null) {
            AudioPickAdapter.mp.release();
            AudioPickAdapter.mp = null;
        }
        super.onDestroy();
    }

    /**
     * Every audio row of MediaStore, newest first.
     */
    static ArrayList<AudioFile> loadAudioFiles(Context context) {
        ArrayList<AudioFile> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = getString(cursor, MediaStore.Audio.Media.DATA);
                if (path == null || path.length() < 3) {
                    continue;
                }
                list.add(new AudioFile(path, getTitle(cursor, path),
                        getLong(cursor, MediaStore.Audio.Media.SIZE), getLong(cursor, MediaStore.Audio.Media.DURATION)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * The MediaStore title, or the file name without its extension when there is none.
     */
    static String getTitle(Cursor cursor, String path) {
        String title = getString(cursor, MediaStore.MediaColumns.TITLE);
        if (title == null || title.isEmpty()) {
            title = new File(path).getName();
            int dot = title.lastIndexOf('.');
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
        LinkedHashMap<String, Directory> folders = new LinkedHashMap<>();
        for (String path : paths) {
            String parent = new File(path).getParent();
            if (parent != null && !folders.containsKey(parent)) {
                folders.put(parent, new Directory(new File(parent).getName(), parent));
            }
        }
        ArrayList<Directory> directories = new ArrayList<>();
        directories.add(new Directory("All", null));
        directories.addAll(folders.values());
        return directories;
    }

    static boolean isInDirectory(String path, Directory directory) {
        return directory.getPath() == null || directory.getPath().equals(new File(path).getParent());
    }

    static PopupWindow createFolderPopup(Context context, FolderListAdapter adapter) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.vw_layout_folder_list, null);
        RecyclerView rv_folder = contentView.findViewById(R.id.rv_folder);
        rv_folder.setLayoutManager(new LinearLayoutManager(context));
        rv_folder.setAdapter(adapter);

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    static void toggleFolderPopup(PopupWindow popupWindow, View anchor) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * Shows txt_record when asked for; a tap opens the system sound recorder.
     */
    static void initRecorder(final AppCompatActivity activity, View txt_record, boolean isNeedRecorder) {
        if (!isNeedRecorder) {
            txt_record.setVisibility(View.GONE);
            return;
        }
        txt_record.setVisibility(View.VISIBLE);
        txt_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    activity.startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_RECORD);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
