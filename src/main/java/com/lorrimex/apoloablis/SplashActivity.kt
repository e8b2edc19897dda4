/*
 * Shows the splash layout and waits for its MotionLayout animation to finish before choosing the
 * next screen. The AppPreferences instance obtained in onCreate is captured by the transition
 * listener, so the login check runs only when the animation completes, not when the activity is
 * created. Of the four listener callbacks, only onTransitionCompleted does anything: it opens
 * MainActivity for a logged-in user and LoginActivity otherwise, then closes the splash.
 */
package com.lorrimex.apoloablis

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.module.login.LoginActivity
import com.lorrimex.apoloablis.module.main.MainActivity

class SplashActivity : AppCompatActivity() {

    private val SPLASH_TIME_OUT: Long = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val appPreferences = AppPreferences.instance(this)

        val motionLayout = findViewById<MotionLayout>(
            R.id.motionLayout
        )
        // Navigation depends entirely on this listener, so a layout whose transition never
        // completes leaves the user on the splash.
        motionLayout.setTransitionListener(object :
            MotionLayout.TransitionListener {
            override fun onTransitionStarted(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int
            ) {
            }

            override fun onTransitionChange(
                motionLayout: MotionLayout?,
                startId: Int,
                endId: Int,
                progress: Float
            ) {
            }

            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                // Once the splash animation ends, route to the main or login screen
                if (appPreferences.isLoggedIn()) {
                    startActivity(Intent(applicationContext, MainActivity::class.java))
                } else {
                    startActivity(Intent(applicationContext, LoginActivity::class.java))
                }
                // Removes the splash from the back stack, so pressing back on the next screen does
                // not return here.
                finish();
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout?,
                triggerId: Int,
                positive: Boolean,
                progress: Float
            ) {
            }
        })
    }

    override fun onStart() {
        super.onStart()
    }
}
