package com.zalsaza.video

import a.tlib.LibApp

/**
 * The app's Application, named in the manifest.
 */
class App : LibApp()
