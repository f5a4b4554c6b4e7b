/*
 * Runs as an ActivityScenario action that casts the received activity to ComponentActivity and
 * passes it, with holder, to one of two imported functions.
 */
package unnamed

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.a as composeUiTestA
import androidx.compose.ui.test.junit4.a as androidComposeTestRuleA
import androidx.test.core.app.ActivityScenario
import kotlin.jvm.internal.Ref

class ActivityActionRunner(
    val holder: Ref.DatabaseRecord<*>,
    val selector: Int,
) : ActivityScenario.ActivityAction<Activity> {
    override fun perform(activity: Activity) {
        val componentActivity = activity as ComponentActivity
        // Selector 0 takes the first branch; any other value takes the second.
        when (selector) {
            0 -> androidComposeTestRuleA(holder, componentActivity)
            else -> composeUiTestA(holder, componentActivity)
        }
    }
}
