/*
 * Enables Firebase Realtime Database disk persistence once at process start; this setting must be
 * applied before any other use of the database instance.
 */
package com.lorrimex.apoloablis.base

import android.app.Application
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Firebase.database.setPersistenceEnabled(true)
    }

}
