/*
 * Static helpers that hand path closing and canvas fitting to PathCommands, plus one that closes a
 * path and resets a paint so the next shape starts from default paint settings with only the given
 * flags.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * More style-kit drawing steps (see PathCommands).
 */
public final class DrawingUtils {
    private DrawingUtils() {
    }

    public static void closeWithLines(Path path, float x1, float y1, float x2, float y2) {
        PathCommands.closeTrianglePath(path, x1, y1, x2, y2);
    }

    public static void closeAndResetPaint(Path path, Paint paint, int flags) {
        path.close();
        // setFlags must follow reset, because reset restores the default settings and would
        // overwrite flags set earlier.
        paint.reset();
        paint.setFlags(flags);
    }

    public static float translateToFrame(Canvas canvas, float left, float top, RectF frame, float designWidth) {
        return PathCommands.translateCanvasScale(canvas, left, top, frame, designWidth);
    }
}
