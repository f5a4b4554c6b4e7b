package quabevio.melvovio.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.window.layout.WindowMetricsCalculator

import quabevio.melvovio.R

/*
 * Utility functions to help with good practices during development and debugging.
 */
object UIUtils {
    /**
     * Holds densityDpi and stays 0 until initScreenDimensions runs. Until then dp-to-pixel
     * conversion returns 0 and pixel-to-dp divides by zero.
     */
    private var density = 0f
    private var windowSizeClass: WindowSizeClass? = null
    @JvmStatic
    var width = 0
        private set
    @JvmStatic
    var height = 0
        private set

    /*
     * Convert dp to pixels, taking into account the density of the screen.
     */
    @JvmStatic
    fun convertDpToPixels(dp: Float): Float {
        // 160 dpi is the baseline where 1 dp is 1 pixel. At 480 dpi, 10 dp is 30 pixels.
        return dp * (density / 160)
    }

    /*
     * Convert pixels to density-independent pixel
     */
    @JvmStatic
    fun convertPixelsToDp(px: Float): Float {
        // The inverse of convertDpToPixels. At 480 dpi, 30 pixels is 10 dp.
        return px / (density / 160)
    }

    /*
     * Throw an exception if called on the UI thread.
     */
    @JvmStatic
    fun enforceNotOnUIThread() {
        // Compares against the main looper's thread, so the check holds whichever thread calls it.
        if (Thread.currentThread() === Looper.getMainLooper().thread) {
            throw RuntimeException("Don't call this method from the UI thread; try wrapping it it in an AsyncTask")
        }
    }

    fun enforceOnUIThread() {
        if (Thread.currentThread() !== Looper.getMainLooper().thread) {
            throw RuntimeException("This method must be called from the UI thread")
        }
    }

    /*
     * Helper method to find a view, eliminating the type cast requirement any time
     * we want to get a view from an XML layout.
     */
    fun <T : View?> findView(root: View, id: Int): T {
        // The cast is unchecked. A wrong T only fails later, where the result is used as T.
        return root.findViewById<View>(id) as T
    }

    /*
     * Create a confirmation dialog with a message and OK and Cancel buttons
     */
    fun showConfirmDialog(context: Context?, displayMessage: CharSequence?, confirmListener: DialogInterface.OnClickListener?) {
        // Cancel has no listener and just dismisses. Only OK runs confirmListener.
        AlertDialog.Builder(context)
                .setMessage(displayMessage)
                .setCancelable(false) // Android "Back" button will not dismiss the dialog
                .setPositiveButton(R.string.about_ok, confirmListener)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
    }

    /***
     * Create a confirmation dialog with a message and OK and Cancel buttons
     */
    @JvmStatic
    fun showConfirmDialog(context: Context?, messageResourceId: Int, confirmListener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context)
                .setMessage(messageResourceId)
                .setCancelable(false) // Android "Back" button will not dismiss the dialog
                .setPositiveButton(R.string.about_ok, confirmListener)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
    }

    /***
     * Create a confirmation dialog with a message and OK and Cancel buttons, with a listener for each
     */
    fun showConfirmDialog(context: Context?, messageResourceId: Int, confirmListener: DialogInterface.OnClickListener?, rejectListener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context)
                .setMessage(messageResourceId)
                .setCancelable(false) // Android "Back" button will not dismiss the dialog
                .setPositiveButton(R.string.about_ok, confirmListener)
                .setNegativeButton(R.string.cancel, rejectListener)
                .create()
                .show()
    }

    /**
     * Reads the default display's metrics each call, independent of the values cached by
     * initScreenDimensions.
     */
    @JvmStatic
    fun getMetrics(context: Context): DisplayMetrics {
        val metrics = DisplayMetrics()
        val window = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        window.defaultDisplay.getMetrics(metrics)
        return metrics
    }

    /*
     * Remove the soft keyboard from a particular window
     */
    @JvmStatic
    fun hideSoftKeyboard(view: View?) {
        if (view != null) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flag 0 hides the keyboard with no extra conditions. A null view does nothing.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    @JvmStatic
    fun initScreenDimensions(activity: Activity) {
        // Density must be set before the size class is computed, because that computation converts
        // pixels to dp.
        density = activity.resources.displayMetrics.densityDpi.toFloat()

        // Use deprecated but reliable method to get width and height
        val displayMetrics = DisplayMetrics()
        // Width and height are the display size in pixels. The size class below uses the current
        // window bounds instead, which can differ in split-screen.
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        width = displayMetrics.widthPixels
        height = displayMetrics.heightPixels

        // Use current preferred API to calculate windowSizeClass
        val bounds = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).bounds.toComposeRect().size
        // The size class is computed from the window size in dp. With a 1080 px wide window at 480
        // dpi, the width is 360 dp.
        windowSizeClass = WindowSizeClass.calculateFromSize(
                DpSize(
                        width = convertPixelsToDp(bounds.width).dp,
                        height = convertPixelsToDp(bounds.height).dp
                )
        )
    }

    /*
     * Show the soft keyboard for the given view.
     */
    fun showSoftKeyboard(view: View?) {
        if (view != null) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The view normally needs focus for the keyboard to attach to it.
            imm.showSoftInput(view, 0)
        }
    }

    @JvmStatic
    fun isTablet(): Boolean {
            // Stays false until initScreenDimensions has run. Both width and height must be
            // non-compact, so a wide but short landscape phone window is not a tablet.
            return windowSizeClass != null &&
                    windowSizeClass!!.widthSizeClass != WindowWidthSizeClass.Compact &&
                    windowSizeClass!!.heightSizeClass != WindowHeightSizeClass.Compact
        }

    @JvmStatic
    fun isPhone(): Boolean {
            // Also true before initScreenDimensions has set the size class.
            return !isTablet()
        }
}
