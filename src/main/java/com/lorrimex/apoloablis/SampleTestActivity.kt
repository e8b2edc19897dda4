/*
 * Displays the fragment_overview layout as a full screen and initialises AppPreferences with this
 * activity as its context.
 */
package com.lorrimex.apoloablis

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorrimex.apoloablis.data.AppPreferences

class SampleTestActivity : AppCompatActivity() {

    private val SPLASH_TIME_OUT: Long = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_overview)

        AppPreferences.instance(this)
    }

    override fun onStart() {
        super.onStart()
    }
}
