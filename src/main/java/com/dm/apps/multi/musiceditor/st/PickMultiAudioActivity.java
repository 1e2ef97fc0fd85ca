/*
 * Multi audio picker. Lists the device's audio like PickAudioActivity; rows are selected and
 * unselected by tapping, up to MaxNumber (the adapter refuses more with its toast). Done returns
 * the selection, in the order it was tapped, as "ResultPickAudio".
 */
package com.dm.apps.multi.musiceditor.st;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.AudioMultiPickAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.FolderListAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.Directory;
import com.dm.apps.multi.musiceditor.st.mediapicker.listener.OnSelectStateListener;
import com.dm.apps.multi.musiceditor.st.mediapicker.util.DividerListItemDecoration;

import java.util.ArrayList;

public class PickMultiAudioActivity extends AppCompatActivity implements FolderListAdapter.FolderListListener {
    RecyclerView rv_pick;
    TextView txt_folder;
    View lay_pick_header;

    AudioMultiPickAdapter mAdapter;
    ArrayList<AudioFile> allFiles = new ArrayList<>();
    ArrayList<AudioFile> selectedList = new ArrayList<>();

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

        mAdapter = new AudioMultiPickAdapter(this, new ArrayList<AudioFile>(), maxNumber);
        mAdapter.setOnSelectStateListener(new OnSelectStateListener<AudioFile>() {
            @Override
            public void OnSelectStateChanged(boolean state, AudioFile file) {
                int index = indexOfPath(file.getPath());
                if (state) {
                    if (index < 0) {
                        selectedList.add(file);
                    }
                } else if (index >= 0) {
                    selectedList.remove(index);
                }
                mAdapter.setCurrentNumber(selectedList.size());
            }
        });
        rv_pick.setAdapter(mAdapter);

        TextView txt_done = findViewById(R.id.txt_done);
        txt_done.setVisibility(View.VISIBLE);
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedList.isEmpty()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("ResultPickAudio", new ArrayList<>(selectedList));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        PickAudioActivity.initRecorder(this, findViewById(R.id.txt_record), isNeedRecorder);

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
        allFiles = PickAudioActivity.loadAudioFiles(this);
        ArrayList<String> paths = new ArrayList<>();
        for (AudioFile file : allFiles) {
            paths.add(file.getPath());
            // Keep earlier selections (after a recording reloads the list).
            int index = indexOfPath(file.getPath());
            if (index >= 0) {
                file.setSelected(true);
                selectedList.set(index, file);
            }
        }
        if (mFolderAdapter != null) {
            mFolderAdapter.refresh(PickAudioActivity.buildDirectories(paths));
        }
        txt_folder.setText("All");
        mAdapter.refresh(allFiles);
    }

    int indexOfPath(String path) {
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onFolderListClick(Directory directory) {
        mPopupWindow.dismiss();
        txt_folder.setText(directory.getName());
        ArrayList<AudioFile> list = new ArrayList<>();
        for (AudioFile file : allFiles) {
            if (PickAudioActivity.isInDirectory(file.getPath(), directory)) {
                list.add(file);
            }
        }
        mAdapter.refresh(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PickAudioActivity.REQUEST_RECORD && resultCode == RESULT_OK) {
            loadFiles();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
