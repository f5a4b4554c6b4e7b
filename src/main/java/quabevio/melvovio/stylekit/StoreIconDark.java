/*
 * Forwards drawing to Android65UIRefreshDark.drawStoreIconDark, fixing the resizing mode to
 * AspectFit and passing bounds and tapped state through.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.Android65UIRefreshDark;

public class StoreIconDark {
    public static void draw(Canvas canvas, RectF bounds, boolean isTapped) {
        Android65UIRefreshDark.drawStoreIconDark(canvas, bounds, Android65UIRefreshDark.ResizingBehavior.AspectFit, isTapped);
    }
}
