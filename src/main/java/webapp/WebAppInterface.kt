package webapp

import android.webkit.JavascriptInterface

import com.talvatix.hkbus.MainActivity

// The JavaScript bridge that MainActivity adds to its WebView as "Android"
class WebAppInterface(private val activity: MainActivity) {
    // The newest position as "latitude,longitude", or null before the first fix
    @JavascriptInterface
    fun getLocation(): String? = activity.location
}
