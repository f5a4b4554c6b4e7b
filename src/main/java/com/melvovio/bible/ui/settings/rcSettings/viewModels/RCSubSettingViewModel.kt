/*
 * Loads one related-content section, chosen by its title, and exposes its settings and books to
 * the UI through read-only StateFlows. Loading runs in init on the IO dispatcher, so the flows
 * hold null, an empty list and false until it finishes. Each handler writes its change to the
 * section or book config, saves it and posts a "RelatedContentConfigurationChangedEvent"
 * notification. The order and flag handlers then publish through compareAndSet retry loops, while
 * the book toggle uses a lock instead.
 */
package com.melvovio.bible.ui.settings.rcSettings.viewModels

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import quabevio.melvovio.consent.flurry.AnalyticsDelegate

import com.melvovio.bible.ui.settings.rcSettings.data.RCBookWrapper
import com.melvovio.bible.ui.settings.rcSettings.repo.RCSettingsRepo

import core.otBook.library.otLibrary
import core.otFoundation.analytics.AnalyticsParam
import core.otFoundation.application.otNotificationCenter
import core.otRelatedContent.query.IRCQueryBook
import core.otRelatedContent.config.RCBookConfig
import core.otRelatedContent.config.RCSectionConfig
import core.otRelatedContent.query.IRCQuerySection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RCSubSettingViewModel(
    val subSettingTitle: String?
) : ViewModel() {

    private val _subSection = MutableStateFlow<IRCQuerySection?>(null)
    val subSection = _subSection.asStateFlow()

    /**
     * Books in display order; each wrapper holds its own Compose enabled state, which
     * onShowBookToggled changes in place without replacing the list.
     */
    private val _subSectionBooks = MutableStateFlow<List<RCBookWrapper>>(emptyList())
    val subSectionBooks = _subSectionBooks.asStateFlow()

    private val _showSubSectionInRC = MutableStateFlow(false)
    val showSubSectionInRC = _showSubSectionInRC.asStateFlow()

    /**
     * Inverse of the section's stored show-empty-hits setting: true means sections with zero hits
     * are hidden.
     */
    private val _hideSubSectionWith0Hits = MutableStateFlow(false)
    val hideSubSectionWith0Hits = _hideSubSectionWith0Hits.asStateFlow()

    /**
     * Serialises onShowBookToggled so two toggles cannot interleave their state update and save.
     */
    private val bookLock = Any()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // With no title nothing is loaded and every flow keeps its default.
            if (subSettingTitle == null) {
                return@launch
            }
            val sections = RCSettingsRepo.getRCContentSections()
            // Titles match case-insensitively and the first match wins; with no match the flows
            // also keep their defaults.
            val section = sections.firstOrNull {
                it.GetTitle().equals(subSettingTitle, ignoreCase = true)
            }
            if (section != null) {
                _subSection.value = section
                _showSubSectionInRC.value = section.IsEnabled()
                _hideSubSectionWith0Hits.value = !section.IsShowEmptyHits()
                _subSectionBooks.value = ArrayList<RCBookWrapper>().apply {
                    // Elements that are not IRCQueryBook are dropped; each kept book is paired
                    // with the library document for its product id.
                    section.GetBooks().filterIsInstance<IRCQueryBook>().forEach { book ->
                        this += RCBookWrapper(
                            rcBook = book,
                            otDocument = otLibrary.getInstance().getDocument(book.GetProductId()),
                            enabled = mutableStateOf(book.IsEnabled()),
                        )
                    }
                }
            }
        }
    }

    fun onBookMoved(fromIndex: Int, toIndex: Int) {
        while (true) {
            val oldList = _subSectionBooks.value
            // Moving from 0 to 2 in [A, B, C] removes A to leave [B, C], then inserts it at 2,
            // giving [B, C, A]; out-of-range indices throw IndexOutOfBoundsException.
            val list = oldList.toMutableList()
            list.add(toIndex, list.removeAt(fromIndex))
            var sortIndex = 0L
            // Sort indices count only RCBookConfig books, so in [A, x, C] where x is not one, A
            // gets 0, C gets 1, and x is neither renumbered nor saved.
            list.forEach { item ->
                item.rcBook.let {
                    if (it is RCBookConfig) {
                        it.SetSortIndex(sortIndex)
                        it.Save()
                        sortIndex++
                    }
                }
            }
            otNotificationCenter.Instance().PostNotification(
                null,
                "RelatedContentConfigurationChangedEvent",
            )
            // If another call replaced the list meanwhile, the move is redone on the newer list,
            // and the saves and notification run again.
            if (_subSectionBooks.compareAndSet(
                    expect = oldList,
                    update = list
                )
            ) {
                return
            }
        }
    }

    fun onHideSubSectionWith0HitsToggled(newValue: Boolean) {
        while (true) {
            val oldValue = _hideSubSectionWith0Hits.value
            var updatedValue = oldValue
            val section = _subSection.value
            // Only an RCSectionConfig can be saved; otherwise updatedValue stays oldValue and the
            // flow keeps its value.
            if (section is RCSectionConfig) {
                // Stored inverted: hiding zero-hit sections means showing empty hits is false.
                section.SetShowEmptyHits(!newValue)
                section.Save()
                otNotificationCenter.Instance().PostNotification(
                    null,
                    "RelatedContentConfigurationChangedEvent",
                )
                updatedValue = newValue
            }
            if (_hideSubSectionWith0Hits.compareAndSet(
                    expect = oldValue,
                    update = updatedValue
                )
            ) {
                return@onHideSubSectionWith0HitsToggled
            }
        }
    }

    fun onShowBookToggled(
        book: RCBookWrapper,
        newValue: Boolean,
    ) = synchronized(bookLock) {
        val rcBook = book.rcBook
        // A book that is not an RCBookConfig ignores the toggle, and its switch state stays
        // unchanged.
        if (rcBook is RCBookConfig) {
            book.enabled.value = newValue
            rcBook.SetEnabled(newValue)
            rcBook.Save()
            otNotificationCenter.Instance().PostNotification(
                null,
                "RelatedContentConfigurationChangedEvent",
            )

            // The event records the section title, or "unknown" when no section is loaded,
            // together with the book's product id.
            AnalyticsDelegate.logEvent(
                eventContext = "rg_section_settings",
                eventName = "toggle_document_enabled",
                params = *arrayOf(
                    AnalyticsParam("section", _subSection.value?.GetTitle() ?: "unknown"),
                    AnalyticsParam("product_id", rcBook.GetProductId()),
                )
            )
        }
    }

    fun onShowSubSectionInRCToggled(newValue: Boolean) {
        while (true) {
            val oldValue = _showSubSectionInRC.value
            var updatedValue = oldValue
            val model = _subSection.value
            // As with the hide toggle, a section that is not an RCSectionConfig leaves the flow
            // unchanged, and nothing is saved or logged.
            if (model is RCSectionConfig) {
                model.SetEnabled(newValue)
                model.Save()
                otNotificationCenter.Instance().PostNotification(
                    null,
                    "RelatedContentConfigurationChangedEvent",
                )

                AnalyticsDelegate.logEvent(
                    eventContext = "rg_section_settings",
                    eventName = "toggle_enabled",
                    params = *arrayOf(
                        AnalyticsParam("section", model.GetTitle() ?: "unknown"),
                    )
                )
                updatedValue = newValue
            }
            if (_showSubSectionInRC.compareAndSet(
                    expect = oldValue,
                    update = updatedValue
                )
            ) {
                return
            }
        }
    }
}
