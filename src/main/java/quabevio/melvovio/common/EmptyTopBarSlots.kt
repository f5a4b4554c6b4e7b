/*
 * Supplies five composable getters that return empty content blocks, one with a BoxScope receiver
 * and four with RowScope receivers, so unused box or row slots can be filled with nothing.
 */
package quabevio.melvovio.common

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Only this getter uses BoxScope, so only it fits a slot whose content runs inside a Box.
 */
@get:Composable
internal val topBarLambda1: @Composable() (BoxScope.() -> Unit)
    get() = { }

@get:Composable
internal val topBarLambda2: @Composable() (RowScope.() -> Unit)
    get() = { }

@get:Composable
internal val topBarLambda3: @Composable() (RowScope.() -> Unit)
    get() = { }

@get:Composable
internal val topBarLambda4: @Composable() (RowScope.() -> Unit)
    get() = { }

@get:Composable
internal val topBarLambda5: @Composable() (RowScope.() -> Unit)
    get() = { }
