/*
 * Shows the splash layout, registers the notification channel on Android O and later, and after
 * 2.5 seconds moves on to MainActivity. It forwards the notification title and message extras when
 * both are present. It then asks MainApplication's app-open ad manager to show an ad, and
 * MainActivity is started from the dismissal listener. If the application is not a
 * MainApplication, MainActivity is started straight away.
 */
package com.talvatix.hkbus

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log

import ads.AppOpenAdManager

class SplashActivity : Activity() {
    private var tag = "SplashActivity"
    private lateinit var appOpenAdManager: AppOpenAdManager
    companion object {
        const val NONE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.splash_screen)

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.channel_name)
            val channelDescription = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // The channel id comes from resources, so every launch registers the same channel
            // again instead of adding a new one.
            val channel = NotificationChannel(getString(R.string.channel_id), channelName, importance)
            channel.description = channelDescription
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        // The handler posts to the looper of the creating thread, here the main thread, and runs
        // navigateToMain after 2500 ms.
        Handler().postDelayed({
            navigateToMain()
        }, 2500)
    }

    fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK clears the existing task, so MainActivity starts as
        // its only activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val notiMsg = this.intent.getStringExtra("notiMsg")
        val notiTitle = this.intent.getStringExtra("notiTitle")
        // Uses the same both-non-empty rule as MainActivity, so partial notification data is
        // dropped here.
        if (!notiMsg.isNullOrEmpty() && !notiTitle.isNullOrEmpty()) {
            intent.putExtra("notiTitle", notiTitle)
            intent.putExtra("notiMsg", notiMsg)
        }

        val myApplication = application as? MainApplication
        if (myApplication == null) {
            Log.e(tag, "Failed to cast application to MyApplication.")
            startActivity(intent)
            return
        }

        // Captures the prepared intent, so MainActivity starts only when the ad manager reports a
        // dismissal.
        val adDismissedListener = object : MainApplication.AdDismissListener {
            override fun onAdDismissed() {
                // Code to be executed when the ad is dismissed.
                startActivity(intent)
            }
        }

        myApplication.appOpenAdManager.showAdIfAvailable(this, adDismissedListener)

        // Runs as soon as showAdIfAvailable returns, without waiting for the ad to be dismissed.
        finish()
    }
}
