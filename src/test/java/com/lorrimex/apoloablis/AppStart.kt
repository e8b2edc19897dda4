package com.lorrimex.apoloablis

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The app's start under Robolectric, its host here (the README's start command; left out of the test run):
// launches the manifest's MAIN/LAUNCHER activity, lets the splash animation finish, and prints the screen
// that opens and its visible texts.
@RunWith(RobolectricTestRunner::class)
class AppStart {

    /**
     * The class comes from a name read out of the intent at runtime, so the cast cannot be checked
     * at compile time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun start() {
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The splash starts the next screen only when its animation ends.
        playFrames(splash)
        // Robolectric records the started activity but does not launch it, so it is built and set
        // up here.
        val screen = launch(shadowOf(splash).nextStartedActivity)
        idle()
        println("Screen: ${screen.javaClass.simpleName}")
        visibleTexts(screen.window.decorView).forEach { println("  $it") }
    }
}
