/*
 * Hosts a local HTML page in a WebView with a JavaScript bridge named "Android", keeps the
 * device's latest coordinates in `location`, shows a message dialog forwarded by the splash screen
 * when both texts are present, and loads a banner ad. onCreate asks for location permission and
 * builds the location request and callback. onResume, once permission is held, warns when GPS is
 * off and calls requestLocationUpdates, and onPause removes the updates again. The
 * `requestingLocationUpdates` flag is shared by these paths so that at most one registration is
 * active. onCreate must run first, because the later steps use the lateinit request and callback
 * it assigns.
 */
package com.talvatix.hkbus

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import java.util.concurrent.TimeUnit

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.firebase.iid.FirebaseInstanceId

import dialog.MessageDialog

import webapp.WebAppInterface

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    // Null until the first fix arrives, then "lat,lng" text, e.g. latitude 22.3 and longitude
    // 114.17 give "22.3,114.17"; both the last-location listener and the update callback write it,
    // so whichever arrives later wins.
    var location: String? = null
    var tag = "MainActivity"
    // Matched in onRequestPermissionsResult to recognise the answer to the request made in
    // onCreate.
    var requestCode = 1000
    // Assigned only in requestLocationUpdates; onPause reads it only when the flag is true, and
    // the flag is set only after this is assigned.
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var locationCallback: LocationCallback
    lateinit var locationRequest: LocationRequest
    // True while locationCallback is registered; set in requestLocationUpdates and cleared in
    // onPause.
    var requestingLocationUpdates = false
    companion object {
        const val NONE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val sdkVersion = Build.VERSION.SDK_INT
        WebView.setWebContentsDebuggingEnabled(true);

        // Show the notification passed on by the splash screen, if any
        val notiMsg = intent.getStringExtra("notiMsg")
        val notiTitle = intent.getStringExtra("notiTitle")
        // Both texts must be non-empty; if either is missing or empty, no dialog is shown.
        if (!notiMsg.isNullOrEmpty() && !notiTitle.isNullOrEmpty()) {
            val dialog = MessageDialog(this)
            dialog.setTitleText(notiTitle)
            dialog.setContentText(notiMsg)
            dialog.show()
        }

        val permissions = arrayOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
        )

        // Before Android M, permissions are granted at install, so the runtime request is made
        // only on M and later; the answer comes back in onRequestPermissionsResult.
        if (!hasPermissions(*permissions) && sdkVersion >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }

        locationRequest = LocationRequest()

        // Desired interval for active location updates.
        locationRequest.setInterval(TimeUnit.SECONDS.toMillis(10))

        // Fastest interval at which location updates are delivered.
        locationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(5))

        // Maximum wait time for batched location updates.
        locationRequest.setMaxWaitTime(TimeUnit.MINUTES.toMillis(2))

        // Request the most accurate locations available.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // Each batch keeps only its most recent fix; the callback runs on the looper passed when
        // it is registered.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                val location = locationResult?.lastLocation
                if (location != null) {
                    this@MainActivity.location = location.latitude.toString() + "," + location.longitude.toString()
                } else {
                    Log.d(tag, "Location information isn't available.")
                }
            }
        }

        webview.loadUrl("file:///android_asset/index.html")
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.setGeolocationEnabled(true)
        webview.settings.allowFileAccessFromFileURLs = false
        webview.settings.allowUniversalAccessFromFileURLs = false
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        // Exposes a WebAppInterface built on this activity to the page's scripts under the name
        // "Android".
        webview.addJavascriptInterface(WebAppInterface(this), "Android")
        webview.webChromeClient = GeolocationChromeClient()

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.setAdListener(AdStateListener())

        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId.addOnSuccessListener { instanceIdResult ->
            val deviceToken = instanceIdResult.token
        }
    }

    override fun onPause() {
        Log.d(tag, "*** onPause")
        // Removing only when registered avoids touching fusedLocationClient before
        // requestLocationUpdates has assigned it.
        if (requestingLocationUpdates) {
            fusedLocationClient.removeLocationUpdates(locationCallback)
            requestingLocationUpdates = false
        }
        super.onPause()
    }

    override fun onResume() {
        Log.d(tag, "*** onResume")
        var permissions = arrayOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
        )

        // Without both permissions nothing is requested here; updates then start from
        // onRequestPermissionsResult if the user grants them.
        if (hasPermissions(*permissions)) {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Updates are still requested below even when GPS is off; the dialog's button only
            // opens the system location settings.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                try {
                    val builder = MessageDialog(this)
                    builder.setTitleText("GPS Disabled")
                    builder.setContentText("Kindly enable GPS to continue")
                    builder.setConfirmText("Okay")
                    builder.setConfirmClickListener {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                    builder.show()
                } catch (ex: Exception) {
                    Log.d(tag, "*** $ex")
                }
            }

            requestLocationUpdates()
        }

        super.onResume()
    }

    fun requestLocationUpdates() {
        // A new client is created on every call.
        fusedLocationClient = FusedLocationProviderClient(this)
        // Gives a quick initial value before the first periodic update; the result can be null,
        // e.g. when no fix has ever been made.
        fusedLocationClient.lastLocation
            .addOnSuccessListener {
                // Last known location; may be null.
                if (it != null) {
                    location = it.latitude.toString() + "," + it.longitude.toString()
                }
            }

        if (!requestingLocationUpdates) {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
            requestingLocationUpdates = true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            this.requestCode -> {
                // Each granted entry calls requestLocationUpdates, but the flag means only the
                // first call registers the callback. For grantResults [GRANTED, DENIED], updates
                // are registered and then the toast appears. The first denial returns before super
                // is called, and an empty array does nothing.
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Location Permission Needed", Toast.LENGTH_LONG).show()
                        return
                    } else {
                        requestLocationUpdates()
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // Returns true only if every named permission is granted, so an empty list also gives true.
    fun hasPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    class GeolocationChromeClient() : WebChromeClient() {

        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: GeolocationPermissions.Callback
        ) {
            // Every origin is granted, without remembering the decision
            val allow = true
            // The third argument, false, keeps the grant from being stored, so the prompt is
            // answered again on each request.
            callback.invoke(origin, allow, false)
        }
    }

    // Every ad event is accepted without any action.
    class AdStateListener() : AdListener() {
        override fun onAdLoaded() {
        }

        override fun onAdOpened() {
        }

        override fun onAdClicked() {
        }

        override fun onAdClosed() {
        }
    }
}
