// Stand-in for Tencent TUIKit (the IM chat UI kit, never published): a small in-memory replacement.
// No sticker faces are offered, so it holds nothing.
package com.tencent.qcloud.tim.uikit.config;

public final class CustomFaceConfig {}
