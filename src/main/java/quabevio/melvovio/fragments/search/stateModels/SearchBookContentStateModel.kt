/*
 * Bundles what a book-content search view reads with the callbacks it calls back into, so state
 * comes in through the value fields and user actions go out through the function-typed fields.
 * Every property is a val, so a changed state needs a new instance, such as one from the generated
 * copy().
 */
package quabevio.melvovio.fragments.search.stateModels

import android.content.Context

import quabevio.melvovio.fragments.search.data.SearchBookContent
import quabevio.melvovio.fragments.search.data.SearchBookContentModeEnum
import quabevio.melvovio.fragments.search.data.SearchBookContentResults

import core.otRelatedContent.items.IRCItem

import unnamed.ChapterContent
import unnamed.SearchFilter

/**
 * The result actions each receive the ChapterContent to act on, and onCopyResult also gets a
 * Context. onSuggestionChosen pairs an Int with the chosen IRCItem, and onLoadMore receives a
 * SearchBookContentResults. filter is the only nullable field.
 */
data class SearchBookContentStateModel(val loading: Boolean,
                                       val searchText: String,
                                       val inFocus: Boolean,
                                       val searchMode: SearchBookContentModeEnum,
                                       val suggestions: List<IRCItem>,
                                       val searchContent: SearchBookContent,
                                       val filter: SearchFilter?,
                                       val docIsBible: Boolean,
                                       val onFocusChanged: (Boolean) -> Unit,
                                       val onSearchTextChanged: (String) -> Unit,
                                       val onSearchForTypedText: () -> Unit,
                                       val onSuggestionChosen: (Int, IRCItem) -> Unit,
                                       val onCopyResult: (Context, ChapterContent) -> Unit,
                                       val onOpenResultInCurrentWindow: (ChapterContent) -> Unit,
                                       val onOpenResultInMainWindow: (ChapterContent) -> Unit,
                                       val onOpenResultInSplitWindow: (ChapterContent) -> Unit,
                                       val onLoadMore: (SearchBookContentResults) -> Unit)
