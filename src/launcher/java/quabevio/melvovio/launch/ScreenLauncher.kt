package quabevio.melvovio.launch

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowSystemClock
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import stubserver.StubServer

/**
 * The app's start on Robolectric, its host here. Not a test: only the "start" profile runs it, and it
 * asserts nothing.
 *
 *     mvn -B test -Pstart [-Dstart.activity=<class>] [-Dstart.action=<action>] [-Dstart.extras=key=value,...]
 *         [-Dstart.steps="<text>|<label>=<value>|..."]
 *
 * Robolectric starts the Application that the manifest names; this launches QuabeVioActivity (the
 * launcher) or the given activity with the given action and string extras (a screen's route is such an
 * extra, e.g. STARTING_ROUTE=...), lets the main looper run until the screen settles, follows the
 * activities that each one starts, then prints the visible texts of the last one and writes a PNG of
 * its window under target/screens/. Each step, as a user's input, clicks the view or Compose node that
 * shows or describes <text> ("hold <text>" long-presses it), or types <value> into the field whose label, hint or text is <label>;
 * the screen settles and the activities it starts are followed after each.
 * The stand-in server (stubs/server) answers the app's requests: it starts before the Application, which
 * is made lazily for that, and stops at the end. Services run as a device runs them: a bound one is created
 * for its binding, a started one is created once and each start is handed to it. The steps after "Another device"
 * run in a later start in a fresh process on a fresh app data (a second device), with the same server and its data.
 */
@RunWith(AndroidJUnit4::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [EnginePage::class])
@LazyApplication(LazyApplication.LazyLoad.ON)
class ScreenLauncher {
    private val started = mutableListOf<Activity>()
    private val controllers = mutableMapOf<Activity, ActivityController<out Activity>>()
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var serviceStarts = 0

    private val steps = System.getProperty("start.steps").orEmpty().split('|').filter { it.isNotBlank() }
    private val another = steps.indexOf("Another device")

    @Test
    fun start() {
        StubServer.start()
        // -Dstart.epub=<file>: the ePub builder makes an .otpub of that ePub (OtpubBuild.kt) instead
        System.getProperty("start.epub")?.let { return buildOtpub(File(it)) }
        start(if (another < 0) steps else steps.take(another))
    }

    /**
     * The steps after "Another device", as a new install's start: a fresh process (another instrumentation, of a package
     * with no class, gives this test a sandbox of its own) and app data; the first start's server, with its data, answers.
     */
    @Test
    @Config(instrumentedPackages = ["quabevio.melvovio.launch.anotherdevice"])
    fun startAnotherDevice() {
        if (another < 0) return
        println("[start] step: Another device")
        // libcore-lib binds to the first class loader that loads it (the first start's): this sandbox's loads a copy
        System.load(File(System.getProperty("java.library.path"), System.mapLibraryName("core-lib"))
            .copyTo(File.createTempFile("core-lib", ".so").apply { deleteOnExit() }, true).path)
        start(steps.drop(another + 1))
    }

    // the first start's server serves another device's start (its sandbox has no reach to it) and ends with the JVM
    @After
    fun stopServer() {
        if (another < 0) StubServer.stop()
    }

