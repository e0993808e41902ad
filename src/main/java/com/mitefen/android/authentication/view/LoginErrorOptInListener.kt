/*
 * Callbacks that report whether sending the verification mail succeeded, each carrying a message
 * to show.
 */
package com.mitefen.android.authentication.view

interface LoginErrorOptInListener {
    fun onSendVerificationMailSuccess(successMessage: String)
    fun onSendVerificationMailError(errorMessage: String)
}
