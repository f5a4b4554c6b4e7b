/*
 * A zero-argument callback that forwards one fixed reading-history tab to onTabClicked, so a click
 * handler can be bound to a single tab without the caller passing it.
 */
package quabevio.melvovio.fragments.annotations.views.common

import quabevio.melvovio.fragments.annotations.models.dataModels.ReadingHistoryTabsEnum
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

@Suppress("KotlinClassInternalInJava", "KotlinInternalInJava")
internal class TopBarReadingHistoryTabsLambda1(
    private val onTabClicked: Function1<ReadingHistoryTabsEnum, Unit>,
    private val tab: ReadingHistoryTabsEnum,
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Every call passes the same tab that was captured at construction.
     */
    override fun invoke() {
        onTabClicked(tab)
    }
}
