// Stand-in for the Tencent LiteAV player SDK (Android-only native code, not served by a registry).
// The surface the video would be drawn on: a plain FrameLayout.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These are empty here; the real view manages its rendering across the activity lifecycle.
     */
    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}
}
