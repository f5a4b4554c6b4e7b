/*
 * More fixed command sequences for a Compose PathBuilder, in the same pattern: each appends
 * absolute or relative line commands in a set order. Some close the subpath and return the
 * builder's node list, and two create a new builder that starts with a moveTo. A few one-call
 * helpers sit alongside them: one builds a Firebase encoder field descriptor carrying a protobuf
 * tag, and others read a string resource, log a warning with a number appended, or append values
 * to a StringBuilder. No state is kept here; every change lands in the object passed in.
 */
package unnamed

import android.content.Context
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import com.google.android.exoplayer2.util.Log
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf

/**
 * close() runs first, so the relative steps are measured from (x, y), the new subpath's start, not
 * from the old contour.
 */
fun appendCloseMoveHorizVert(builder: PathBuilder, x: Float, y: Float, dx: Float, dy: Float) {
    builder.close()
    builder.moveTo(x, y)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy)
}

/**
 * Only the vertical step is relative. From (1,1) with (5, 2, 0), the points are (5,1), (5,3),
 * (0,3).
 */
fun appendHorizVertHoriz(builder: PathBuilder, x: Float, dy: Float, x2: Float) {
    builder.horizontalLineTo(x)
    builder.verticalLineToRelative(dy)
    builder.horizontalLineTo(x2)
}

/**
 * Draws two absolute edges, then close() returns to the subpath start.
 */
fun appendLineLineClose(builder: PathBuilder, x1: Float, y1: Float, x2: Float, y2: Float) {
    builder.lineTo(x1, y1)
    builder.lineTo(x2, y2)
    builder.close()
}

/**
 * All four steps are relative, so the net move is (dx + dx2, dy + dy2).
 */
fun appendVertHorizVertHoriz(builder: PathBuilder, dy: Float, dx: Float, dy2: Float, dx2: Float) {
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy2)
    builder.horizontalLineToRelative(dx2)
}

/**
 * The open path ends at (x + dx, startY + dy).
 */
fun newPathHorizLineRel(startX: Float, startY: Float, x: Float, dx: Float, dy: Float): PathBuilder =
    PathBuilder().apply { moveTo(startX, startY); horizontalLineTo(x); lineToRelative(dx, dy) }

/**
 * The tag number travels in the AtProtobuf property, which is added to the caller's builder before
 * build(). The builder passed in is therefore changed, not just read.
 */
fun buildFieldTag(tag: Int, builder: FieldDescriptor.Builder): FieldDescriptor =
    builder.withProperty(AtProtobuf.builder().tag(tag).build()).build()

/**
 * Throws Resources.NotFoundException when resId names no string.
 */
fun getStringResource(context: Context, resId: Int): String = context.getString(resId)

/**
 * Returns the builder's whole contents, not just the two values added, and the builder keeps them.
 * For example, a builder holding n= with (4, ';') returns n=4;.
 */
fun appendIntCharToString(builder: StringBuilder, value: Int, ch: Char): String {
    builder.append(value)
    builder.append(ch)
    return builder.toString()
}

/**
 * Same appends as appendFourStrings, but it also returns the builder's full contents as a String.
 */
fun appendFourStringsToString(builder: StringBuilder, first: String, second: String, third: String, fourth: String): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
    return builder.toString()
}

/**
 * Returns every node the builder holds, ending with the close node.
 */
fun closedNodesVertLine(builder: PathBuilder, dy: Float): List<PathNode> {
    builder.verticalLineToRelative(dy)
    builder.close()
    return builder.nodes
}

/**
 * The horizontal edge keeps the y reached by the relative line before closing.
 */
fun closedNodesLineHoriz(builder: PathBuilder, dx: Float, dy: Float, x: Float): List<PathNode> {
    builder.lineToRelative(dx, dy)
    builder.horizontalLineTo(x)
    builder.close()
    return builder.nodes
}

/**
 * The first edge is relative and the second absolute.
 */
fun closedNodesLineLine(builder: PathBuilder, dx: Float, dy: Float, x: Float, y: Float): List<PathNode> {
    builder.lineToRelative(dx, dy)
    builder.lineTo(x, y)
    builder.close()
    return builder.nodes
}

/**
 * The code is appended straight after message with no separator. For example, message "retry "
 * with code 3 logs "retry 3" under tag.
 */
fun logWarning(code: Int, message: String, tag: String) {
    Log.w(tag, StringBuilder(message).append(code).toString())
}

/**
 * close() ends the old subpath before moveTo begins a new one at (x, y).
 */
fun appendCloseMoveHoriz(builder: PathBuilder, x: Float, y: Float, x2: Float) {
    builder.close()
    builder.moveTo(x, y)
    builder.horizontalLineTo(x2)
}

/**
 * horizontalLineTo(x) ends at an absolute x and keeps the y reached by the relative line.
 */
fun appendHorizRelLineRelHoriz(builder: PathBuilder, dx: Float, lineDx: Float, lineDy: Float, x: Float) {
    builder.horizontalLineToRelative(dx)
    builder.lineToRelative(lineDx, lineDy)
    builder.horizontalLineTo(x)
}

