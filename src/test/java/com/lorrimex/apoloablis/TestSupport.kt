package com.lorrimex.apoloablis

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.lorrimex.apoloablis.data.AppPreferences
import com.lorrimex.apoloablis.module.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

// What the tests share: the app, the main looper, the database and a signed-in user.

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Read from the app each time; tests share it only through what it stores.
 */
val prefs: AppPreferences get() = AppPreferences.instance(app)

// Runs what is due and the next few frames (layout, fragment transitions)
fun idle() = repeat(5) { idleFor(16) }

/**
 * Moves the main looper's clock by millis, running what falls due. idle() covers 5 × 16 = 80 ms.
 */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun put(path: String, values: Map<String, Any?>) {
    // updateChildren merges: keys not given are kept, and a null value deletes its key.
    Firebase.database.getReference(path).updateChildren(values)
    idle()
}

/**
 * Null when the path holds nothing, when the read was cancelled, or when the answer did not come
 * within idle().
 */
fun read(path: String): Any? {
    var value: Any? = null
    Firebase.database.getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            value = snapshot.value
        }

        override fun onCancelled(error: DatabaseError) {}
    })
    idle()
    return value
}

// The database and the signed-in user outlive a test: each test starts from none. Frames come only as the
// clock moves on, so a spinner or a repeating animation doesn't keep idle() busy
fun resetServer() {
    ShadowChoreographer.setPaused(true)
    // Deletes the develop subtree, under which every test writes.
    put("", mapOf("develop" to null))
    // Only the Firebase user is signed out; prefs are not touched here.
    FirebaseAuth.getInstance().signOut()
}

// A user as sign-in and the phone screen leave them, with their contacts stored
fun signedInUser(premium: Boolean = false, contacts: Map<String, Any> = emptyMap(), range: Int = 1) {
    prefs.userId("me")
    prefs.email("me@example.com")
    prefs.firstName("Me")
    prefs.myPhoneNumber("09170000001")
    prefs.isLoggedIn(true)
    prefs.isPremiumUser(premium)
    prefs.range(range)
    // An empty contacts map stores nothing, so the user then has no contacts node.
    put("develop/Users/me", mapOf("name" to "Me", "email" to "me@example.com", "contactNumber" to "09170000001", "contacts" to contacts))
}

// Another user of the app at a place, with the contacts they keep
fun otherUser(id: String, name: String, number: String, latitude: Double, longitude: Double, contacts: Map<String, Any> = emptyMap()) {
    // lastUpdate is now, in milliseconds.
    put("develop/Users/$id", mapOf("name" to name, "contactNumber" to number, "motto" to "Hi", "link" to "example.com",
        "lastUpdate" to System.currentTimeMillis(), "contacts" to contacts))
    // Only "l" is written; the GeoQuery here reads nothing else.
    put("develop/UserGeopoints/$id", mapOf("l" to listOf(latitude, longitude)))
}

fun contact(name: String, category: String) = mapOf("name" to name, "category" to category)

// The system's permission dialog, answered by the user
fun answerPermissions(activity: MainActivity, grant: Boolean) {
    val permissions = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    // The grant is made on the app too, so later permission checks agree with the answer; a denial
    // revokes nothing.
    if (grant) shadowOf(app).grantPermissions(*permissions)
    // Request code 501; grant results are 0 for granted and -1 for denied, one for each
    // permission.
    activity.onRequestPermissionsResult(501, permissions, IntArray(3) { if (grant) 0 else -1 })
    idle()
}

fun startMain(): MainActivity {
    // Granted before the activity is built, so it finds them held and goes on.
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}

// The device's location fix
fun gps(enabled: Boolean) = shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled)

fun fix(latitude: Double, longitude: Double) {
    val location = Location(LocationManager.GPS_PROVIDER)
    location.latitude = latitude
    location.longitude = longitude
    // Android counts a Location without a time and an elapsed realtime as incomplete.
    location.time = System.currentTimeMillis()
    location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    idle()
}

// Draws frames as the screen would, until the activity finishes (the splash) or time is up
fun playFrames(activity: Activity, seconds: Long = 10) {
    // Frames are only drawn, never looked at, so a small offscreen bitmap will do.
    val canvas = Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
    // The limit is on the wall clock. Each pass moves the looper's clock by only 16 ms.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!activity.isFinishing && System.currentTimeMillis() < end) {
        idleFor(16)
        activity.window.decorView.draw(canvas)
    }
}

// The texts a user sees on a screen
fun visibleTexts(view: View): List<String> = when {
    // isShown is false when the view or any ancestor is hidden, or the view is not attached.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    // Children in order, depth first, so texts come out as the layout lists them.
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}
