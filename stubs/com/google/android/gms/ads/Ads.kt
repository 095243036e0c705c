// Stand-in for the Google Mobile Ads banner, which is not rebuilt here: it serves no ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Loads nothing, unlike the real AdView.
     */
    fun loadAd(request: AdRequest) {}

    fun setAdListener(listener: AdListener) {}
}
