/*
 * Compose text helpers: a text element that shrinks its font step by step until a layout no longer
 * overflows its width, and stays hidden until it fits; a modifier that registers an autofill node,
 * keeps its window bounds current and requests or cancels autofill as focus changes; an Int-to-sp
 * conversion that divides out the user's font scale; and a regex check for email addresses. The
 * String overload of the auto-size text only wraps the string and delegates to the AnnotatedString
 * overload.
 */
package quabevio.melvovio.common

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import java.util.regex.Pattern

@Composable
fun AutoSizeFontSizeToFitWidth(text: String,
                               fontSize: TextUnit,
                               color: Color,
                               fontFamily: FontFamily,
                               modifier: Modifier = Modifier,
                               fontWeight: FontWeight = FontWeight.W300,
                               letterSpacing: TextUnit = 0.sp,
                               textAlign: TextAlign = TextAlign.Start,
                               maxLines: Int = 1,
                               softWrap: Boolean = false,
                               overflow: TextOverflow = TextOverflow.Clip,
                               scaleDownFontSizeWeight: Float = 0.9f,
                               captureResizedFontSize: (TextUnit) -> Unit = {}) {
    // Wraps the plain string in an AnnotatedString with no styles and passes every other argument
    // through unchanged.
    AutoSizeFontSizeToFitWidth(buildAnnotatedString { append(text) },
                               fontSize, color, fontFamily, modifier, fontWeight, letterSpacing, textAlign, maxLines, softWrap, overflow, scaleDownFontSizeWeight, captureResizedFontSize)
}

@Composable
fun AutoSizeFontSizeToFitWidth(text: AnnotatedString,
                               fontSize: TextUnit,
                               color: Color,
                               fontFamily: FontFamily,
                               modifier: Modifier = Modifier,
                               fontWeight: FontWeight = FontWeight.W300,
                               letterSpacing: TextUnit = 0.sp,
                               textAlign: TextAlign = TextAlign.Start,
                               maxLines: Int = 1,
                               softWrap: Boolean = false,
                               overflow: TextOverflow = TextOverflow.Clip,
                               scaleDownFontSizeWeight: Float = 0.9f,
                               captureResizedFontSize: (TextUnit) -> Unit = {}) {
    // Last measured width in pixels; 0 means no size has been seen yet, and the value also serves
    // as the key that rebuilds the Text.
    var widthChange by remember { mutableStateOf(0) }
    // Current font size, remembered across recompositions; only the layout callback lowers it and
    // nothing here raises it.
    var fontSp by remember { mutableStateOf(fontSize) }
    var readyToDraw by remember { mutableStateOf(false) }
    var alreadyOverflowed by remember { mutableStateOf(false) }

    // Shrink the font on each layout pass until the text no longer overflows its width
    val onTextLayout = remember(scaleDownFontSizeWeight) {
        { textLayoutResult: TextLayoutResult ->
            if (textLayoutResult.didOverflowWidth && !readyToDraw) {
                readyToDraw = false
                alreadyOverflowed = true
                // Each overflowing layout multiplies the size by the weight, e.g. 20.sp at 0.9
                // gives 18, 16.2, 14.58 and so on until one layout fits and readyToDraw becomes
                // true. After that, further overflows are ignored until a width change resets
                // readyToDraw.
                fontSp *= scaleDownFontSizeWeight
            } else readyToDraw = true
        }
    }

    // Text stays invisible while readyToDraw is false, so the oversized intermediate sizes are
    // never painted.
    // Keyed on the width so a width change lays the text out again and fitting can rerun.
    key(widthChange) {
    Text(text = text,
         modifier = modifier
             .drawWithContent { if (readyToDraw) drawContent() }
             // A change of width restarts the fitting
             .onSizeChanged { size ->
                 if (widthChange == 0) widthChange = size.width
                 else if (widthChange != size.width) {
                     // Changing the key disposes and recreates the Text, and clearing readyToDraw
                     // hides it while fitting resumes from the current fontSp, so a wider box does
                     // not grow the text back.
                     widthChange = size.width
                     readyToDraw = false
                     alreadyOverflowed = false
                 }
             },
         color = color, fontSize = fontSp, fontWeight = fontWeight, fontFamily = fontFamily, letterSpacing = letterSpacing, textAlign = textAlign, overflow = overflow, softWrap = softWrap, maxLines = maxLines,
         onTextLayout = onTextLayout)
    }
    // Runs on every composition, and fontSp is state read here, so the callback also receives the
    // intermediate sizes while fitting is in progress.
    captureResizedFontSize(fontSp)
}

/**
 * Add [Modifier] instance to a TextField, etc. component
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.autofill(autofillTypes: List<AutofillType>,
                      onFill: ((String) -> Unit)): Modifier = composed {
    // May be null; the focus handler below then does nothing.
    val autofill = LocalAutofill.current
    val node = AutofillNode(autofillTypes = autofillTypes, onFill = onFill)
    // Adds the node to the autofill tree so a value filled by the service reaches onFill.
    LocalAutofillTree.current += node
    this
        .onGloballyPositioned {
            if (it.isAttached) {
                // Bounds are in window coordinates and are updated only while the layout is
                // attached.
                node.boundingBox = it.boundsInWindow()
            }
        }
        .onFocusChanged {
            autofill?.run {
                // Gaining focus asks the service to autofill this node, and losing focus cancels
                // the request.
                if (it.isFocused) {
                    requestAutofillForNode(node)
                } else {
                    cancelAutofillForNode(node)
                }
            }
        }
}

/**
 * Divides by the font scale so that the user's text-size setting is cancelled out, e.g. 14 with
 * fontScale 1.3 gives about 10.77.sp, which renders like 14.sp at scale 1. The getter is
 * composable because it reads LocalDensity.
 */
val Int.nonScaledSp: TextUnit
    @Composable
    get() = (this / LocalDensity.current.fontScale).sp

fun String.isValidEmail(): Boolean {
    val expression =
        "^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}\$"
    val pattern: Pattern = Pattern.compile(expression)
    // matches() requires the whole string to fit the pattern, and the pattern is compiled again on
    // every call.
    return pattern.matcher(this).matches()
}
