/*
 * Drives MainActivity under Robolectric and checks its behaviour: the page and settings its
 * WebView gets, the GPS-off dialog, the location permission request and its outcomes, and how
 * fixes reach the page's bridge. Fixes come from the shadow LocationManager's GPS provider, which
 * FusedLocationProviderClient forwards to. The main looper is idled by hand so that posted work
 * and location delivery run before each assertion.
 */
package com.talvatix.hkbus

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.AlertDialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.webkit.GeolocationPermissions
import java.time.Duration

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import kotlinx.android.synthetic.main.activity_main.webview
import webapp.WebAppInterface

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Tests enable or disable GPS here and feed fixes through it, because the fused client
     * registers its listeners with this manager.
     */
    private val gps = shadowOf(app.getSystemService(LocationManager::class.java))
    /**
     * Order matters, since assertArrayEquals compares the activity's request with this array
     * element by element.
     */
    private val permissions = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so
     * onCreate and onResume work has run by the time it returns.
     */
    private fun start(intent: Intent = Intent()) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Pushes one GPS fix through the shadow manager, then moves the main looper ten seconds ahead
     * so any delivery posted to listeners runs.
     */
    private fun fix(latitude: Double, longitude: Double) = gps.simulateLocation(Location(GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        // Gives the fix the current elapsed-realtime stamp rather than zero.
        it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) }

    @Test
    fun showsNoMessageWhenItsTitleIsMissing() {
        // Only notiMsg is given and the title extra is absent, so no AlertDialog may have been
        // created at all.
        start(Intent().putExtra("notiMsg", "Text"))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun loadsTheWebAppWithTheBridgeAndGrantsGeolocation() {
        val view = start().get().webview
        val webview = shadowOf(view)
        // The page loads from the app's assets with JavaScript and DOM storage on, while file URLs
        // may not read other files or origins.
        assertEquals("file:///android_asset/index.html", webview.lastLoadedUrl)
        assertTrue(view.settings.javaScriptEnabled && view.settings.domStorageEnabled)
        assertFalse(view.settings.allowFileAccessFromFileURLs || view.settings.allowUniversalAccessFromFileURLs)
        assertTrue(webview.getJavascriptInterface("Android") is WebAppInterface)

        var answer: List<Any>? = null
        // Calls the chrome client's prompt directly with a callback that records its arguments;
        // the origin must be allowed but not retained.
        webview.webChromeClient.onGeolocationPermissionsShowPrompt("https://a.test",
            GeolocationPermissions.Callback { origin, allow, retain -> answer = listOf(origin, allow, retain) })
        assertEquals(listOf("https://a.test", true, false), answer)
    }

    @Test
    fun promptsForGpsOnlyWhenItIsOff() {
        shadowOf(app).grantPermissions(*permissions)
        // Provider state is set before start(), because the dialog is already there once setup
        // returns.
        gps.setProviderEnabled(GPS_PROVIDER, false)
        val activity = start().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("GPS Disabled", shadowOf(dialog).title)
        assertEquals("Kindly enable GPS to continue", shadowOf(dialog).message)
        val okay = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Okay", okay.text)
        okay.performClick()
        // Runs work posted by the click before the started intent and the dialog's state are read.
        idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertFalse(dialog.isShowing)

        // Clears the recorded dialog, so the second start shows whether a new one appears with GPS
        // on.
        ShadowAlertDialog.reset()
        gps.setProviderEnabled(GPS_PROVIDER, true)
        start()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun asksForLocationAndStartsUpdatesOnlyWhenGranted() {
        val activity = start().get()
        // With no grant, starting the activity asks for fine and coarse location in one request,
        // and its request code is reused for the answers.
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(permissions, request.requestedPermissions)

        // -1 is PERMISSION_DENIED for both, so the activity must show a toast and leave
        // requestingLocationUpdates false.
        activity.onRequestPermissionsResult(request.requestCode, permissions, intArrayOf(-1, -1))
        assertEquals("Location Permission Needed", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.requestingLocationUpdates)

        shadowOf(app).grantPermissions(*permissions)
        // 0 is PERMISSION_GRANTED, and exactly one GPS update request must then be registered with
        // the shadow manager.
        activity.onRequestPermissionsResult(request.requestCode, permissions, intArrayOf(0, 0))
        assertEquals(1, gps.getLocationRequests(GPS_PROVIDER).size)
    }

    @Test
    fun handsEachFixToThePageUntilPaused() {
        shadowOf(app).grantPermissions(*permissions)
        val controller = start()
        // Lets updates requested during setup register before the first fix arrives.
        idle()
        val bridge = shadowOf(controller.get().webview).getJavascriptInterface("Android") as WebAppInterface
        assertNull(bridge.getLocation())
        fix(22.3, 114.2)
        assertEquals("22.3,114.2", bridge.getLocation())

        // While paused, the next fix must not reach the page, so the value stays at the first fix.
        controller.pause()
        idle()
        fix(22.4, 114.1)
        assertEquals("22.3,114.2", bridge.getLocation())
        // After resume the fix sent while paused shows up, even though no new fix was simulated.
        controller.resume()
        idle()
        assertEquals("22.4,114.1", bridge.getLocation())
    }
}
