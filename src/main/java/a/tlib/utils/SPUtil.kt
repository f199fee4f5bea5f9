package a.tlib.utils

import a.tlib.LibApp
import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Looked up on every access, so LibApp.app must be set before any delegated property is read or
 * written.
 */
private val prefs: SharedPreferences
    get() = LibApp.app.getSharedPreferences("tlib", Context.MODE_PRIVATE)

/**
 * A property kept in the app's preferences under [key], or under the property's name when the
 * key is empty; [default] is read until a value is stored.
 */
class SPUtil<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val name = key.ifEmpty { property.name }
        // The branch follows the type of default, not of the stored value. A key stored under
        // another type throws ClassCastException here, and so does a default that is none of the
        // four types, a String or null.
        return when (default) {
            is Boolean -> prefs.getBoolean(name, default)
            is Int -> prefs.getInt(name, default)
            is Long -> prefs.getLong(name, default)
            is Float -> prefs.getFloat(name, default)
            else -> prefs.getString(name, default as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val name = key.ifEmpty { property.name }
        // A null value goes to putString, which removes the key, so the next read gives default
        // again.
        prefs.edit().apply {
            when (value) {
                is Boolean -> putBoolean(name, value)
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                is Float -> putFloat(name, value)
                else -> putString(name, value as String?)
            }
        }.apply()
    }
}

/** Plain string store over the same preferences. */
object sp {
    fun getString(key: String, default: String?): String? = prefs.getString(key, default)
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
