package com.zalsaza.video

import a.tlib.LibApp
import com.zalsaza.video.biz.AppBiz

/**
 * The app's Application, named in the manifest. Once the user has agreed to the agreement the
 * SDKs start with the app; before that WelcomeAct starts them on agreement.
 */
class App : LibApp() {

    override fun onCreate() {
        super.onCreate()
        // On a launch before agreement, no SDK starts here.
        if (!AppBiz.isFirstAgreement) AppBiz.initAllSdk()
    }
}
