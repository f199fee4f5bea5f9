// Stand-in for the Tencent LiteAV player SDK (Android-only native code, not served by a registry).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    /** param holds the int keys "VIDEO_WIDTH" and "VIDEO_HEIGHT". */
    void onNetStatus(TXVodPlayer player, Bundle param);
}
