// Stand-in for Firebase's Kotlin entry object (not the real SDK): the receiver of extension properties such as
// Firebase.messaging.
package com.google.firebase.ktx

object Firebase