    private fun start(steps: List<String>) {
        // Frames come as the looper's clock advances (settle), so an endless animation can't keep the looper busy.
        ShadowChoreographer.setPaused(true)
        // a bound service is created for its binding (Robolectric's real bound services), as a device does
        System.setProperty("robolectric.bindRealServices", "true")
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // A returning user (-Dstart.firstRunDone=true): the first run is marked finished as it marks itself at its end.
        if (System.getProperty("start.firstRunDone").toBoolean()) FirstRunUtil.setNewFirstRunCompleted().also { settle() }
        val name = System.getProperty("start.activity").orEmpty().ifBlank { "quabevio.melvovio.activities.QuabeVioActivity" }
        var intent = Intent(context, Class.forName(name))
        System.getProperty("start.action").orEmpty().ifNotBlank { intent.action = it }
        // a value such as 42L is a long (e.g. a reading plan's PLAN_ID), true or false a boolean, any other a string
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            val key = it.substringBefore('=').trim()
            val value = it.substringAfter('=').trim()
            if (value == "true" || value == "false") intent.putExtra(key, value.toBoolean())
            else value.removeSuffix("L").toLongOrNull()?.takeIf { value.endsWith('L') }?.let { long -> intent.putExtra(key, long) } ?: intent.putExtra(key, value)
        }
        var activity: Activity = follow(launch(intent))
        var toasts = 0
        var notifications = 0
        steps.forEach { step ->
            // "Back" that no view shows is the device's back button
            val done = if (step.startsWith("select ")) EnginePage.shown?.select(step.removePrefix("select ")) != null
                // "Restart" is a later start: every screen closes and the launch intent starts again, on the same app data
                else if (step == "Restart") { started.forEach { controllers[it]?.close() }; started.clear(); controllers.clear(); activity = launch(intent); true }
                // "Alarm": the next alarm that the app set goes off, as the device's clock reaches it
                else if (step == "Alarm") shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()?.operation?.let { it.send(); true } == true
                else if (step.startsWith("@")) tap(roots(activity).first(), step.substring(1))
                // "hold <text>" long-presses what shows or describes that text
                else if (step.startsWith("hold ")) roots(activity).any { input(it, step.removePrefix("hold "), null, hold = true) } else roots(activity).any { input(it, step.substringBefore('=').trim(), step.substringAfter('=', "").takeIf { '=' in step }) } ||
                (step == "Back").also { if (it) activity.onBackPressed() }
            println("[start] step: $step" + if (done) "" else " (not found)")
            settle(activity)
            ShadowToast.getTextOfLatestToast()?.takeIf { ShadowToast.shownToastCount() > toasts }?.let { println("[start]   toast: $it") }
            toasts = ShadowToast.shownToastCount()
            shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.drop(notifications).forEach {
                println("[start]   notification: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
                notifications++
            }
            activity = follow(activity)
            println("[start]   now: ${activity.javaClass.simpleName}: " + LinkedHashSet<String>().also { texts -> roots(activity).forEach { collectTexts(it, texts) } }.joinToString(" | "))
        }
        // what the last draw made (e.g. the reader's web view, whose engine page then reports) runs its course
        settle(activity)
        val root = activity.window.decorView
        val texts = LinkedHashSet<String>()
        roots(activity).forEach { collectTexts(it, texts) }
        println("[start] screen: ${activity.javaClass.name}")
        texts.forEach { println("[start]   text: $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // the dialog and popups shown over it, each where it stands on the screen, the latest on top
        roots(activity).dropLast(1).reversed().forEach { window ->
            val at = IntArray(2).also { window.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        val dir = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
        val png = File(dir, activity.javaClass.simpleName + ".png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] picture: $png (${bitmap.width}x${bitmap.height})")
    }

    /** Follows the activities that [first] starts, and those that they start, to the last one. */
    private fun follow(first: Activity): Activity {
        var activity = first
        for (hop in 0 until 8) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            val target = next.component?.className ?: break
            // One reordered to the front was started before: that one comes to the front, no new one.
            if (next.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0 && started.any { it.javaClass.name == target }) continue
            println("[start] ${activity.javaClass.name} started $target")
            launch(next).takeUnless { it.isFinishing }?.let { activity = it }
        }
        // One that closes itself (e.g. the main activity's resize helper, the first run at its end) leaves the one under it shown,
        // and resumed, as a device resumes it.
        val top = started.lastOrNull { !it.isFinishing } ?: activity
        if (!resumed(top)) controllers[top]?.resume()?.also { settle(top) }
        return top
    }

    private fun resumed(activity: Activity) = (activity as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) != false

    /**
     * The showing dialog's window first, then the activity's; each is drawn first, which lays out what
     * Compose composed since (its nodes show only what was laid out).
     */
    private fun roots(activity: Activity): List<View> =
        (popups() + listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView))
            .onEach { it.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) }

    /** Clicks (or, to [hold], long-presses) what shows or describes [label], or types [value] into the field it labels; false if none does. */
    private fun input(view: View, label: String, value: String?, hold: Boolean = false): Boolean {
        if (view.visibility != View.VISIBLE) return false
        if (view is ViewRootForTest && input(view.semanticsOwner.unmergedRootSemanticsNode, label, value, hold)) return true
        if (view is ViewGroup) for (i in 0 until view.childCount) if (input(view.getChildAt(i), label, value, hold)) return true
        val shows = (view is TextView && (view.text.toString() == label || view.hint?.toString() == label)) ||
            view.contentDescription?.toString() == label
        if (!shows) return false
        if (value != null) return (view as? TextView)?.let { it.text = value; true } ?: false
        // a long press goes to the nearest view that takes one
        if (hold) return generateSequence(view) { it.parent as? View }.firstOrNull { it.isLongClickable }?.performLongClick() == true
        // a label (android:labelFor) stands for the control it labels; a list's row is clicked as its list's item
        var target: View? = (view.parent as? View)?.findViewById(view.labelFor) ?: view
        while (target != null && !target.isClickable && target.parent !is AdapterView<*>) target = target.parent as? View
        (target?.parent as? AdapterView<*>)?.let { list -> list.getPositionForView(target).let { return list.performItemClick(target, it, list.getItemIdAtPosition(it)) } }
        return (target ?: view).performClick() || target is Checkable
    }

    private fun input(node: SemanticsNode, label: String, value: String?, hold: Boolean): Boolean {
        node.children.forEach { if (input(it, label, value, hold)) return true }
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        if (label !in texts) return false
        var target: SemanticsNode? = node
        val click = if (hold) SemanticsActions.OnLongClick else SemanticsActions.OnClick
        val action = if (value != null) SemanticsActions.SetText else click
        while (target != null && action !in target.config) target = target.parent
        val config = target?.config ?: return false
        return if (value != null) config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value)) == true
        else config[click].action?.invoke() == true
    }

    /** The popup windows shown (e.g. a Compose drop-down menu, a PopupMenu in its PopupWindow), the latest first. */
    private fun popups(): List<View> = Class.forName("android.view.WindowManagerGlobal").let { global ->
        (global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>)
            .filterIsInstance<View>().filter { it.isShown && it.javaClass.name != "com.android.internal.policy.DecorView" }.reversed()
    }

    /**
     * A finger's tap at "x,y" (dp from the window's top left), for a control that shows no text and has no description,
     * or its drag from "x,y" to "x2,y2" ("x,y>x2,y2", e.g. to scroll a list), moving in ten steps.
     */
    private fun tap(root: View, at: String): Boolean {
        val (x, y, x2, y2) = (at.split('>') + at.substringBefore('>')).take(2).flatMap { it.split(',') }.map { it.trim().toFloat() * root.resources.displayMetrics.density }
        val time = SystemClock.uptimeMillis()
        return (listOf(MotionEvent.ACTION_DOWN to 0) + (1..10).map { MotionEvent.ACTION_MOVE to it }.takeIf { '>' in at }.orEmpty() + (MotionEvent.ACTION_UP to 10)).all { (action, step) ->
            MotionEvent.obtain(time, time + step * 16L, action, x + (x2 - x) * step / 10, y + (y2 - y) * step / 10, 0).let { root.dispatchTouchEvent(it).also { _ -> it.recycle() } }
        }
    }

    private fun launch(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The one shown so far pauses as the new one comes over it.
        started.lastOrNull { !it.isFinishing && resumed(it) }?.let { controllers[it]?.pause() }
        val controller = Robolectric.buildActivity(cls, intent).setup()
        val activity = controller.get().also { started += it; controllers[it] = controller }
        settle(activity)
        return activity
    }

    /**
     * Runs the main looper, including what is posted with a delay, for five seconds of its clock,
     * pausing in between so that the screen's background tasks can post their results, at most 30 s of
     * wall time, as an endless animation never lets the looper go idle; each pass draws the windows of
     * [activity], which lays out what Compose composed in it.
     */
    private fun settle(activity: Activity? = null) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 30_000
        repeat(50) {
            val until = SystemClock.uptimeMillis() + 100
            while (System.currentTimeMillis() < end) {
                val next = looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()
                if (!looper.isIdle) looper.runOneTask()
                else if (next > 0 && SystemClock.uptimeMillis() + next <= until) ShadowSystemClock.advanceBy(Duration.ofMillis(next))
                else break
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis((until - SystemClock.uptimeMillis()).coerceAtLeast(0)))
            runServices()
            activity?.let { roots(it) }
            Thread.sleep(40)
        }
    }

    /** Hands each start of a service (e.g. the audio downloads) to that service, created at its first start. */
    private fun runServices() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component?.className ?: continue
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create() }
                .withIntent(intent).startCommand(0, ++serviceStarts)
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
