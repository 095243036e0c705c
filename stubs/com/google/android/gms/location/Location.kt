// Stand-in for Google Play services' fused location provider, which needs the Play services app:
// it hands on to the platform's LocationManager and its GPS provider.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LocationRequest {
    internal var intervalMillis = 0L

    fun setInterval(millis: Long) {
        intervalMillis = millis
    }

    /**
     * In this stub the fastest interval, maximum wait time and priority are ignored, unlike Play
     * services, which applies them to the request.
     */
    fun setFastestInterval(millis: Long) {}
    fun setMaxWaitTime(millis: Long) {}
    fun setPriority(priority: Int) {}

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

class LocationResult(val lastLocation: Location)

open class LocationCallback {
    internal val listener = LocationListener { onLocationResult(LocationResult(it)) }

    open fun onLocationResult(locationResult: LocationResult?) {}
}

class FusedLocationProviderClient(activity: Activity) {
    private val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    val lastLocation: Task<Location?>
        get() = Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.intervalMillis, 0f, callback.listener, looper)
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        manager.removeUpdates(callback.listener)
        return Tasks.forResult(null)
    }
}
