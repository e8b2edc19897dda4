// Stand-in for the Firebase Realtime Database Kotlin extensions (firebase-database-ktx), which are not served here:
// Firebase.database is the process's in-memory database (see FirebaseDatabase).
package com.google.firebase.database.ktx

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

val Firebase.database: FirebaseDatabase
    get() = FirebaseDatabase.getInstance()
