// Stand-in for Tencent UGCKit (the short-video kit, never published): only the pieces the app calls.
package com.tencent.qcloud.ugckit.module.picker.data;

import android.net.Uri;

/** A video (fileType 0) or picture on the device, as the picker lists it. */
public class TCVideoFileInfo {
    private int fileType;
    private long duration;
    private Uri fileUri;
    private boolean selected;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /** Milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
