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
    open fun a() {}
    open fun U() {}
    open fun f() {}
    open fun d() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}

    fun setAdListener(listener: AdListener) {}
}
