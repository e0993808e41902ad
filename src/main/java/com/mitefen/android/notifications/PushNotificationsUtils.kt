package com.mitefen.android.notifications

import com.google.firebase.messaging.FirebaseMessaging

class PushNotificationsUtils {
    var fcmToken: String? = null
    val osName = "Android"

    fun sendTokenToServer(register: Boolean) {
        getRegistrationToken(register)
    }

    /**
     * Runs asynchronously. On failure no token is stored and neither server call runs.
     */
    fun getRegistrationToken(register: Boolean) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener

            // Store the new registration token
            fcmToken = task.result

            // The token is stored before either call, so both calls see the new value.
            if (register) {
                registerTokenToServer()
            } else {
                unregisterTokenToServer()
            }
        }
    }

    fun registerTokenToServer() {
        // No server call is made; the token is only read
        fcmToken
    }

    fun unregisterTokenToServer() {
        // No server call is made; the token is only read
        fcmToken
    }
}
