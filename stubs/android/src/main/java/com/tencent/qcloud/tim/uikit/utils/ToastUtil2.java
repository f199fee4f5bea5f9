// Stand-in for Tencent TUIKit (the IM chat UI kit, never published): a small in-memory replacement.
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.widget.Toast;
import com.tencent.qcloud.tim.uikit.TUIKit;

public final class ToastUtil2 {
    private ToastUtil2() {}

    /** Shows msg through the context given to TUIKit.init (nothing before init). */
    public static void toastShortMessage(String msg) {
        Context context = TUIKit.getAppContext();
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
