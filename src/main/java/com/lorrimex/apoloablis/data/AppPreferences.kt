/*
 * Declares the app's stored user settings over one private shared-preferences file, together with
 * the library's generic preference actions. Each setting is a pair of methods with the same name:
 * one that reads with no argument and one that writes with one argument. Callers get an
 * implementation only through instance, and the fallback values that apply when a key is unset are
 * the ones that implementation's getters use.
 */
package com.lorrimex.apoloablis.data

import android.content.Context
import de.devland.esperandro.SharedPreferenceActions
import de.devland.esperandro.SharedPreferenceMode
import de.devland.esperandro.annotations.Default
import de.devland.esperandro.annotations.SharedPreferences

@SharedPreferences(
    name = "com.lorrimex.apoloablis",
    mode = SharedPreferenceMode.PRIVATE
)
interface AppPreferences : SharedPreferenceActions {
    fun isLoggedIn(): Boolean
    fun isLoggedIn(isLoggedIn: Boolean)
    @Default(ofBoolean = false)
    fun isPremiumUser(): Boolean
    fun isPremiumUser(isPremiumUser: Boolean)
    fun firstName(): String?
    fun firstName(firstName: String)
    fun lastName(): String?
    fun lastName(lastName: String)
    fun email(): String?
    fun email(email: String)
    fun pictureUrl(): String?
    fun pictureUrl(pictureUrl: String)
    fun latitude(): String?
    fun latitude(latitude: String?)
    fun longitude(): String?
    fun longitude(longitude: String?)
    fun userId(): String?
    fun userId(uid: String)
    fun contacts(): String?
    fun contacts(contacts: String?)
    fun range(): Int
    @Default(ofInt = 1)
    fun range(range: Int)
    fun myPhoneNumber(): String?
    fun myPhoneNumber(myPhoneNumber: String?)
    @Default(ofBoolean = true)
    fun showScanningTooltip(): Boolean
    fun showScanningTooltip(showScanningTooltip: Boolean)

    companion object {
        // Each call builds a new wrapper, but every wrapper opens the same named file, so a value
        // written through one is visible through the others.
        fun instance(context: Context): AppPreferences {
            return AppPreferencesImpl(context)
        }
    }
}
