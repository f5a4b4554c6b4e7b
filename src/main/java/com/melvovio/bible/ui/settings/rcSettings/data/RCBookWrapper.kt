/*
 * Pairs a related-content book with its library product and an observable Compose enabled flag.
 */
package com.melvovio.bible.ui.settings.rcSettings.data

import androidx.compose.runtime.MutableState

import core.otRelatedContent.query.IRCQueryBook

import unnamed.LibraryProduct

data class RCBookWrapper(
    val rcBook: IRCQueryBook,
    val otDocument: LibraryProduct,
    val enabled: MutableState<Boolean>,
)
