package com.lorrimex.apoloablis

import com.lorrimex.apoloablis.module.login.LoginActivity
import com.lorrimex.apoloablis.module.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Before
    fun setUp() = resetServer()

    @Test
    fun splashRoutesNewUserToLoginAndSignedInUserToMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        playFrames(splash)
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        prefs.isLoggedIn(true)
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        playFrames(again)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
