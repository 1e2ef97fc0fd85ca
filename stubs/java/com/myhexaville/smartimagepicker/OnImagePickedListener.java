// Stand-in for the smart-image-picker library's callback: receives the picked image as a file Uri.
package com.myhexaville.smartimagepicker;

import android.net.Uri;

public interface OnImagePickedListener {
    void onImagePicked(Uri imageUri);
}
