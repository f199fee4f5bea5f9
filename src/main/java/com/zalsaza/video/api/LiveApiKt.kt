/*
 * Builds the shared top-level LiveApi, with host and parameter interceptors attached.
 */
@file:JvmName("LiveApiKt")

package com.zalsaza.video.api

import a.tlib.utils.retrofit.RetrofitService

val liveApi: LiveApi = RetrofitService.createRetrofitApi(
    LiveApi::class.java, LiveHostInterceptor(), youBoParamInterceptor
)
