/*
 * Gathers further stateless helpers, and the JvmName makes Java callers see them as static methods
 * of ShapeHelpers. Path helpers append fixed command runs to a PathBuilder and sometimes close it
 * or return its nodes. Others combine hashes, read a theme color, index a list from its end, build
 * text or throw with a StringBuilder, or unwind Canvas saves.
 */
@file:JvmName("ShapeHelpers")

package unnamed

import android.graphics.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import quabevio.melvovio.themes.QuabeVioTheme

fun lineVLineHLine(b: PathBuilder, x: Float, y: Float, y2: Float, x2: Float) {
    b.lineTo(x, y)
    b.verticalLineTo(y2)
    b.horizontalLineTo(x2)
}

fun hRelVLineLineClose(b: PathBuilder, dx: Float, y: Float, x: Float, y2: Float) {
    b.horizontalLineToRelative(dx)
    b.verticalLineTo(y)
    b.lineTo(x, y2)
    b.close()
}

/**
 * With the current point (0,0) as subpath start, and dy 3, dx 4, y 6 and x 0, the path visits
 * (0,3), (4,3), (4,6) and (0,6), then closes to (0,0).
 */
fun vRelHRelVHClose(b: PathBuilder, dy: Float, dx: Float, y: Float, x: Float) {
    b.verticalLineToRelative(dy)
    b.horizontalLineToRelative(dx)
    b.verticalLineTo(y)
    b.horizontalLineTo(x)
    b.close()
}

fun hRelLineRelHClose(b: PathBuilder, dx: Float, dx1: Float, dy1: Float, x: Float) {
    b.horizontalLineToRelative(dx)
    b.lineToRelative(dx1, dy1)
    b.horizontalLineTo(x)
    b.close()
}

fun combineFunctionHash(hash: Int, multiplier: Int, function: Function1<*, *>): Int {
    // Adds the function's hash to hash and scales by multiplier, wrapping on Int overflow: hash 2,
    // multiplier 31 and a function hash of 1 give 93.
    return multiplier * (hash + function.hashCode())
}

/**
 * A null s becomes the text null, so hash 10 with null gives 14, and with ab gives 12.
 */
fun addStringLength(hash: Int, s: String?): Int = hash + s.toString().length

@Composable
fun libraryBackgroundColor(theme: QuabeVioTheme): Color {
    val result = theme.colors.otLibraryBackground
    return result
}

fun buildMoveVRelHRel(x: Float, y: Float, dy: Float, dx: Float): PathBuilder {
    return PathBuilder().apply {
        moveTo(x, y)
        verticalLineToRelative(dy)
        horizontalLineToRelative(dx)
    }
}

fun buildMoveVHRelV(x: Float, y: Float, y1: Float, dx: Float, y2: Float): PathBuilder {
    return PathBuilder().apply {
        moveTo(x, y)
        verticalLineTo(y1)
        horizontalLineToRelative(dx)
        verticalLineTo(y2)
    }
}

fun listFromEnd(list: List<*>, fromEnd: Int): Any? {
    // fromEnd 1 yields the last element; 0, a negative value or one larger than size falls outside
    // the list and throws IndexOutOfBoundsException.
    return list[list.size - fromEnd]
}

fun concatFourStrings(capacity: Int, part1: String?, part2: String?, part3: String?, part4: String?): String {
    return StringBuilder(capacity).append(part1).append(part2).append(part3).append(part4).toString()
}

fun appendBoolChar(builder: StringBuilder, flag: Boolean, ch: Char): String {
    // The flag appears as true or false, and the returned text holds everything already in the
    // builder, not only the new part.
    builder.append(flag)
    builder.append(ch)
    return builder.toString()
}

fun newBuilderChecked(value: String): StringBuilder {
    return StringBuilder()
}

/**
 * Mutates the passed builder; the returned list covers all its nodes, ending with the close.
 */
fun verticalCloseNodes(builder: PathBuilder, y: Float): List<PathNode> =
    builder.apply {
        verticalLineTo(y)
        close()
    }.nodes

fun lineRelCloseNodes(builder: PathBuilder, dx: Float, dy: Float): List<PathNode> =
    builder.apply {
        lineToRelative(dx, dy)
        close()
    }.nodes

