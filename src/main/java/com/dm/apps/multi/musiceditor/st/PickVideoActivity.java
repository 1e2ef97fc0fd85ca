/*
 * Video picker. Lists the device's videos from MediaStore (all, or one folder chosen from the
 * folder popup) and returns the tapped video as a one-item "ResultPickVideo" list.
 */
package com.dm.apps.multi.musiceditor.st;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.FolderListAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.VideoPickAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.Directory;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.VideoFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.listener.OnSelectStateListener;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.DividerListItemDecoration;

import java.util.ArrayList;

public class PickVideoActivity extends AppCompatActivity implements FolderListAdapter.FolderListListener {
    RecyclerView rv_pick;
    TextView txt_folder;
    View lay_pick_header;

    VideoPickAdapter mAdapter;
    ArrayList<VideoFile> allFiles = new ArrayList<>();

    FolderListAdapter mFolderAdapter;
    PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_media);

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

        mAdapter = new VideoPickAdapter(this, new ArrayList<VideoFile>(), maxNumber);
        mAdapter.setOnSelectStateListener(new OnSelectStateListener<VideoFile>() {
            @Override
            public void OnSelectStateChanged(boolean state, VideoFile file) {
                ArrayList<VideoFile> list = new ArrayList<>();
                list.add(file);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("ResultPickVideo", list);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rv_pick.setAdapter(mAdapter);

        if (isNeedFolderList) {
            mFolderAdapter = new FolderListAdapter(this, new ArrayList<Directory>());
            mFolderAdapter.setListener(this);
            mPopupWindow = PickAudioActivity.createFolderPopup(this, mFolderAdapter);
            txt_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickAudioActivity.toggleFolderPopup(mPopupWindow, lay_pick_header);
                }
            });
        } else {
            txt_folder.setVisibility(View.GONE);
        }

        loadFiles();
    }

    void loadFiles() {
        allFiles = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = PickAudioActivity.getString(cursor, MediaStore.Video.Media.DATA);
                if (path == null || path.length() < 3) {
                    continue;
                }
                allFiles.add(new VideoFile(path, PickAudioActivity.getTitle(cursor, path),
                        PickAudioActivity.getLong(cursor, MediaStore.Video.Media.SIZE),
                        PickAudioActivity.getLong(cursor, MediaStore.Video.Media.DURATION)));
                paths.add(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (mFolderAdapter != null) {
            mFolderAdapter.refresh(PickAudioActivity.buildDirectories(paths));
        }
        txt_folder.setText("All");
        mAdapter.refresh(allFiles);
    }

    @Override
    public void onFolderListClick(Directory directory) {
        mPopupWindow.dismiss();
        txt_folder.setText(directory.getName());
        ArrayList<VideoFile> list = new ArrayList<>();
        for (VideoFile file : allFiles) {
            if (PickAudioActivity.isInDirectory(file.getPath(), directory)) {
                list.add(file);
            }
        }
        mAdapter.refresh(list);
    }

    @Override
    protected void onDestroy() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
