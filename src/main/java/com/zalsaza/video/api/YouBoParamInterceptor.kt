/*
 * Adds a fixed appType header through the addHeaders hook of Interceptors.BaseParamInterceptor.
 */
package com.zalsaza.video.api

import okhttp3.Request
import unnamed.Interceptors

class YouBoParamInterceptor : Interceptors.BaseParamInterceptor() {
    override fun addHeaders(requestBuilder: Request.Builder) {
        requestBuilder.addHeader("appType", "youbo_fast")
    }
}
