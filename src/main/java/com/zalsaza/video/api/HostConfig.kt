package com.zalsaza.video.api

import a.tlib.LibApp
import a.tlib.utils.SPUtil
import com.zalsaza.video.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Hosts of the backend. They come from the setting `youbo.host` (a system property, else the
 * string resource `host`), or `youbo.host.N` for environment N when that is set; the environment picked in DebugDia
 * (0 正式, 1 测试, 2 预发) is kept in the preferences.
 */
object HostConfig {

    /**
     * The default is 0 (正式), so isTestEnvironment stays false until another environment is saved.
     */
    var environmentSP by SPUtil("environment", 0)

    fun setEnvironment(env: Int) {
        environmentSP = env
    }

    val isTestEnvironment: Boolean
        get() = environmentSP != 0

    private val host: String
        get() = System.getProperty("youbo.host.$environmentSP") ?: System.getProperty("youbo.host") ?: LibApp.app.getString(R.string.host)

    val liveHost: String
        get() = host

    val newHost: String
        get() = host

    /** Whether url is a page on the backend's host: only those may use the web pages' bridge. */
    fun isOwnPage(url: String?): Boolean {
        val pageHost = url?.toHttpUrlOrNull()?.host
        // Only host names are compared, not scheme or port. A null url, or one that is not http or
        // https, gives false.
        return pageHost != null && pageHost == host.toHttpUrlOrNull()?.host
    }
}
