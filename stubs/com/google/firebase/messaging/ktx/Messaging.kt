// Stand-in for Firebase messaging's Kotlin extension (not the real SDK): Firebase.messaging returns the one
// stand-in FirebaseMessaging of the process.
package com.google.firebase.messaging.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
