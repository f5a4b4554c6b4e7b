package quabevio.melvovio.launch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start on Robolectric, its host here. Not a test: only the "start" profile runs it, and it
 * asserts nothing.
 *
 *     mvn -B test -Pstart [-Dstart.activity=<class>] [-Dstart.action=<action>] [-Dstart.extras=key=value,...]
 *
 * Robolectric starts the Application that the manifest names; this launches QuabeVioActivity (the
 * launcher) or the given activity with the given action and string extras (a screen's route is such an
 * extra, e.g. STARTING_ROUTE=...), lets the main looper run until the screen settles, follows the
 * activities that each one starts, then prints the visible texts of the last one and writes a PNG of
 * its window under target/screens/.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ScreenLauncher {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val name = System.getProperty("start.activity").orEmpty().ifBlank { "quabevio.melvovio.activities.QuabeVioActivity" }
        var intent = Intent(context, Class.forName(name))
        System.getProperty("start.action").orEmpty().ifNotBlank { intent.action = it }
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }
            .forEach { intent.putExtra(it.substringBefore('=').trim(), it.substringAfter('=').trim()) }
        var activity: Activity = launch(intent)
        for (hop in 0 until 8) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            val target = next.component?.className ?: break
            println("[start] ${activity.javaClass.name} started $target")
            intent = next
            activity = launch(intent)
        }
        val root = activity.window.decorView
        val texts = LinkedHashSet<String>()
        collectTexts(root, texts)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { collectTexts(it, texts) }
        println("[start] screen: ${activity.javaClass.name}")
        texts.forEach { println("[start]   text: $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
        val png = File(dir, activity.javaClass.simpleName + ".png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] picture: $png (${bitmap.width}x${bitmap.height})")
    }

    private fun launch(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        settle()
        return activity
    }

    /**
     * Runs the main looper, including what is posted with a delay, for five seconds of its clock,
     * pausing in between so that the screen's background tasks can post their results.
     */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(50) {
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(40)
        }
    }

    private fun collectTexts(view: View, out: MutableSet<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewRootForTest) collectSemantics(view.semanticsOwner.unmergedRootSemanticsNode, out)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    private fun collectSemantics(node: SemanticsNode, out: MutableSet<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotBlank()) out += it.text }
        node.children.forEach { collectSemantics(it, out) }
    }

    private inline fun String.ifNotBlank(block: (String) -> Unit) {
        if (isNotBlank()) block(this)
    }
}