fun vRelHRelVHCloseNodes(builder: PathBuilder, dy: Float, dx: Float, dy2: Float, x: Float): List<PathNode> =
    builder.apply {
        verticalLineToRelative(dy)
        horizontalLineToRelative(dx)
        verticalLineToRelative(dy2)
        horizontalLineTo(x)
        close()
    }.nodes

fun restoreCanvasToCount(canvas: Canvas, count: Int) {
    // Pops saved states until the canvas save count equals count, undoing every save made after
    // count was taken.
    canvas.restoreToCount(count)
}

fun lineHRelClose(builder: PathBuilder, x: Float, y: Float, dx: Float) {
    builder.lineTo(x, y)
    builder.horizontalLineToRelative(dx)
    builder.close()
}

fun lineVHRel(builder: PathBuilder, x: Float, y: Float, y2: Float, dx: Float) {
    builder.lineTo(x, y)
    builder.verticalLineTo(y2)
    builder.horizontalLineToRelative(dx)
}

fun appendIntAndStrings(builder: StringBuilder, number: Int, part1: String?, part2: String?, part3: String?) {
    builder.append(number)
    builder.append(part1)
    builder.append(part2)
    builder.append(part3)
}

fun buildMoveHLine(x: Float, y: Float, x2: Float, x3: Float, y3: Float): PathBuilder =
    PathBuilder().apply {
        moveTo(x, y)
        horizontalLineTo(x2)
        lineTo(x3, y3)
    }

/**
 * From (1,1) with dy 2, dx 3, dy2 1 and y 0, the path runs to (1,3), (4,4) and (4,0), then closes
 * to the subpath start.
 */
fun vRelLineRelVClosedNodes(b: PathBuilder, dy: Float, dx: Float, dy2: Float, y: Float): List<PathNode> {
    b.verticalLineToRelative(dy)
    b.lineToRelative(dx, dy2)
    b.verticalLineTo(y)
    b.close()
    return b.nodes
}

fun lineVCloseOne(b: PathBuilder, x: Float, y: Float, y2: Float) {
    b.lineTo(x, y)
    b.verticalLineTo(y2)
    b.close()
}

fun lineRelVHRel(builder: PathBuilder, dx: Float, dy: Float, y: Float, dx2: Float) {
    builder.lineToRelative(dx, dy)
    builder.verticalLineTo(y)
    builder.horizontalLineToRelative(dx2)
}

fun appendAndThrowIllegalState(builder: StringBuilder, number: Int, part1: String?, part2: String?, part3: String?) {
    builder.append(number)
    builder.append(part1)
    builder.append(part2)
    builder.append(part3)
    // error throws IllegalStateException, so this never returns. Number 7 and parts a, b and c add
    // 7abc after any text already in the builder.
    error(builder.toString())
}

/**
 * Mixes absolute x with relative y. From (0,0) with x 5, dy 2, x2 1 and y2 0, the path visits
 * (5,0), (5,2), (1,2) and (1,0).
 */
fun hVRelHV(builder: PathBuilder, x: Float, dy: Float, x2: Float, y2: Float) {
    builder.horizontalLineTo(x)
    builder.verticalLineToRelative(dy)
    builder.horizontalLineTo(x2)
    builder.verticalLineTo(y2)
}

fun lineHVH(builder: PathBuilder, x: Float, y: Float, x2: Float, y2: Float) {
    builder.lineTo(x, y)
    builder.horizontalLineTo(x2)
    builder.verticalLineTo(y2)
}

fun hVRelHRelV(builder: PathBuilder, x: Float, dy: Float, dx: Float, dy2: Float) {
    builder.horizontalLineTo(x)
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy2)
}

fun vHRelVRelH(builder: PathBuilder, y: Float, dx: Float, dy: Float, dx2: Float) {
    builder.verticalLineTo(y)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(dx2)
}

/**
 * Leaves the path open at (x, starting y + dy + dy2) for the caller.
 */
fun vRelHRelVH(builder: PathBuilder, dy: Float, dx: Float, dy2: Float, x: Float) {
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy2)
    builder.horizontalLineTo(x)
}
