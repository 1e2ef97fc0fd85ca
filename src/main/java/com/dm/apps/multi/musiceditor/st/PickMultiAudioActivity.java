/*
 * Multi audio picker (see PickMediaActivity for the list, folder popup and recorder). Rows are
 * selected and unselected by tapping, up to MaxNumber (the adapter refuses more with its toast).
 * Done returns the selection, in the order it was tapped, as "ResultPickAudio".
 */
package com.dm.apps.multi.musiceditor.st;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.AudioMultiPickAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.adapter.BaseAdapter;
import com.dm.apps.multi.musiceditor.st.mediapicker.entity.AudioFile;
import com.dm.apps.multi.musiceditor.st.mediapicker.listener.OnSelectStateListener;

import java.util.ArrayList;

/**
 * Selection is matched by path, not by object, because a reload creates new AudioFile objects for
 * the same files.
 */
public class PickMultiAudioActivity extends PickMediaActivity<AudioFile> {
    /**
     * Kept in tap order. It is created with the object, before onCreate, so the first queryFiles
     * call during super.onCreate finds it empty rather than null.
     */
    ArrayList<AudioFile> selectedList = new ArrayList<>();

    public PickMultiAudioActivity() {
        super(AUDIO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView txt_done = findViewById(R.id.txt_done);
        txt_done.setVisibility(View.VISIBLE);
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, Done does nothing and the picker stays open.
                if (selectedList.isEmpty()) {
                    return;
                }
                // A copy is returned, so later changes to selectedList do not reach the result.
                finishWith("ResultPickAudio", new ArrayList<>(selectedList));
            }
        });
    }

    @Override
    BaseAdapter<AudioFile, ?> createAdapter(int maxNumber) {
        final AudioMultiPickAdapter adapter = new AudioMultiPickAdapter(this, new ArrayList<AudioFile>(), maxNumber);
        adapter.setOnSelectStateListener(new OnSelectStateListener<AudioFile>() {
            @Override
            public void OnSelectStateChanged(boolean state, AudioFile file) {
                // -1 means the file's path is not yet selected.
                int index = indexOfPath(file.getPath());
                if (state) {
                    // Checking the index stops a file reported as selected twice from being added
                    // twice.
                    if (index < 0) {
                        selectedList.add(file);
                    }
                } else if (index >= 0) {
                    selectedList.remove(index);
                }
                // This runs after every report, even one that changes nothing, so the adapter's
                // count always equals selectedList.size().
                adapter.setCurrentNumber(selectedList.size());
            }
        });
        return adapter;
    }

    @Override
    ArrayList<AudioFile> queryFiles() {
        ArrayList<AudioFile> files = super.queryFiles();
        // Keep earlier selections (after a recording reloads the list).
        for (AudioFile file : files) {
            int index = indexOfPath(file.getPath());
            if (index >= 0) {
                file.setSelected(true);
                // The old object is replaced at the same index, which keeps the tap order and
                // makes the list hold the same objects the adapter shows.
                selectedList.set(index, file);
            }
        }
        return files;
    }

    /**
     * Linear scan comparing paths. Returns -1 when no selected file has this path.
     */
    int indexOfPath(String path) {
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }
}
