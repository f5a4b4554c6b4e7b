/*
 * Collects more stateless helpers. Most append a fixed mix of absolute and relative path commands
 * to a PathBuilder, some closing the contour or starting a new one and some returning the node
 * list. The rest build strings, seed a map entry, wrap a mutable property reference, restore a
 * drawing canvas or report whether tracing runs. A passed builder keeps the commands for the
 * caller's next step.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.navigation.NavBackStackEntry
import java.io.File
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KMutableProperty1

fun addHRelLineAbsH(builder: PathBuilder, dx: Float, x1: Float, y1: Float, x2: Float) {
    builder.horizontalLineToRelative(dx)
    builder.lineTo(x1, y1)
    builder.horizontalLineTo(x2)
}

fun addHRelLineRelH(builder: PathBuilder, dx: Float, dx1: Float, dy1: Float, dx2: Float) {
    builder.horizontalLineToRelative(dx)
    builder.lineToRelative(dx1, dy1)
    builder.horizontalLineToRelative(dx2)
}

/**
 * Closing before the move ends the current contour, so the commands after moveTo start a new
 * subpath at (x, y).
 */
fun addVRelHRelCloseMove(builder: PathBuilder, dy: Float, dx: Float, x: Float, y: Float) {
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(dx)
    builder.close()
    builder.moveTo(x, y)
}

fun addVAbsCloseMoveVRel(builder: PathBuilder, y: Float, x: Float, y1: Float, dy: Float) {
    builder.verticalLineTo(y)
    builder.close()
    builder.moveTo(x, y1)
    builder.verticalLineToRelative(dy)
}

fun buildMoveLineRelH(x: Float, y: Float, dx: Float, dy: Float, dx2: Float): PathBuilder =
    PathBuilder().apply {
        moveTo(x, y)
        lineToRelative(dx, dy)
        horizontalLineToRelative(dx2)
    }

fun concatFileText(file: File?, prefix: String, suffix: String?): String {
    // The prefix seeds the builder, and the file appears through its toString text; a null file or
    // suffix shows as null. A file a.txt with prefix f= and suffix ! yields f=a.txt!.
    return StringBuilder(prefix).append(file).append(suffix).toString()
}

fun concatLongText(prefix: String, value: Long, suffix: String?): String {
    // For example, prefix id=, value 42 and suffix ; give id=42;.
    return StringBuilder(prefix).append(value).append(suffix).toString()
}

fun putNewList(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
    // Any value already stored under key is replaced by this empty list, which is returned for the
    // caller to fill.
    val list = ArrayList<Any?>()
    map[key] = list
    return list
}

fun buildClosedHVNodes(x: Float, y: Float, dx: Float, dy: Float, dx2: Float): List<PathNode> =
    PathBuilder().apply {
        moveTo(x, y)
        horizontalLineToRelative(dx)
        verticalLineToRelative(dy)
        horizontalLineToRelative(dx2)
        close()
    }.nodes

fun closedHVHNodes(b: PathBuilder, dx: Float, dy: Float, dx2: Float): List<PathNode> {
    b.horizontalLineToRelative(dx)
    b.verticalLineToRelative(dy)
    b.horizontalLineToRelative(dx2)
    b.close()
    return b.nodes
}

fun reflectiveCurveClosedNodes(b: PathBuilder, x1: Float, y1: Float, x2: Float, y2: Float): List<PathNode> {
    // The first control point is the reflection of the previous curve's second control point about
    // the current point; (x1, y1) is the second control point and (x2, y2) the end.
    b.reflectiveCurveTo(x1, y1, x2, y2)
    b.close()
    return b.nodes
}

fun mutableProperty1Of(owner: Class<*>, name: String, signature: String, flags: Int): KMutableProperty1<*, *> {
    // Builds a property reference from owner, name, signature and flags, then passes it through
    // Reflection to obtain a KMutableProperty1.
    return Reflection.mutableProperty1(MutablePropertyReference1Impl(owner, name, signature, flags))
}