/**
 * Appends in argument order and returns nothing; the caller reads the builder afterwards.
 */
fun appendFourStrings(builder: StringBuilder, first: String, second: String, third: String, fourth: String) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
}

/**
 * The open path ends at (x + dx, startY + dy).
 */
fun newPathHorizVertRel(startX: Float, startY: Float, x: Float, dy: Float, dx: Float): PathBuilder =
    PathBuilder().apply { moveTo(startX, startY); horizontalLineTo(x); verticalLineToRelative(dy); horizontalLineToRelative(dx) }

/**
 * verticalLineTo(y) keeps the x reached by the relative line.
 */
fun closedNodesLineVert(builder: PathBuilder, dx: Float, dy: Float, y: Float): List<PathNode> {
    builder.lineToRelative(dx, dy)
    builder.verticalLineTo(y)
    builder.close()
    return builder.nodes
}

/**
 * lineTo and horizontalLineTo are absolute, while the vertical step is relative to (x2, y).
 */
fun closedNodesLineHorizVert(builder: PathBuilder, x: Float, y: Float, x2: Float, dy: Float): List<PathNode> {
    builder.lineTo(x, y)
    builder.horizontalLineTo(x2)
    builder.verticalLineToRelative(dy)
    builder.close()
    return builder.nodes
}

/**
 * Leaves the builder with a fresh subpath at (x, y) that has no edges yet.
 */
fun appendVertCloseMove(builder: PathBuilder, dy: Float, x: Float, y: Float) {
    builder.verticalLineToRelative(dy)
    builder.close()
    builder.moveTo(x, y)
}

/**
 * The last step is relative to (x2, y).
 */
fun appendLineHorizVert(builder: PathBuilder, x: Float, y: Float, x2: Float, dy: Float) {
    builder.lineTo(x, y)
    builder.horizontalLineTo(x2)
    builder.verticalLineToRelative(dy)
}

/**
 * Before the close, the net move from the start point is (dx, dy + dy2).
 */
fun closedNodesLineVertRel(builder: PathBuilder, dx: Float, dy: Float, dy2: Float): List<PathNode> {
    builder.lineToRelative(dx, dy)
    builder.verticalLineToRelative(dy2)
    builder.close()
    return builder.nodes
}

/**
 * Both edges are relative. From (0,0) with (4, 0, 0, 3), the triangle (0,0), (4,0), (4,3) is
 * closed.
 */
fun closedNodesLineLineRel(builder: PathBuilder, dx: Float, dy: Float, dx2: Float, dy2: Float): List<PathNode> {
    builder.lineToRelative(dx, dy)
    builder.lineToRelative(dx2, dy2)
    builder.close()
    return builder.nodes
}

/**
 * Unlike the closedNodes functions, this returns nothing.
 */
fun appendVertHorizVertClose(builder: PathBuilder, dy: Float, dx: Float, dy2: Float) {
    builder.verticalLineToRelative(dy)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy2)
    builder.close()
}

/**
 * moveTo leaves the first horizontal line as an open subpath. x2 is then reached from (moveX,
 * moveY), keeping moveY.
 */
fun appendHorizMoveHoriz(builder: PathBuilder, x: Float, moveX: Float, moveY: Float, x2: Float) {
    builder.horizontalLineTo(x)
    builder.moveTo(moveX, moveY)
    builder.horizontalLineTo(x2)
}

/**
 * The second edge is relative to (x, y).
 */
fun closedNodesLineRelLine(builder: PathBuilder, x: Float, y: Float, dx: Float, dy: Float): List<PathNode> {
    builder.lineTo(x, y)
    builder.lineToRelative(dx, dy)
    builder.close()
    return builder.nodes
}

/**
 * Only x is absolute; both vertical moves are relative.
 */
fun appendVertHorizVert(builder: PathBuilder, dy: Float, x: Float, dy2: Float) {
    builder.verticalLineToRelative(dy)
    builder.horizontalLineTo(x)
    builder.verticalLineToRelative(dy2)
}

/**
 * The net move is (dx + dx2, dy + dy2) from the current point.
 */
fun appendLineRelVertHorizRel(builder: PathBuilder, dx: Float, dy: Float, dy2: Float, dx2: Float) {
    builder.lineToRelative(dx, dy)
    builder.verticalLineToRelative(dy2)
    builder.horizontalLineToRelative(dx2)
}

/**
 * Ends at (x + dx, y + dy) before the close.
 */
fun closedNodesLineHorizVertRel(builder: PathBuilder, x: Float, y: Float, dx: Float, dy: Float): List<PathNode> {
    builder.lineTo(x, y)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineToRelative(dy)
    builder.close()
    return builder.nodes
}

/**
 * The open path ends at (x, y + dy).
 */
fun appendVertLineHorizVert(builder: PathBuilder, y: Float, x: Float, dy: Float) {
    builder.verticalLineTo(y)
    builder.horizontalLineTo(x)
    builder.verticalLineToRelative(dy)
}
