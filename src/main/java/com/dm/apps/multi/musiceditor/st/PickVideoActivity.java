/*
 * Video picker (see PickMediaActivity for the list and folder popup). Returns the tapped video as a
 * one-item "ResultPickVideo" list. It offers no recorder.
 */
package com.dm.apps.multi.musiceditor.st;

import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.BaseAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.VideoPickAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.VideoFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.listener.OnSelectStateListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Passing VIDEO makes queryFiles read the video table and build VideoFile objects.
 */
public class PickVideoActivity extends PickMediaActivity<VideoFile> {
    public PickVideoActivity() {
        super(VIDEO);
    }

    @Override
    BaseAdapter<VideoFile, ?> createAdapter(int maxNumber) {
        VideoPickAdapter adapter = new VideoPickAdapter(this, new ArrayList<VideoFile>(), maxNumber);
        adapter.setOnSelectStateListener(new OnSelectStateListener<VideoFile>() {
            @Override
            public void OnSelectStateChanged(boolean state, VideoFile file) {
                // Any state report, selected or not, ends the picker with that file. So MaxNumber
                // does not limit anything here.
                finishWith("ResultPickVideo", new ArrayList<>(Collections.singletonList(file)));
            }
        });
        return adapter;
    }

    @Override
    boolean isNeedRecorder() {
        return false;
    }
}
