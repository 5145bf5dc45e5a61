// Stand-in for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx); the Firebase SDKs
// are not available to this build. Extensions such as Firebase.analytics hang off this object.
package com.google.firebase.ktx

object Firebase
