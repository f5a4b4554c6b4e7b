/*
 * Starts a transparent activity at most once per process and has it close itself after its first
 * composition.
 */
package quabevio.melvovio.fragments.split.views

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Transparent activity that finishes itself as soon as its content has been composed.
 */
class ResizeMainActivityTransparentActivity: ComponentActivity() {
    companion object {
        /**
         * The flag is held in the companion object, so it lasts for the whole process. Nothing
         * here resets it, so every call after the first does nothing.
         */
        private var alreadyLaunched = false

        /**
         * Launches [ResizeMainActivityTransparentActivity] unless it has already been launched
         */
        fun launchIfNeeded(context: Context) {
            if (!alreadyLaunched) {
                alreadyLaunched = true
                val intent = Intent(context, ResizeMainActivityTransparentActivity::class.java)
                // This flag lets startActivity succeed when the context is not an Activity, for
                // example an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Box(Modifier, contentAlignment = Alignment.TopStart) {}
            // SideEffect runs after the composition has been applied, so finish is called only
            // once the empty Box has been set as the content.
            SideEffect {
                finish()
            }
        }
    }
}
