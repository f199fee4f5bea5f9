package a.tlib.logger

import android.util.Log

/** Prints one message under a tag; arrays are printed element by element. */
open class Printer(private val tag: String) {
    fun d(msg: Any?) {
        Log.d(tag, text(msg))
    }

    fun e(msg: Any?) {
        Log.e(tag, text(msg))
    }

    /**
     * Arrays are printed by content, nested arrays included, rather than by object id. A null
     * message prints as "null".
     */
    private fun text(msg: Any?): String = when (msg) {
        is Array<*> -> msg.contentDeepToString()
        is IntArray -> msg.contentToString()
        is LongArray -> msg.contentToString()
        is FloatArray -> msg.contentToString()
        is DoubleArray -> msg.contentToString()
        else -> msg.toString()
    }
}

/** The app's log, under the tag "YLog"; t(tag) logs one message under another tag. */
object YLog : Printer("YLog") {
    /**
     * Each call makes a new Printer; tags are not cached.
     */
    fun t(tag: String): Printer = Printer(tag)
}

/** A second log channel, for messages kept apart from YLog's (e.g. web page addresses). */
object YLog2 {
    fun t(tag: String): Printer = Printer(tag)
}
