/*
 * Implements AppPreferences by hand over the same private preferences file named in the interface
 * annotation. Each getter reads one key and returns a fixed fallback when that key is absent. Each
 * setter opens an editor, writes its key and saves it with apply. The generic actions expose the
 * raw SharedPreferences, key checks, single-key removal, listener registration and two kinds of
 * reset.
 */
package com.lorrimex.apoloablis.data

import android.content.Context
import android.content.SharedPreferences
import de.devland.esperandro.SharedPreferenceActions

@Suppress("ApplySharedPref")
class AppPreferencesImpl(context: Context) :
    AppPreferences,
    SharedPreferenceActions {

    /**
     * Obtained once per instance; every method below reads from and writes to this one object.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(
        "com.lorrimex.apoloablis",
        Context.MODE_PRIVATE
    )

    override fun isLoggedIn() = preferences.getBoolean("isLoggedIn", false)
    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a read
     * straight after this call already returns the new value.
     */
    override fun isLoggedIn(isLoggedIn: Boolean) =
        preferences.edit().putBoolean("isLoggedIn", isLoggedIn).apply()

    override fun isPremiumUser() = preferences.getBoolean("isPremiumUser", false)
    override fun isPremiumUser(isPremiumUser: Boolean) =
        preferences.edit().putBoolean("isPremiumUser", isPremiumUser).apply()

    /**
     * A string key that has never been stored reads as an empty string rather than null.
     */
    override fun firstName() = preferences.getString("firstName", "")
    override fun firstName(firstName: String) =
        preferences.edit().putString("firstName", firstName).apply()

    override fun lastName() = preferences.getString("lastName", "")
    override fun lastName(lastName: String) =
        preferences.edit().putString("lastName", lastName).apply()

    override fun email() = preferences.getString("email", "")
    override fun email(email: String) =
        preferences.edit().putString("email", email).apply()

    override fun pictureUrl() = preferences.getString("pictureUrl", "")
    override fun pictureUrl(pictureUrl: String) =
        preferences.edit().putString("pictureUrl", pictureUrl).apply()

    /**
     * Passing null removes the latitude key, so latitude() then returns its fallback instead of
     * null.
     */
    override fun latitude(latitude: String?) =
        preferences.edit().putString("latitude", latitude).apply()

    override fun latitude() = preferences.getString("latitude", "")

    override fun longitude(longitude: String?) =
        preferences.edit().putString("longitude", longitude).apply()

    override fun longitude() = preferences.getString("longitude", "")

    override fun userId(uid: String) = preferences.edit().putString("userId", uid).apply()
    override fun userId() = preferences.getString("userId", "")

    override fun contacts() = preferences.getString("contacts", "")
    override fun contacts(contacts: String?) =
        preferences.edit().putString("contacts", contacts).apply()

    override fun range(range: Int) =
        preferences.edit().putInt("range", range).apply()

    /**
     * Returns -1 when no range has been stored.
     */
    override fun range(): Int = preferences.getInt("range", -1)

    override fun myPhoneNumber(myPhoneNumber: String?) =
        preferences.edit().putString("myPhoneNumber", myPhoneNumber).apply()

    override fun myPhoneNumber(): String? = preferences.getString("myPhoneNumber", "")

    /**
     * Unlike the other boolean settings, the tooltip flag reads as true until false is stored.
     */
    override fun showScanningTooltip() = preferences.getBoolean("showScanningTooltip", true)
    override fun showScanningTooltip(showScanningTooltip: Boolean) =
        preferences.edit().putBoolean("showScanningTooltip", showScanningTooltip).apply()

    // Default SharedPreference Actions
    override fun get() = preferences

    override fun contains(key: String) = preferences.contains(key)

    override fun remove(key: String) = preferences.edit().remove(key).apply()

    override fun registerOnChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * clear removes every key in the file, including keys not declared here, whereas clearDefined
     * removes only the thirteen declared keys.
     */
    override fun clear() = preferences.edit().clear().apply()

    override fun clearDefined() {
        // All thirteen removals are queued on one editor and saved together by the single apply at
        // the end.
        val editor = preferences.edit()

        editor.remove("lastName")
        editor.remove("myPhoneNumber")
        editor.remove("pictureUrl")
        editor.remove("latitude")
        editor.remove("range")
        editor.remove("isPremiumUser")
        editor.remove("userId")
        editor.remove("firstName")
        editor.remove("isLoggedIn")
        editor.remove("showScanningTooltip")
        editor.remove("email")
        editor.remove("contacts")
        editor.remove("longitude")
        editor.apply()
    }

    /**
     * Writes each setting's current value back, so keys that were absent get stored with their
     * fallback value; for example, an unset range is saved as -1 and an unset showScanningTooltip
     * is saved as true.
     */
    override fun initDefaults() {
        // The ?: "" turns a null read into an empty string because these setters take a non-null
        // String.
        lastName(lastName() ?: "")
        myPhoneNumber(myPhoneNumber())
        pictureUrl(pictureUrl() ?: "")
        latitude(latitude())
        range(range())
        isPremiumUser(isPremiumUser())
        userId(userId() ?: "")
        firstName(firstName() ?: "")
        isLoggedIn(isLoggedIn())
        showScanningTooltip(showScanningTooltip())
        email(email() ?: "")
        contacts(contacts())
        longitude(longitude())
    }
}
