/*
 * Small drawing helpers. One group appends fixed sequences of absolute and relative line commands
 * to a Compose PathBuilder: some start a fresh builder at a moveTo, and some close the contour and
 * hand back the builder's node list. A second group changes an android.graphics Path, Paint or
 * Canvas in a fixed order, and a few helpers do plain arithmetic or string work. Relative commands
 * are measured from wherever the previous command ended, so the order of the calls inside each
 * helper is part of the shape it draws. Nothing here keeps state of its own. Every change lands in
 * the builder, path, paint or canvas passed in.
 */
@file:JvmName("PathCommands")

package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.text.TextStyle
import java.util.Locale

/**
 * Starts at (startX, startY), draws to (x, y), then runs vertically to endY with x unchanged. For
 * example, (0, 0, 10, 5, 20) gives the points (0,0), (10,5), (10,20). The builder is returned open
 * for further commands.
 */
fun newPathLineVertical(startX: Float, startY: Float, x: Float, y: Float, endY: Float): PathBuilder =
    PathBuilder().apply { moveTo(startX, startY); lineTo(x, y); verticalLineTo(endY) }

/**
 * lineToRelative moves by (dx, dy) from the current point. The two absolute lines then hold y and
 * then x fixed. From (2,2) with (3, 1, 8, 0), the points are (5,3), (8,3), (8,0).
 */
fun appendRelLineHorizVert(builder: PathBuilder, dx: Float, dy: Float, x: Float, y: Float) {
    builder.lineToRelative(dx, dy)
    builder.horizontalLineTo(x)
    builder.verticalLineTo(y)
}

/**
 * The vertical and horizontal steps are relative to (x, y), and close() draws back to the
 * subpath's start. For example, (4, 4, 2, -3) passes (4,4), (4,6), (1,6) and then closes.
 */
fun appendLineRelVertClose(builder: PathBuilder, x: Float, y: Float, dy: Float, dx: Float) {
    builder.lineTo(x, y)
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(dx)
    builder.close()
}

/**
 * close() ends the current subpath, and moveTo starts a new one. As a result, nextDy is measured
 * from (x, y), not from where the closed contour ended.
 */
fun appendVertCloseMoveVert(builder: PathBuilder, dy: Float, x: Float, y: Float, nextDy: Float) {
    builder.verticalLineToRelative(dy)
    builder.close()
    builder.moveTo(x, y)
    builder.verticalLineToRelative(nextDy)
}

/**
 * The offset is added after scaling, and the sum is then multiplied. For example, value 2, scale
 * 3, offset 1 and factor 0.5 give (6 + 1) × 0.5 = 3.5.
 */
fun scaleAndOffset(value: Float, scale: Float, offset: Float, factor: Float): Float = (value * scale + offset) * factor

/**
 * The translation stays on the canvas until the caller restores it. The result is the rect width
 * divided by scale, e.g. 200 / 50 = 4. Because this is float division, a scale of 0 gives
 * Infinity, or NaN for a zero-width rect, rather than an exception.
 */
fun translateCanvasScale(canvas: Canvas, dx: Float, dy: Float, rect: RectF, scale: Float): Float {
    canvas.translate(dx, dy)
    return rect.width() / scale
}

/**
 * Uses Int arithmetic, which wraps on overflow. For example, index 7, base 2, stride 4 and offset
 * 1 give 5 × 4 + 1 = 21.
 */
fun offsetScaleIndex(index: Int, base: Int, stride: Int, offset: Int): Int = (index - base) * stride + offset

/**
 * The result depends on TextStyle.hashCode, so equal styles give equal results for the same seed
 * and multiplier. The sum and the product wrap silently on overflow.
 */
fun hashStyleOffset(seed: Int, multiplier: Int, style: TextStyle): Int = (style.hashCode() + seed) * multiplier

fun checkedLength(sequence: CharSequence, function: Function1<Char, *>): Int = sequence.length

fun newPathHorizRelLine(startX: Float, startY: Float, dx: Float, x: Float, y: Float): PathBuilder =
    PathBuilder().apply { moveTo(startX, startY); horizontalLineToRelative(dx); lineTo(x, y) }

/**
 * index must lie inside the sequence, or the character lookup throws before function is ever
 * called. The function's result is returned unchanged.
 */
fun applyCharMapper(sequence: CharSequence, index: Int, function: Function1<Char, Any?>): Any? = function.invoke(sequence[index])

/**
 * copyOf(count) cuts args short when count is smaller than args.size and pads with nulls when it
 * is larger. For example, three args with count 2 format only the first two. A negative count
 * throws.
 */
fun formatLocalized(args: Array<Any?>, count: Int, locale: Locale, format: String): String = String.format(locale, format, *args.copyOf(count))

/**
 * Returns the builder rather than a String, so the caller can keep appending. For example, ("a",
 * 42, "b") leaves the builder holding a42b.
 */
