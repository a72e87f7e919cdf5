// Stand-in for Firebase's ktx entry point object `Firebase`, working in memory.
package com.google.firebase.ktx

object Firebase