fun restoreCanvasSize(context: DrawContext, size: Size) {
    // Pops the canvas state saved earlier, so a matching save must exist, and then puts back the
    // size the context had.
    context.canvas.restore()
    context.size = size
}

fun lineHCloseOne(b: PathBuilder, x: Float, y: Float, x2: Float) {
    b.lineTo(x, y)
    b.horizontalLineTo(x2)
    b.close()
}

/**
 * Starting at (2,2) with dx 4, y1 8, x 2 and y2 2, this visits (6,2), (6,8), (2,8) and (2,2), then
 * closes.
 */
fun hRelVAbsHVAbsClose(b: PathBuilder, dx: Float, y1: Float, x: Float, y2: Float) {
    b.horizontalLineToRelative(dx)
    b.verticalLineTo(y1)
    b.horizontalLineTo(x)
    b.verticalLineTo(y2)
    b.close()
}

fun isTraceInProgressChecked(scope: AnimatedContentScope, entry: NavBackStackEntry): Boolean {
    return isTraceInProgress()
}

fun buildMoveLineRelVAbs(x: Float, y: Float, dx: Float, dy: Float, y2: Float): PathBuilder =
    PathBuilder().apply {
        moveTo(x, y)
        lineToRelative(dx, dy)
        verticalLineTo(y2)
    }

fun closedHRelLineNodes(b: PathBuilder, dx: Float, x: Float, y: Float): List<PathNode> {
    b.horizontalLineToRelative(dx)
    b.lineTo(x, y)
    b.close()
    return b.nodes
}

fun hLineLineClose(b: PathBuilder, x: Float, x1: Float, y1: Float) {
    b.horizontalLineTo(x)
    b.lineTo(x1, y1)
    b.close()
}

fun vRelHCloseMove(b: PathBuilder, dy: Float, x: Float, x1: Float, y1: Float) {
    b.verticalLineToRelative(dy)
    b.horizontalLineTo(x)
    b.close()
    b.moveTo(x1, y1)
}

fun vLineLineClosedNodes(b: PathBuilder, y: Float, x: Float, y1: Float): List<PathNode> {
    b.verticalLineTo(y)
    b.lineTo(x, y1)
    b.close()
    return b.nodes
}

fun vLineHRelVRel(b: PathBuilder, y: Float, dx: Float, dy: Float) {
    b.verticalLineTo(y)
    b.horizontalLineToRelative(dx)
    b.verticalLineToRelative(dy)
}

fun vRelLineHLine(b: PathBuilder, dy: Float, x: Float, y: Float, x2: Float) {
    b.verticalLineToRelative(dy)
    b.lineTo(x, y)
    b.horizontalLineTo(x2)
}

fun vRelLineClose(b: PathBuilder, dy: Float, x: Float, y: Float) {
    b.verticalLineToRelative(dy)
    b.lineTo(x, y)
    b.close()
}

fun lineHVRelHLine(b: PathBuilder, x: Float, y: Float, dy: Float, x2: Float) {
    b.lineTo(x, y)
    b.verticalLineToRelative(dy)
    b.horizontalLineTo(x2)
}

fun hRelVHClose(b: PathBuilder, dx: Float, y: Float, x2: Float) {
    b.horizontalLineToRelative(dx)
    b.verticalLineTo(y)
    b.horizontalLineTo(x2)
    b.close()
}

fun vRelHVHRel(b: PathBuilder, dy: Float, x: Float, y2: Float, dx: Float) {
    b.verticalLineToRelative(dy)
    b.horizontalLineTo(x)
    b.verticalLineTo(y2)
    b.horizontalLineToRelative(dx)
}

/**
 * The path stays open at (x + dx, y2), ready for further commands.
 */
fun lineHRelVLine(b: PathBuilder, x: Float, y: Float, dx: Float, y2: Float) {
    b.lineTo(x, y)
    b.horizontalLineToRelative(dx)
    b.verticalLineTo(y2)
}
