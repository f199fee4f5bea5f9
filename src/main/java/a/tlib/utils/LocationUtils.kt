package a.tlib.utils

import a.tlib.LibApp
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

object LocationUtils {
    /** True when the app may read the location and the device's location service is on. */
    fun locationEnabled(ctx: Context): Boolean {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Both the permission and the system setting are needed; if either is missing, the result
        // is false.
        return granted && LocationManagerCompat.isLocationEnabled(lm)
    }

    /** The newest location any provider knows, or null (also when permission is missing). */
    fun getLastKnownLocation(): Location? {
        val lm = LibApp.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are asked. The newest fix by time wins, not the most accurate
        // one.
        return lm.getProviders(true).mapNotNull {
            try {
                lm.getLastKnownLocation(it)
            } catch (e: SecurityException) {
                null
            }
        }.maxByOrNull { it.time }
    }
}
