/*
 * Creates the AppOpenAdManager once, as the application starts, and keeps it; AdDismissListener is
 * the callback that showAdIfAvailable takes.
 */
package com.talvatix.hkbus

import android.app.Application

import ads.AppOpenAdManager

class MainApplication : Application() {
    lateinit var appOpenAdManager: AppOpenAdManager

    interface AdDismissListener {
        fun onAdDismissed()
    }

    override fun onCreate() {
        super.onCreate()
        appOpenAdManager = AppOpenAdManager()
    }
}
