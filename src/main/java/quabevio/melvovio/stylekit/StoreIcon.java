/*
 * Forwards store-icon drawing to Android65UIRefresh.drawStoreIcon, fixing the resizing mode to
 * AspectFit and passing bounds and tapped state through.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.master.Android65UIRefresh;

public class StoreIcon {
    public static void draw(Canvas canvas, RectF bounds, boolean isTapped) {
        Android65UIRefresh.drawStoreIcon(canvas, bounds, Android65UIRefresh.ResizingBehavior.AspectFit, isTapped);
    }
}
