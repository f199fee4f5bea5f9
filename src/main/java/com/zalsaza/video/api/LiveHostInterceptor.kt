/*
 * OkHttp interceptor that points each request at HostConfig.liveHost, read on every request; if
 * that value won't parse as a URL, the request proceeds unchanged.
 */
package com.zalsaza.video.api

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class LiveHostInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()

        val oldHttpUrl = originRequest.url
        val builder = originRequest.newBuilder()
        val newUrlString = HostConfig.liveHost

        // Keep the path and query, swap scheme/host/port to the live host
        val newHttpUrl = newUrlString.toHttpUrlOrNull() ?: return chain.proceed(originRequest)

        // The port comes from the parsed host, so a host URL with no explicit port gets its
        // scheme's default, for example 443 for https.
        val newFullUrl = oldHttpUrl.newBuilder()
            .scheme(newHttpUrl.scheme)
            .host(newHttpUrl.host)
            .port(newHttpUrl.port)
            .build()
        return chain.proceed(builder.url(newFullUrl).build())
    }
}
