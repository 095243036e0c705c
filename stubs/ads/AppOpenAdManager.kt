// Stand-in for the app-open ad service, which is not rebuilt here: no ad is ever available.
package ads

import android.app.Activity

import com.talvatix.hkbus.MainApplication

class AppOpenAdManager {
    fun showAdIfAvailable(activity: Activity, listener: MainApplication.AdDismissListener) {
        listener.onAdDismissed()
    }
}
