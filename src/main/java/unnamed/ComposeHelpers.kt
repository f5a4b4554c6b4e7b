/*
 * Holds small Compose helpers that each wrap a few calls. Path helpers append fixed command runs
 * to a PathBuilder, either one passed in or a new one, and some return its node list. The others
 * read theme colors, combine hashes, join strings, fill a map or fetch string resources. No helper
 * keeps state, and commands added to a passed builder continue from its current point.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.ValueElementSequence
import androidx.compose.ui.res.stringResource
import quabevio.melvovio.themes.QuabeVioTheme
import java.util.HashMap
import java.util.Locale

/**
 * Relative commands offset from the current point, absolute ones go to the given coordinate, and
 * close returns to the subpath start; this holds for every path helper here.
 */
fun lineRelVCloseOne(builder: PathBuilder, dx: Float, dy: Float, y: Float) {
    builder.lineToRelative(dx, dy)
    builder.verticalLineTo(y)
    builder.close()
}

fun vRelLineHRel(builder: PathBuilder, dy: Float, x: Float, y: Float, dx: Float) {
    builder.verticalLineToRelative(dy)
    builder.lineTo(x, y)
    builder.horizontalLineToRelative(dx)
}

fun vHVRelH(builder: PathBuilder, y: Float, dx: Float, y2: Float) {
    builder.verticalLineTo(y)
    builder.horizontalLineToRelative(dx)
    builder.verticalLineTo(y2)
}

fun hRelVH(builder: PathBuilder, dx: Float, y: Float, x: Float) {
    builder.horizontalLineToRelative(dx)
    builder.verticalLineTo(y)
    builder.horizontalLineTo(x)
}

/**
 * Adds the color's hash to hash, then scales by multiplier: hash 1, multiplier 31 and a color hash
 * of 5 give 31 * 6 = 186. Int overflow wraps silently.
 */
fun combineColorHash(hash: Int, multiplier: Int, color: Color): Int {
    return multiplier * (hash + color.hashCode())
}

@Composable
fun accentColor(theme: QuabeVioTheme): Color {
    val result = theme.colors.otAccentColor
    return result
}

fun buildMoveOnly(x: Float, y: Float): PathBuilder {
    return PathBuilder().apply { moveTo(x, y) }
}

/**
 * With x 0, y 0, dx 10, dy 5 and dx2 -10 this traces (10,0), (10,5) and (0,5), then closes to
 * (0,0), giving a 10 by 5 rectangle.
 */
fun buildMoveHRelVRelH(x: Float, y: Float, dx: Float, dy: Float, dx2: Float): PathBuilder =
    PathBuilder().apply {
        moveTo(x, y)
        horizontalLineToRelative(dx)
        verticalLineToRelative(dy)
        horizontalLineToRelative(dx2)
        close()
    }

fun setBoolPropertyAndGetProperties(
    value: Boolean,
    sequence: ValueElementSequence,
    name: String,
    info: InspectorInfo,
): ValueElementSequence {
    // Adds a named entry to sequence, but the value returned is info.properties, which need not be
    // the same sequence.
    sequence.set(name, value)
    return info.properties
}

fun concatIntAndStrings(capacity: Int, part1: String?, part2: String?): String {
    // Capacity only sizes the buffer; a null part is appended as the text null.
    return StringBuilder(capacity).append(part1).append(part2).toString()
}

fun concatThreeStrings(capacity: Int, part1: String?, part2: String?, part3: String?): String {
    return StringBuilder(capacity).append(part1).append(part2).append(part3).toString()
}

@Composable
fun stringResourceWithGroup(composer: Composer, key: Int, resId: Int): String {
    // The replace group opened with key must be closed before returning, so the stringResource
    // read sits between this start and the matching end.
    composer.startReplaceGroup(key)
    val result = stringResource(resId)
    composer.endReplaceGroup()
    return result
}

fun getContextString(value: String, context: Context, resId: Int): String {
    return context.getString(resId)
}

