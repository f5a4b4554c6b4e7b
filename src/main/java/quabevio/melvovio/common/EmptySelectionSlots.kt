/*
 * Supplies three composable getters whose lambdas accept a Color and draw nothing, for filling
 * color-taking slots with no content.
 */
package quabevio.melvovio.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The getter is composable, so it can only be read during composition; the lambda ignores its
 * color argument.
 */
@get:Composable
internal val selectionLambda1: @Composable() ((color: Color) -> Unit)
    get() = { }

@get:Composable
internal val selectionLambda2: @Composable() ((color: Color) -> Unit)
    get() = { }

@get:Composable
internal val selectionLambda3: @Composable() ((color: Color) -> Unit)
    get() = { }
