/*
 * Draws small rounded triangles that stick out past one edge of an enclosing Box and point
 * outward, as the pointer of a popup, plus a tappable icon-and-label action for the popup body.
 * Each triangle helper builds a three-vertex RoundedPolygon sized to its own box, whose first
 * vertex points right, then rotates it to face down, up or left as needed. The triangle helpers
 * are BoxScope extensions, so they must be called inside a Box; they align to one of its edges and
 * then shift beyond it by the given offset.
 */
package quabevio.melvovio.fragments.reader.view.popups

import androidx.annotation.DrawableRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asComposePath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.graphics.shapes.CornerRounding
import androidx.graphics.shapes.RoundedPolygon
import androidx.graphics.shapes.toPath

import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.accentColor


/**
 * Pinned to the bottom centre and pushed down by triangleBoxOffsetY, so with the defaults the 35dp
 * triangle box sits 16dp lower than flush with the bottom edge; a null xTriangleOffset keeps it
 * centred.
 */
@Composable
fun BoxScope.AbovePointingDown(
    xTriangleOffset: Dp? = null,
    triangleSize: Dp = 35.dp,
    triangleBoxOffsetY: Dp = 16.dp,
    triangleColor: Color = Color.Black
) {
    // The 90 degree rotation turns the right-pointing polygon clockwise so its tip faces down;
    // rotate comes after offset and only changes drawing, not layout.
    Box(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .size(triangleSize)
            .offset(x = xTriangleOffset ?: 0.dp, y = triangleBoxOffsetY)
            .rotate(90f)
            .drawWithCache {
                // Radius is half the smaller side, so the tip touches the box edge; with the 35dp
                // default that is 17.5dp, and corners are rounded by a tenth of the side, 3.5dp,
                // with smoothing 0.1.
                val roundedPolygon = RoundedPolygon(
                    numVertices = 3,
                    radius = size.minDimension / 2f,
                    centerX = size.width / 2f,
                    centerY = size.height / 2f,
                    rounding = CornerRounding(size.minDimension / 10f, 0.1f)
                )
                // drawWithCache reruns this block only when the size changes, so the polygon and
                // path are rebuilt per size rather than on every frame.
                val path = roundedPolygon.toPath().asComposePath()
                onDrawBehind {
                    drawPath(path, color = triangleColor)
                }
            }
    )
}

/**
 * Pinned to the top centre, shifted up by triangleBoxOffsetY and rotated -90 degrees so the tip
 * faces up.
 */
@Composable
fun BoxScope.BelowPointingUp(
    xTriangleOffset: Dp? = null,
    triangleSize: Dp = 35.dp,
    triangleBoxOffsetY: Dp = 16.dp,
    triangleColor: Color = Color.Black
) {
    Box(
        modifier = Modifier
            .align(Alignment.TopCenter)
            .size(triangleSize)
            .offset(x = xTriangleOffset ?: 0.dp, y = -triangleBoxOffsetY)
            .rotate(-90f)
            .drawWithCache {
                val roundedPolygon = RoundedPolygon(
                    numVertices = 3,
                    radius = size.minDimension / 2f,
                    centerX = size.width / 2f,
                    centerY = size.height / 2f,
                    rounding = CornerRounding(size.minDimension / 10f, 0.1f)
                )
                val path = roundedPolygon.toPath().asComposePath()
                onDrawBehind {
                    drawPath(path, color = triangleColor)
                }
            }
    )
}

/**
 * Uses absolute right-centre alignment and is pushed right by triangleBoxOffsetX; no rotation is
 * needed because the polygon's first vertex already points right, and yTriangleOffset slides it
 * along the edge.
 */
@Composable
fun BoxScope.LeftPointingRight(
    yTriangleOffset: Dp? = null,
    triangleSize: Dp = 35.dp,
    triangleBoxOffsetX: Dp = 16.dp,
    triangleColor: Color = Color.Black
) {
    Box(
        modifier = Modifier
            .align(AbsoluteAlignment.CenterRight)
            .size(triangleSize)
            .offset(x = triangleBoxOffsetX, y = yTriangleOffset ?: 0.dp)
            .drawWithCache {
                val roundedPolygon = RoundedPolygon(
                    numVertices = 3,
                    radius = size.minDimension / 2f,
                    centerX = size.width / 2f,
                    centerY = size.height / 2f,
                    rounding = CornerRounding(size.minDimension / 10f, 0.1f)
                )
                val path = roundedPolygon.toPath().asComposePath()
                onDrawBehind {
                    drawPath(path, color = triangleColor)
                }
            }
    )
}

/**
 * A fixed 70dp-wide column with an optional icon above a one-line label; a tap anywhere in it
 * calls onClick.
 */
@Composable
fun PopupAction(
    @DrawableRes icon: Int? = null,
    imageVector: ImageVector? = null,
    label: String,
    onClick: () -> Unit
) {
    // The remembered source is shared with clickable so the pressed state can be read here; with
    // indication set to null the colour change below is the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Pressed shows the accent colour, otherwise the tertiary foreground; animateColorAsState
    // fades between them and the result tints both icon and label.
    val fgColor = if (isPressed) accentColor(QuabeVioTheme) else QuabeVioTheme.colors.otTertiaryForeground
    val animatedTextBoxFgColor by animateColorAsState(fgColor, label = "fgcolor animation")

    Column(
        Modifier
            .width(70.dp)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A drawable resource takes precedence over imageVector when both are given; if neither
        // is, only the label is shown.
        icon?.let {
            Icon(
                painter = painterResource(id = it),
                contentDescription = label,
                modifier = Modifier.size(32.dp),
                tint = animatedTextBoxFgColor
            )
        } ?: imageVector?.let {
            Icon(
                imageVector = it,
                contentDescription = label,
                modifier = Modifier.size(32.dp),
                tint = animatedTextBoxFgColor
            )
        }
        // Long labels are cut to one line with an ellipsis so they stay within the 70dp width.
        Text(
            text = label,
            color = animatedTextBoxFgColor,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Pinned to the left centre with absolute alignment, shifted left by triangleBoxOffsetX and
 * rotated 180 degrees so the tip faces left.
 */
@Composable
fun BoxScope.RightPointingLeft(
    yTriangleOffset: Dp? = null,
    triangleSize: Dp = 35.dp,
    triangleBoxOffsetX: Dp = 16.dp,
    triangleColor: Color = Color.Black
) {
    Box(
        modifier = Modifier
            .align(AbsoluteAlignment.CenterLeft)
            .size(triangleSize)
            .offset(x = -triangleBoxOffsetX, y = yTriangleOffset ?: 0.dp)
            .rotate(180f)
            .drawWithCache {
                val roundedPolygon = RoundedPolygon(
                    numVertices = 3,
                    radius = size.minDimension / 2f,
                    centerX = size.width / 2f,
                    centerY = size.height / 2f,
                    rounding = CornerRounding(size.minDimension / 10f, 0.1f)
                )
                val path = roundedPolygon.toPath().asComposePath()
                onDrawBehind {
                    drawPath(path, color = triangleColor)
                }
            }
    )
}
