/*
 * Runs SplashActivity under Robolectric with notification extras, moving the main looper clock by
 * set amounts to check the delayed hand-off to MainActivity and which extras it carries.
 */
package com.talvatix.hkbus

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import java.time.Duration

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Sets the activity up, then moves the main looper clock forward by millis so delayed work
     * that is due by then runs.
     */
    private fun startAndWait(intent: Intent, millis: Long) =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)) }

    @Test
    fun startsWithTheSplashAndHandsTheMessageToMainAfterTwoAndAHalfSeconds() {
        // At 2400 ms, just under the 2500 ms delay, no activity has started yet; the later 100 ms
        // step crosses the delay.
        val splash = startAndWait(Intent().putExtra("notiTitle", "Title").putExtra("notiMsg", "Text"), 2400)
        // The messages notification channel must already exist at this point.
        val channel = splash.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("messages")
        assertEquals("Messages", channel.name)
        assertEquals("Messages sent to this device", channel.description)
        assertNull(shadowOf(splash).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(splash.isFinishing)
        val started = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // Starting MainActivity with the forwarded intent shows the message dialog, which proves
        // both extras were carried over.
        Robolectric.buildActivity(MainActivity::class.java, started).setup()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Title", dialog.title)
        assertEquals("Text", dialog.message)
    }

    @Test
    fun passesNoMessageOnWhenOnePartIsEmpty() {
        // A present title with an empty notiMsg means neither extra is forwarded; this is checked
        // at exactly 2500 ms.
        val splash = startAndWait(Intent().putExtra("notiTitle", "Title").putExtra("notiMsg", ""), 2500)
        val started = shadowOf(splash).nextStartedActivity
        assertFalse(started.hasExtra("notiTitle") || started.hasExtra("notiMsg"))
    }
}
