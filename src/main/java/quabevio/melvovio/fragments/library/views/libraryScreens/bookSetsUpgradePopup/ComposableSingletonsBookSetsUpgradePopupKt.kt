/*
 * Holds reusable composable lambdas for lazy list items, each drawing one row and then a 16 dp
 * spacer to separate it from the next item, plus an empty lambda that draws nothing. Every row
 * lambda runs in LazyItemScope, so it can only be handed to a lazy list as item content.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetsUpgradePopup

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import quabevio.melvovio.R
import quabevio.melvovio.themes.QuabeVioTheme

object ComposableSingletonsBookSetsUpgradePopupKt {
    /**
     * Declared var, so code in the same module can swap in other item content.
     */
    internal var whatsNewRow: @Composable LazyItemScope.() -> Unit = {
        WhatsNewRow()
        Spacer(Modifier.height(16.dp))
    }
    internal var whatToDoRow: @Composable LazyItemScope.() -> Unit = {
        WhatToDoRow()
        Spacer(Modifier.height(16.dp))
    }
    /**
     * absolutePadding puts the 16 dp on the physical left even in right-to-left layouts.
     */
    internal var commentariesToUpdateText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.commentaries_to_update),
            modifier = Modifier.absolutePadding(left = 16.dp),
            color = QuabeVioTheme.colors.otBlackOrWhite8A,
            fontSize = 14.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        Spacer(Modifier.height(16.dp))
    }
    /**
     * Renders nothing, for a composable slot that needs content but should stay blank.
     */
    internal var emptyContent: @Composable () -> Unit = {}
}
