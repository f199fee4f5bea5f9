package com.zalsaza.video.consts

/**
 * Ad slot ids of the app's ad account (none is set up here).
 */
object SDKKeyConfig {
    /**
     * These are const values, so callers get them inlined when compiled.
     */
    const val AD_CODE_ID = ""
    const val AD_REWARD = ""
}
