/*
 * Told by the pick adapters when a row is selected or unselected.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.listener;

public interface OnSelectStateListener<T> {
    void OnSelectStateChanged(boolean state, T file);
}
