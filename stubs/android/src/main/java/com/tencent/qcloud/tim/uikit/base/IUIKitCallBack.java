// Stand-in for Tencent TUIKit (the IM chat UI kit, never published): a small in-memory replacement.
package com.tencent.qcloud.tim.uikit.base;

public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
