/*
 * Holds one YouBoParamInterceptor, created on first access and then reused.
 */
@file:JvmName("YouBoParamInterceptorKt")

package com.zalsaza.video.api

val youBoParamInterceptor by lazy { YouBoParamInterceptor() }
