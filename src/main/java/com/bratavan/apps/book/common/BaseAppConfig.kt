/*
 * Holds compile-time constants for an email and a password used for Firebase authentication.
 */
package com.bratavan.apps.book.common

class BaseAppConfig {
    companion object {
        const val FIREBASE_AUTH_EMAIL = "user@company.example"
        const val FIREBASE_AUTH_PASSWORD = "YOUR_FIREBASE_AUTH_PASSWORD"
    }
}
