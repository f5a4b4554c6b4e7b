/*
 * Small helpers of three kinds: path pieces built with Compose's PathBuilder, string joins done
 * through StringBuilder, and a few one-line number routines. The path helpers either start a new
 * builder at a moveTo point or extend one passed in, chaining absolute and relative line commands.
 * Some close the figure and return its node list, while others return the builder for further
 * commands. The string helpers append their inputs in the order written in each body, which is not
 * always parameter order. None keeps state between calls.
 */
@file:JvmName("ShapePathAndStringHelpers")

package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.protobuf.CodedOutputStream

@Composable
fun addSpacer(m: Float, r: Modifier.Companion) {
    // m is taken as dp; for example, 8f gives a spacer 8.dp wide.
    Spacer(r.width(m.dp))
}

/**
 * Unsigned 64-bit product that wraps modulo 2^64; its bits equal a signed Long multiply, so -1
 * times 2 gives -2.
 */
fun multiplyULongs(a: Long, b: Long): Long {
    return (a.toULong() * b.toULong()).toLong()
}

/**
 * Moves to (y, f), then draws to the absolute height dy with x unchanged; the builder is returned
 * for more commands.
 */
fun createVerticalPath(y: Float, f: Float, dy: Float): PathBuilder {
    return PathBuilder().also { it.moveTo(y, f) }.verticalLineTo(dy)
}

fun buildClosedVerticalPath(
    i: PathBuilder,
    f: Float,
    dx: Float,
    dy: Float,
): List<PathNode> {
    // Down to f, across by dx, down to dy, then closed back to the subpath start; only the node
    // list is returned.
    return i.verticalLineTo(f).horizontalLineToRelative(dx).verticalLineTo(dy).also { it.close() }.nodes
}

/**
 * For example, m1 = 2, m2 = 3, f = 10 and m5 = 0.5 gives (10 - 6) * 0.5 = 2.
 */
fun religiousIndexing(m1: Float, m2: Float, f: Float, m5: Float): Float {
    return (f - m1 * m2) * m5
}

fun createRelativeHorizontalPath(
    y: Float,
    f: Float,
    dy: Float,
    dx: Float,
): PathBuilder {
    // dy is a relative x offset and dx an absolute y: from (0, 0) with dy 5 and dx 3, the path
    // ends at (5, 3).
    return PathBuilder().also { it.moveTo(y, f) }.horizontalLineToRelative(dy).verticalLineTo(dx)
}

fun appendVerticalStairs(
    i: PathBuilder,
    l: Float,
    f: Float,
    dy: Float,
    dx: Float,
) {
    // f and dy are relative moves, while l and dx are absolute; starting at (2, 0) with l 4, f 3,
    // dy 1 and dx 0, the path goes through (2, 4), (5, 4) and (5, 5), ending at (0, 5).
    i.verticalLineTo(l).horizontalLineToRelative(f).verticalLineToRelative(dy).horizontalLineTo(dx)
}

fun appendClosedVerticalStairs(
    i: PathBuilder,
    l: Float,
    f: Float,
    dy: Float,
    dx: Float,
) {
    // The same four moves as appendVerticalStairs, followed by a close.
    i.verticalLineTo(l).horizontalLineToRelative(f).verticalLineToRelative(dy)
        .horizontalLineTo(dx).also { it.close() }
}

fun appendClosedHorizontalStairs(
    i: PathBuilder,
    f: Float,
    l: Float,
    m: Float,
    y: Float,
) {
    // Starts with a relative horizontal move, then alternates it with absolute vertical ones and
    // closes the figure.
    i.horizontalLineToRelative(f).verticalLineTo(l).horizontalLineToRelative(m)
        .verticalLineTo(y).also { it.close() }
}

fun computeTagSize(
    tag: Int,
    size: Int,
    value: Int,
    f: Int,
): Int {
    // Adds the varint byte count of tag to the other three inputs; tag 300 needs 2 bytes, so (300,
    // 1, 2, 3) gives 8.
    return CodedOutputStream.computeUInt32SizeNoTag(tag) + size + value + f
}

fun createStepPath(
    y: Float,
    f: Float,
    dx: Float,
    dy: Float,
    dy2: Float,
): PathBuilder {
    // From (0, 0) with dx 4, dy 6 and dy2 -1, the path goes to (0, 4), then (6, 4), and ends at
    // (6, 3).
    return PathBuilder().also { it.moveTo(y, f) }.verticalLineTo(dx).horizontalLineTo(dy)
        .verticalLineToRelative(dy2)
}

fun concatIntAndString(i: Int, s: String): String {
    // The number follows the string, so (7, "a") gives "a7".
    return StringBuilder(s).append(i).toString()
}

