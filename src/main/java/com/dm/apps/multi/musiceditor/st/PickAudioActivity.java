/*
 * Single audio picker (see PickMediaActivity for the list, folder popup and recorder). Previews a
 * row with its play button, and returns the tapped row at once as a one-item "ResultPickAudio"
 * list.
 */
package com.dm.apps.multi.musiceditor.st;

import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.AudioPickAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.BaseAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.listener.OnSelectStateListener;

import java.util.ArrayList;
import java.util.Collections;

public class PickAudioActivity extends PickMediaActivity<AudioFile> {
    public PickAudioActivity() {
        super(AUDIO);
    }

    @Override
    BaseAdapter<AudioFile, ?> createAdapter(int maxNumber) {
        AudioPickAdapter adapter = new AudioPickAdapter(this, new ArrayList<AudioFile>(), maxNumber);
        adapter.setOnSelectStateListener(new OnSelectStateListener<AudioFile>() {
            @Override
            public void OnSelectStateChanged(boolean state, AudioFile file) {
                finishWith("ResultPickAudio", new ArrayList<>(Collections.singletonList(file)));
            }
        });
        return adapter;
    }

    @Override
    protected void onDestroy() {
        // Stop a running preview.
        if (AudioPickAdapter.mp != null) {
            AudioPickAdapter.mp.release();
            AudioPickAdapter.mp = null;
        }
        super.onDestroy();
    }
}