fun toUpperCaseLocale(value: String): String {
    // Uses the device's default locale, so results can differ by locale, as with the dotted and
    // dotless i in Turkish.
    return value.uppercase(Locale.getDefault())
}

fun buildStringBuilder(capacity: Int, part1: String?, part2: String?, part3: String?, part4: String?): StringBuilder {
    return StringBuilder(capacity).append(part1).append(part2).append(part3).append(part4)
}

fun iteratorChecked(iterable: Iterable<*>, function: Function1<*, *>): Iterator<*> {
    return iterable.iterator()
}

/**
 * The builder stays local, so only its node list, ending with the close, leaves this function.
 */
fun buildMoveHRelVRelHClosedNodes(x: Float, y: Float, dx: Float, dy: Float, x2: Float): List<PathNode> =
    PathBuilder().apply {
        moveTo(x, y)
        horizontalLineToRelative(dx)
        verticalLineToRelative(dy)
        horizontalLineTo(x2)
        close()
    }.nodes

/**
 * Mutates the caller's builder and returns its whole node list, including commands added before
 * this call.
 */
fun lineHRelClosedNodes(builder: PathBuilder, x: Float, y: Float, dx: Float): List<PathNode> =
    builder.apply {
        lineTo(x, y)
        horizontalLineToRelative(dx)
        close()
    }.nodes

fun putTwoInts(firstValue: Int, map: HashMap<String?, Int>, firstKey: String?, secondValue: Int, secondKey: String?) {
    // If both keys are equal, secondValue overwrites firstValue; HashMap also accepts a null key.
    map[firstKey] = firstValue
    map[secondKey] = secondValue
}

fun lineRelHRelClose(builder: PathBuilder, dx: Float, dy: Float, dx2: Float) {
    builder.lineToRelative(dx, dy)
    builder.horizontalLineToRelative(dx2)
    builder.close()
}

fun hRelLineHRelClose(builder: PathBuilder, dx: Float, x: Float, y: Float, dx2: Float) {
    builder.horizontalLineToRelative(dx)
    builder.lineTo(x, y)
    builder.horizontalLineToRelative(dx2)
    builder.close()
}

@Composable
fun foregroundForAccentColor(theme: QuabeVioTheme): Color {
    val result = theme.colors.otForegroundForAccentBg
    return result
}

fun buildMoveHVRelH(x: Float, y: Float, x2: Float, dy: Float, x3: Float): PathBuilder =
    PathBuilder().apply {
        moveTo(x, y)
        horizontalLineTo(x2)
        verticalLineToRelative(dy)
        horizontalLineTo(x3)
    }

fun hRelVHClosedNodes(builder: PathBuilder, dx: Float, dy: Float, x: Float): List<PathNode> =
    builder.apply {
        horizontalLineToRelative(dx)
        verticalLineToRelative(dy)
        horizontalLineTo(x)
        close()
    }.nodes

fun hHVRelH(builder: PathBuilder, x: Float, y: Float, dx: Float) {
    builder.horizontalLineTo(x)
    builder.verticalLineTo(y)
    builder.horizontalLineToRelative(dx)
}

/**
 * moveTo starts a new subpath, so a later close returns to (x, y).
 */
fun moveVRelH(builder: PathBuilder, x: Float, y: Float, dy: Float, x2: Float) {
    builder.moveTo(x, y)
    builder.verticalLineToRelative(dy)
    builder.horizontalLineTo(x2)
}

@Composable
fun mainForegroundColor(theme: QuabeVioTheme): Color {
    val result = theme.colors.otMainForeground
    return result
}

fun lineRelVRelClose(builder: PathBuilder, dx: Float, dy: Float, dy2: Float) {
    builder.lineToRelative(dx, dy)
    builder.verticalLineToRelative(dy2)
    builder.close()
}

fun hLineRelHRel(builder: PathBuilder, x: Float, dx: Float, dy: Float, dx2: Float) {
    builder.horizontalLineTo(x)
    builder.lineToRelative(dx, dy)
    builder.horizontalLineToRelative(dx2)
}