fun concatIntAndTwoStrings(i: Int, s1: String, s2: String): String {
    // i sits between the strings, so (7, "a", "b") gives "a7b".
    return StringBuilder(s1).append(i).append(s2).toString()
}

fun appendLongAndString(
    l: Long,
    s: String,
    n: StringBuilder,
): String {
    // Appends to n itself, so n keeps the added text after the full string is returned.
    return n.append(l).append(s).toString()
}

fun concatMixedFive(
    s1: String,
    i: Int,
    i2: Int,
    s2: String,
    s3: String,
): String {
    // The order is s1, i, s2, i2, s3, so s2 lands between the numbers: ("a", 1, 2, "b", "c") gives
    // "a1b2c".
    return StringBuilder(s1).append(i).append(s2).append(i2).append(s3).toString()
}

fun concatWithChar(
    s1: String,
    i: Int,
    s2: String,
    i2: Int,
    c: Char,
): String {
    // ("x", 1, "-", 2, '!') gives "x1-2!".
    return StringBuilder(s1).append(i).append(s2).append(i2).append(c).toString()
}

fun concatTwoStrings(s1: String, s2: String): String {
    return s1 + s2
}

fun concatThreeStrings(s1: String, s2: String, s3: String): String {
    return StringBuilder(s1).append(s2).append(s3).toString()
}

fun concatFiveStrings(
    s1: String,
    s2: String,
    s3: String,
    s4: String,
    s5: String,
): String {
    return StringBuilder(s1).append(s2).append(s3).append(s4).append(s5).toString()
}

fun StringBuilder.appendIntThenString(i: Int, s: String): String {
    // The receiver keeps the appended text; the returned string is the receiver's whole content.
    return append(i).append(s).toString()
}

fun StringBuilder.appendTwoStrings(s1: String, s2: String): String {
    return append(s1).append(s2).toString()
}

fun newBuilderIntAndStrings(i: Int, s1: String, s2: String): StringBuilder {
    // Returns the builder rather than a String, so callers can keep appending.
    return StringBuilder(s1).append(i).append(s2)
}

fun newBuilderMixedFive(
    s1: String,
    i: Int,
    i1: Int,
    s2: String,
    s3: String,
): StringBuilder {
    // Like concatMixedFive, but the builder is returned without being turned into a String.
    return StringBuilder(s1).append(i).append(s2).append(i1).append(s3)
}

fun newBuilderTwoStrings(s1: String, s2: String): StringBuilder {
    return StringBuilder().append(s1).append(s2)
}

fun buildClosedLineNodes(
    i: PathBuilder,
    l: Float,
    f: Float,
    dy: Float,
): List<PathNode> {
    // Line to (l, f), then to the absolute height dy, then closed; the node list is returned.
    return (i.lineTo(l, f).verticalLineTo(dy).also { it.close() }).nodes
}

fun buildClosedRelativeLineNodes(
    i: PathBuilder,
    x: Float,
    l: Float,
    f: Float,
    dy: Float,
): List<PathNode> {
    // After the line to (x, l), f moves down relatively and dy moves across relatively before the
    // close.
    return i.lineTo(x, l).verticalLineToRelative(f).horizontalLineToRelative(dy).also { it.close() }.nodes
}

fun appendColorString(l: Long, s: String, n: StringBuilder) {
    // l carries a Color's packed bits as ULong; Color's toString text is appended, followed by s.
    n.append(Color(l.toULong()).toString()).append(s)
}

fun PathBuilder.appendRelativeVerticalLine(
    f: Float,
    dx: Float,
    dy: Float,
    dy2: Float,
) {
    // Relative vertical move by f, a diagonal move by (dx, dy), then another relative vertical
    // move by dy2.
    verticalLineToRelative(f).lineToRelative(dx, dy).verticalLineToRelative(dy2)
}

fun StringBuilder.appendWithNullCheck(
    m: String,
    n: StringBuilder,
    l: String,
    i: Char,
) {
    this.append(m).append(i)
}

/** Horizontal line path builder. */
fun createHorizontalPath(
    y: Float,
    f: Float,
    dy: Float,
    dx: Float,
): PathBuilder {
    // Moves to (y, f), draws to the absolute x dy, then moves vertically by dx.
    return PathBuilder().also { it.moveTo(y, f) }.horizontalLineTo(dy).verticalLineToRelative(dx)
}

/** The parts joined in order ("a", "b", "c" gives "abc"); a null part is written as "null". */
fun concat(vararg parts: String?): String {
    val builder = StringBuilder()
    // With no parts, the loop does not run and the result is an empty string.
    for (part in parts) {
        builder.append(part)
    }
    return builder.toString()
}
