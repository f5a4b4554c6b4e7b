/*
 * Thin static wrappers around Android platform calls and casts, so callers reach these types only
 * through this class. Each method performs one call, constructor or cast and keeps no state
 * between calls.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.icu.text.DateFormat;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorBoundsInfo;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class ApiCompat
{
  /**
   * Returns the enum ordinal, so the number depends on the declaration order of
   * DateFormat.HourCycle; the other hourCycle methods work the same way.
   */
  public static int hourCycle23() { return DateFormat.HourCycle.HOUR_CYCLE_23.ordinal(); }

  public static int hourCycle24() { return DateFormat.HourCycle.HOUR_CYCLE_24.ordinal(); }

  public static PackageManager.PackageInfoFlags packageInfoFlagsNone() { return PackageManager.PackageInfoFlags.of(0L); }

  /**
   * Passes true for fallback line spacing and null metrics, so BoringLayout allocates a new
   * Metrics; the result is null when the text cannot be laid out as a single boring line.
   */
  public static BoringLayout.Metrics isBoring(CharSequence text, TextPaint paint, TextDirectionHeuristic dir) { return BoringLayout.isBoring(text, paint, dir, true, null); }

  /**
   * Parameter order differs from the platform constructor: fallbackLineSpacing is taken before
   * ellipsize here but passed last.
   */
  public static BoringLayout createBoringLayout(CharSequence text, TextPaint paint, int width, Layout.Alignment align, float spacingmult, float spacingadd, BoringLayout.Metrics metrics, boolean includePad, boolean fallbackLineSpacing, TextUtils.TruncateAt ellipsize, int ellipsizedWidth) { return new BoringLayout(text, paint, width, align, spacingmult, spacingadd, metrics, includePad, ellipsize, ellipsizedWidth, fallbackLineSpacing); }

  public static AccessibilityManager.AccessibilityServicesStateChangeListener asAccessibilityListener(Object listener) { return (AccessibilityManager.AccessibilityServicesStateChangeListener) listener; }

  public static EditorBoundsInfo.Builder newEditorBoundsInfoBuilder() {
    return new EditorBoundsInfo.Builder();
  }

  public static OnBackInvokedCallback asBackCallback(Object callback) {
    return (OnBackInvokedCallback) callback;
  }

  public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
    // Priority 1000000 is the platform's PRIORITY_OVERLAY, so this callback is invoked ahead of
    // callbacks registered at default priority.
    dispatcher.registerOnBackInvokedCallback(1000000, callback);
  }

  public static int hourCycle11() { return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal(); }

  public static int hourCycle12() { return DateFormat.HourCycle.HOUR_CYCLE_12.ordinal(); }
}
