// Stand-in for Tencent TUIKit (the IM chat UI kit, never published): a small in-memory replacement.
// Holds nothing: no general option is set by the app.
package com.tencent.qcloud.tim.uikit.config;

public final class GeneralConfig {}
