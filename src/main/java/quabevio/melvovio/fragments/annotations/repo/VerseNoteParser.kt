/*
 * Scans a text for verse references with one shared VerseReferenceParser, created on first use,
 * and reports each reference to the delegate.
 */
package quabevio.melvovio.fragments.annotations.repo

import quabevio.melvovio.fragments.annotations.models.dataModels.VerseParserDelegate
import unnamed.CancelToken
import unnamed.VerseReferenceParser

object VerseNoteParser {

    fun parseVerses(text: String, verseParserDelegate: VerseParserDelegate) {
        if (VerseReferenceParser.current == null) {
            VerseReferenceParser.current = VerseReferenceParser()
        }
        val parser = VerseReferenceParser.current
        val token = CancelToken.INSTANCE
        // While holding the parser's lock, every position and range field is reset so that state
        // from an earlier scan cannot leak in. The loop stops when parseFrom finds nothing more or
        // the shared cancel token is set.
        synchronized(parser.lock) {
            parser.cancelToken = token
            parser.book = -1
            parser.chapter = -1
            parser.verse = 1
            parser.endBook = -1
            parser.endChapter = -1
            parser.endVerse = 1
            parser.startIndex = -1
            parser.endIndex = -1
            var start = 0
            parser.pendingList = false
            parser.continuation = false
            // every match is reported, then the search resumes where it ended
            while (parser.parseFrom(start, text) && !token.cancelled.get()) {
                parser.reportTo(verseParserDelegate)
                start = parser.endIndex
            }
        }
    }
}
