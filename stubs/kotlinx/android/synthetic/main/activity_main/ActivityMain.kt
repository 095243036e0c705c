// Stand-in for the views that the Kotlin Android Extensions plugin bound from activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.webkit.WebView

import com.google.android.gms.ads.AdView
import com.talvatix.hkbus.R

val Activity.webview: WebView get() = findViewById<WebView>(R.id.webview)!!

val Activity.adView: AdView get() = findViewById<AdView>(R.id.adView)!!