fun concatLongString(prefix: String, value: Long, suffix: String): StringBuilder =
    StringBuilder(prefix).append(value).append(suffix)

fun sequenceIterator(sequence: Sequence<*>, function: Function1<*, *>): Iterator<*> = sequence.iterator()

/**
 * The returned list is the builder's node list after close(), so it also holds every command added
 * before this call, not just these four.
 */
fun closeVertHorizNodes(builder: PathBuilder, dy: Float, x: Float, y: Float): List<PathNode> {
    builder.verticalLineToRelative(dy)
    builder.horizontalLineTo(x)
    builder.verticalLineTo(y)
    builder.close()
    return builder.nodes
}

/**
 * dx is taken from the current point, y and x are absolute, and the last vertical ends at yEnd
 * before close() joins back to the subpath start.
 */
fun closeHorizVertNodes(builder: PathBuilder, dx: Float, y: Float, x: Float, yEnd: Float): List<PathNode> {
    builder.horizontalLineToRelative(dx)
    builder.verticalLineTo(y)
    builder.horizontalLineTo(x)
    builder.verticalLineTo(yEnd)
    builder.close()
    return builder.nodes
}

/**
 * Draws two edges from the current point, then close() joins (x2, y2) back to where the contour
 * began.
 */
fun closeTrianglePath(path: Path, x1: Float, y1: Float, x2: Float, y2: Float) {
    path.lineTo(x1, y1)
    path.lineTo(x2, y2)
    path.close()
}

/**
 * All three steps are relative, so the net move is (dx1 + dx2, dy) from the current point.
 */
fun appendHorizRelChain(builder: PathBuilder, dx1: Float, dy: Float, dx2: Float) {
    builder.horizontalLineToRelative(dx1)
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(dx2)
}

/**
 * The first two moves are absolute and the last two relative, so the chain ends at (x + dx, y +
 * dy).
 */
fun appendHorizVertChain(builder: PathBuilder, x: Float, y: Float, dx: Float, dy: Float) {
    builder.horizontalLineTo(x)
    builder.verticalLineTo(y)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy)
}

/**
 * The open path ends at (startX + dx, startY + dy + dy2).
 */
fun newPathLineRelVert(startX: Float, startY: Float, dx: Float, dy: Float, dy2: Float): PathBuilder =
    PathBuilder().apply { moveTo(startX, startY); lineToRelative(dx, dy); verticalLineToRelative(dy2) }

/**
 * close() adds the final edge back to the subpath start, so the returned list ends with a close
 * node.
 */
fun closedNodesHorizLine(builder: PathBuilder, dx: Float, lineDx: Float, lineDy: Float): List<PathNode> {
    builder.horizontalLineToRelative(dx)
    builder.lineToRelative(lineDx, lineDy)
    builder.close()
    return builder.nodes
}

/**
 * The first two steps are relative and the line to (x, y) is absolute, so the closing edge runs
 * from (x, y).
 */
fun closedNodesHorizVertLine(builder: PathBuilder, dx: Float, dy: Float, x: Float, y: Float): List<PathNode> {
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy)
    builder.lineTo(x, y)
    builder.close()
    return builder.nodes
}

/**
 * The net move from the current point is (dx, dy + nextDy).
 */
fun appendVertHorizChain(builder: PathBuilder, dy: Float, dx: Float, nextDy: Float) {
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(nextDy)
}

/**
 * The relative line sets the x that verticalLineTo keeps, and the absolute x then ends the last
 * edge before closing.
 */
fun appendLineRelVertHorizClose(builder: PathBuilder, dx: Float, dy: Float, y: Float, x: Float) {
    builder.lineToRelative(dx, dy)
    builder.verticalLineTo(y)
    builder.horizontalLineTo(x)
    builder.close()
}

/**
 * The open path ends at (startX + dx, startY + dy + dy2).
 */
fun newPathVertRelLineRel(startX: Float, startY: Float, dy: Float, dx: Float, dy2: Float): PathBuilder =
    PathBuilder().apply { moveTo(startX, startY); verticalLineToRelative(dy); lineToRelative(dx, dy2) }

/**
 * Two absolute moves place the point at (x, y), then dx shifts it before the absolute y2 and the
 * close.
 */
fun closedNodesHorizVertChain(builder: PathBuilder, x: Float, y: Float, dx: Float, y2: Float): List<PathNode> {
    builder.horizontalLineTo(x)
    builder.verticalLineTo(y)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineTo(y2)
    builder.close()
    return builder.nodes
}

/**
 * verticalLineTo(y) sets an absolute y after the two relative steps and keeps the x they reached.
 */
fun appendHorizRelLineRelVert(builder: PathBuilder, dx: Float, lineDx: Float, lineDy: Float, y: Float) {
    builder.horizontalLineToRelative(dx)
    builder.lineToRelative(lineDx, lineDy)
    builder.verticalLineTo(y)
}

/**
 * The open path ends at (startX + dx, startY + dy + dy2).
 */
