/*
 * Copies the user's related-content sections from the query provider's collection into a Kotlin
 * list, keeping collection order; callers must run it off the main thread.
 */
package com.melvovio.bible.ui.settings.rcSettings.repo

import androidx.annotation.WorkerThread

import core.otRelatedContent.config.RCUserQueryProvider
import core.otRelatedContent.query.IRCQuerySection

object RCSettingsRepo {

    @WorkerThread
    fun getRCContentSections(): List<IRCQuerySection> {
        val sections = arrayListOf<IRCQuerySection>()
        val querySections = RCUserQueryProvider.Instance().GetSections()
        for (i in 0 until querySections.length) {
            // Any element that is not a section throws ClassCastException.
            sections += querySections.elements[i] as IRCQuerySection
        }
        sections.firstOrNull()?.GetSectionType()
        return sections
    }
}
