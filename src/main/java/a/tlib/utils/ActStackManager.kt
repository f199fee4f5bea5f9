package a.tlib.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The activities alive, oldest first, and whether one of them is on screen. */
object ActStackManager : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()
    private var started = 0
    private var app: Application? = null

    /** Starts tracking [app]'s activities; BaseActivity calls it before its onCreate. */
    fun register(app: Application) {
        // Callbacks are registered once per app.
        if (this.app === app) return
        this.app = app
        // A different app starts over with an empty stack and a zero count.
        activities.clear()
        started = 0
        app.registerActivityLifecycleCallbacks(this)
    }

    /** The newest activity; throws when none is alive. */
    fun getTopActivity(): Activity = activities.last()

    fun findActivity(cls: Class<*>): Activity? = activities.lastOrNull { it.javaClass == cls }

    /** True while any activity of the app is started (the app is in the foreground). */
    fun isFront(): Boolean = started > 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityResumed(activity: Activity) {
        // The resumed activity becomes the top one.
        if (activities.remove(activity)) activities.add(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // Guarded so that a stop without a counted start cannot push the count below zero.
        if (started > 0) started--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }
}
