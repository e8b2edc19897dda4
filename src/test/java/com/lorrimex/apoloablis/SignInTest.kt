package com.lorrimex.apoloablis

import android.os.Looper
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.module.login.LoginActivity
import com.lorrimex.apoloablis.module.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Test
    fun splashRoutesNewUserToLoginAndSignedInUserToMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        playFrames(splash)
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        AppPreferences.instance(RuntimeEnvironment.getApplication()).isLoggedIn(true)
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        playFrames(again)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    private fun playFrames(activity: android.app.Activity) {
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888))
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            activity.window.decorView.draw(canvas)
        }
    }
}
