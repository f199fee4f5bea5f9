package a.tlib

import android.app.Application

/**
 * The library's Application: keeps the running app where the library's utilities can reach it.
 */
open class LibApp : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var app: Application
    }
}
