package app.consent

import android.content.SharedPreferences
import java.util.UUID

/**
 * The anonymous id of this installation for the consent layer, made once and kept in the preferences.
 */
class UserRepository(private val sharedPreferences: SharedPreferences) {
    val userId: String by lazy {
        sharedPreferences.getString(USER_ID_KEY, null) ?: UUID.randomUUID().toString().also {
            sharedPreferences.edit().putString(USER_ID_KEY, it).apply()
        }
    }

    private companion object {
        const val USER_ID_KEY = "Didomi_User_Id"
    }
}
