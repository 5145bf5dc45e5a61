package com.elrevan.coloryz

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge

/**
 * Base of the Compose screens: content draws behind the system bars, and each screen pads
 * itself with statusBarsPadding / navigationBarsPadding.
 */
open class BaseComposeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any subclass calls setContent, because subclasses call super.onCreate first.
        enableEdgeToEdge()
    }
}