fun newPathVertHorizRelVert(startX: Float, startY: Float, dy: Float, dx: Float, dy2: Float): PathBuilder =
    PathBuilder().apply { moveTo(startX, startY); verticalLineToRelative(dy); horizontalLineToRelative(dx); verticalLineToRelative(dy2) }

/**
 * moveTo begins a new subpath without closing the current one, which stays open.
 */
fun appendMoveVertHoriz(builder: PathBuilder, x: Float, y: Float, vy: Float, dx: Float) {
    builder.moveTo(x, y)
    builder.verticalLineTo(vy)
    builder.horizontalLineToRelative(dx)
}

/** Two more corners of the contour, then it is closed (the forms the style-kit icons call). */
fun twoLinesAndClose(path: Path, x1: Float, y1: Float, x2: Float, y2: Float) = closeTrianglePath(path, x1, y1, x2, y2)

/**
 * Same steps as closeTrianglePath under another name. Points are taken as (x1, y1), then (x2, y2).
 */
fun lineToLineToClose(path: Path, x1: Float, y1: Float, x2: Float, y2: Float) = closeTrianglePath(path, x1, y1, x2, y2)

/**
 * Identical in effect to closeTrianglePath.
 */
fun lineLineClose(path: Path, x1: Float, y1: Float, x2: Float, y2: Float) = closeTrianglePath(path, x1, y1, x2, y2)

/**
 * Also identical to closeTrianglePath.
 */
fun lineToAndClose(path: Path, x1: Float, y1: Float, x2: Float, y2: Float) = closeTrianglePath(path, x1, y1, x2, y2)

/** Back to (x1, y1), the contour is closed and a new one starts at (x2, y2). */
fun closeAndMoveTo(path: Path, x1: Float, y1: Float, x2: Float, y2: Float) {
    // Drawing the line before close() makes (x1, y1) part of the closed contour.
    path.lineTo(x1, y1)
    path.close()
    // Whatever is drawn next begins at (x2, y2), in a contour separate from the closed one.
    path.moveTo(x2, y2)
}

/** The contour is closed; a new one starts at (x1, y1) with a line to (x2, y2). */
fun closeAndStartLine(path: Path, x1: Float, y1: Float, x2: Float, y2: Float) {
    // Closing first keeps the earlier contour apart from the new line.
    path.close()
    path.moveTo(x1, y1)
    path.lineTo(x2, y2)
}

/** The cached path is cleared and starts again at (x1, y1) with a line to (x2, y2). */
fun resetMoveAndCurveTo(path: Path, x1: Float, y1: Float, x2: Float, y2: Float) {
    // reset() drops every earlier contour, so afterwards the path holds only this one line.
    path.reset()
    path.moveTo(x1, y1)
    path.lineTo(x2, y2)
}

/**
 * reset() comes first because it returns every Paint setting to its default. Flags, style or
 * colour set before it would be lost. Assigning flags replaces the whole flag set rather than
 * adding to it.
 */
fun resetPaint(paint: Paint, flags: Int, style: Paint.Style, color: Int) {
    paint.reset()
    paint.flags = flags
    paint.style = style
    paint.color = color
}

/** The path's contour is closed and the paint is reset to the given flags. */
fun resetPathPaint(path: Path, paint: Paint, flags: Int) {
    path.close()
    // reset() clears colour, style and every other setting, so the paint ends with defaults plus
    // the given flags only.
    paint.reset()
    paint.flags = flags
}

/** Draws the path with drawPaint after setting the colour on paint. */
fun drawPathWithColor(paint: Paint, color: Int, canvas: Canvas, path: Path, drawPaint: Paint) {
    // The colour is set on paint, but drawPaint does the drawing. The new colour therefore shows
    // in this draw only when both arguments are the same Paint object.
    paint.color = color
    canvas.drawPath(path, drawPaint)
}

fun translateAndResetPaint(canvas: Canvas, paint: Paint, dx: Float, dy: Float, flags: Int) {
    // The translation persists for everything drawn on this canvas afterwards.
    canvas.translate(dx, dy)
    paint.reset()
    paint.flags = flags
}

/**
 * Same as translateCanvasScale: translates, then returns the rect width divided by scale.
 */
fun translateToFrame(canvas: Canvas, dx: Float, dy: Float, rect: RectF, scale: Float): Float =
    translateCanvasScale(canvas, dx, dy, rect, scale)

/**
 * Also the same as translateCanvasScale.
 */
fun translateAndGetScale(canvas: Canvas, dx: Float, dy: Float, rect: RectF, scale: Float): Float =
    translateCanvasScale(canvas, dx, dy, rect, scale)

/** Scales by xScale across and by the frame height over the design height down. */
fun scaleToFrame(frame: RectF, designHeight: Float, canvas: Canvas, xScale: Float) {
    // For example, a frame height of 300 and a design height of 100 give a vertical factor of 3. A
    // design height of 0 gives an infinite factor.
    canvas.scale(xScale, frame.height() / designHeight)
}
