/*
 * Computes how far the reader has got, for the passage shown in the main web view. It tries a
 * reading-plan measure first and an ebook measure second. Both turn the visible range into word
 * locations and count words with the book's document index. Both are switched by setting 1351,
 * whose values match the companion constants. Plan progress is the share of the current day's plan
 * words read. Ebook progress is the start and end share of a table-of-contents section or of the
 * whole book. The result is paired with the ReadingProgressType that produced it, or is null.
 */
package quabevio.melvovio.fragments.main.repo

import quabevio.melvovio.fragments.reader.models.dataModels.WebViewDataModel
import core.otBook.library.otLibrary
import core.otBook.location.otEPubWordLocation
import core.otBook.location.otVerseLocation
import core.otReader.webTextView.otWebTextViewManager
import unnamed.BlockRepository
import unnamed.ComparableObject
import unnamed.DailyReadingAssignment
import unnamed.DailyReadingManager
import unnamed.ReadingLocation
import unnamed.ScaledValue
import unnamed.SettingsManager
import unnamed.SharedMarker
import unnamed.SqliteDataContext
import unnamed.TableOfContentsRow
import unnamed.WebTextViewProvider

/**
 * Holds no state; each call reads the library, settings, daily reading and view manager singletons
 * afresh.
 */
class ReadingProgressRepo {
    /**
     * Null covers every case where a location fails to resolve, the setting disables progress, or
     * the visible range lies outside the measured span.
     */
    fun updateReadingProgress(
        mainWebViewData: WebViewDataModel,
    ): Pair<ScaledValue, ReadingProgressType>? {
        val info = mainWebViewData.verseLocationWebViewData
        if (info != null) {
            val ubrloc = info.locationRange
            if (ubrloc != null) {
                val doc = info.doc
                // Both ends of the visible range must convert to reading locations and then to
                // word locations, or nothing is returned.
                val startLocation = ReadingLocation.convertLocation(ubrloc.start)
                val endLocation = ReadingLocation.convertLocation(ubrloc.end)
                if (startLocation != null && endLocation != null) {
                    val startWordLocation = startLocation.getWordLocation()
                    val endWordLocation = endLocation.getWordLocation()

                    if (startWordLocation != null && endWordLocation != null) {
                        // Only the start word's product id is used; both measures look the book up
                        // by it.
                        val pid = startWordLocation.productId

                        val dsp = WebTextViewProvider.getInstance()
                        // Reading-plan measure: yields null unless the visible range overlaps
                        // today's assignment of a plan that applies to this book.
                        var prog: ScaledValue? = run karabiner@{
                            val book = otLibrary.getInstance().getDocumentInfo(pid)
                            val planBr = book?.getDocumentIndex()

                            // 1351 is the reading progress setting.
                            if (book == null || planBr == null ||
                                SettingsManager.getInstance().readInt64(1351, PROGRESS_NONE) == 0L
                            ) {
                                return@karabiner null
                            }

                            val day = DailyReadingManager.getInstance().getCurrentAssignment()
                            val x = (day as DailyReadingAssignment?)?.getTemplateDay()
                            var pidA: Long = 0

                            if (day != null) {
                                pidA = (day as DailyReadingAssignment).getStartLocationHandle().productId
                            }
                            val pidOk = pidA == book.GetProductId()
                            // The plan applies when its assignment starts in this book's product,
                            // or when the assignment has product id 0 and the book is in the bible
                            // category.
                            val completeAssignment = pidOk || (pidA == 0L && book.hasCategory("bible"))
                            val assignments = x?.getAssignments()

                            if (day == null || x == null || assignments == null || !completeAssignment) {
                                return@karabiner null
                            }

                            // Calculate the word count of the segment from day.
                            val dayStartLoc = DailyReadingManager.getInstance()
                                .computeLocation(dsp, day)?.getWordLocation()
                            val tmp = day as DailyReadingAssignment
                            val dayEnd = tmp.getEndLocation()
                            // The day's end goes through Normalize with the book's verse info
                            // before it becomes a word location, as does each assignment end in
                            // the loop below.
                            ComparableObject.asType(dayEnd, otVerseLocation::class.java)?.Normalize(book.verseInfo)
                            val dayEndLoc = dayEnd?.getWordLocation()

                            // Overlap rule: the visible end must be after the day's start, and the
                            // visible start no later than the day's end.
                            if (dayStartLoc == null || dayEndLoc == null ||
                                !endWordLocation.isAfter(dayStartLoc) || !startWordLocation.isBeforeOrEqual(dayEndLoc)
                            ) {
                                return@karabiner null
                            }

                            var planWp: Long = 0
                            var planWc: Long = 0
                            val curAssign = tmp.assignmentId
                            var foundCur = false

                            // planWc sums the words of every assignment in the template day.
                            // planWp sums those before the current one plus the read part of the
                            // current one. Later assignments add only to planWc.
                            for (c in 0 until assignments.size()) {
                                val g = assignments.get(c) as SharedMarker

                                val nS = DailyReadingManager
                                    .getInstance()
                                    .computeLocation(dsp, g)?.getWordLocation()
                                val nE = (g as DailyReadingAssignment).getEndLocation()

                                val verseLoc = ComparableObject.asType(
                                    nE,
                                    otVerseLocation::class.java
                                )
                                verseLoc?.Normalize(book.verseInfo)
                                val srL = nE?.getWordLocation()

                                if (srL == null || nS == null) {
                                    // A single unresolved assignment cancels the whole plan
                                    // measure.
                                    return@karabiner null
                                }

                                val calc = planBr.wordCountBetween(nS, srL)

                                planWc += calc

                                if (!foundCur) {
                                    // For the current assignment, only the words from its start up
                                    // to the visible end are counted, capped at the assignment's
                                    // own end.
                                    if (g.assignmentId == curAssign) {
                                        // this is the selected assignment.
                                        planWp += planBr.wordCountBetween(
                                            nS,
                                            if (endWordLocation.isAfter(srL)) srL else endWordLocation
                                        )

                                        // An assignment that starts within 5 words of its end shows no progress.
                                        if (nS.isNear(srL, 5)) return@karabiner null
                                        foundCur = true
                                    } else {
                                        planWp += calc
                                    }
                                }
                            }

                            // The cap keeps the fraction at most 1.
                            if (planWc < planWp) {
                                planWp = planWc
                            }

                            // Example: assignments of 1000, 2000 and 1500 words, with the second
                            // current and the view 500 words into it, give planWp 1500 and planWc
                            // 4500, so 1500 / 4500 ≈ 0.33.
                            return@karabiner ScaledValue(0F, planWp / planWc.toFloat())
                        }

                        // Type switches to EBOOK whenever the plan measure is null, even if the
                        // ebook measure is also null; the final check on prog covers that case.
                        var type = ReadingProgressType.READING_PLAN

                        if (prog == null) {
                            // Ebook measure: progress within a table-of-contents section or across
                            // the whole book, as the setting selects.
                            prog = run ebook@{
                                val book = otLibrary.getInstance().getDocumentInfo(pid)

                                // Only products accepted by ScaledValue.isGeneralBook get ebook
                                // progress.
                                if (!ScaledValue.isGeneralBook(pid)) {
                                    return@ebook null
                                }

                                val planBr = book?.getDocumentIndex()
                                val anno = book?.getAnnotations()

                                if ((planBr == null) || (anno == null)) {
                                    return@ebook null
                                }

                                // Live book progress
                                val progressSetting =
                                    SettingsManager.getInstance().readInt64(1351, PROGRESS_NONE)
                                // Only PROGRESS_CHAPTER and PROGRESS_WHOLE_BOOK pass; zero or any
                                // larger value gives no ebook progress.
                                if (progressSetting == PROGRESS_NONE.toLong() ||
                                    progressSetting > PROGRESS_WHOLE_BOOK.toLong()
                                ) {
                                    return@ebook null
                                }

                                // A section must hold at least four screens of words to serve as
                                // the chapter span; for example, 250 words per screen gives a
                                // threshold of 1000.
                                val averageWordsPerScreen =
                                    otWebTextViewManager.Instance().GetApproximateWordsPerScreen(1)
                                val wordsPerBookDisplayed = averageWordsPerScreen * 4L

                                val startPoint: otEPubWordLocation?
                                val wordsToRead: Long

                                if ((progressSetting == PROGRESS_CHAPTER.toLong())) {
                                    // This means we're doing per chapter progress
                                    val seek = startWordLocation

                                    var match =
                                        ComparableObject.asType(
                                            anno.findEntryForWord(seek),
                                            TableOfContentsRow::class.java
                                        )

                                    // Climb to the first ancestor entry that holds enough words.
                                    while (match != null && match.GetInt64("word_count") < wordsPerBookDisplayed) {
                                        // A parent_id below 1 marks a top-level entry, so the
                                        // climb stops there and keeps the current entry even if it
                                        // is small.
                                        val parentId = match.GetInt64("parent_id")

                                        val pick = ComparableObject.asType(
                                            if (parentId < 1) null else match.context.getCueAt(parentId),
                                            TableOfContentsRow::class.java
                                        )

                                        if (pick == null) {
                                            break
                                        }
                                        match = pick
                                    }

                                    // Entries with no positive word count would give meaningless
                                    // fractions, so they yield no progress.
                                    if (match == null || match.GetInt64("word_count") <= 0) {
                                        return@ebook null
                                    }

                                    startPoint = ComparableObject
                                        .asType(match.GetLocation(), ReadingLocation::class.java)
                                        ?.getWordLocation()
                                    wordsToRead = match.GetInt64("word_count")
                                } else if ((progressSetting == PROGRESS_WHOLE_BOOK.toLong())) {
                                    // This means we're doing whole book progress
                                    startPoint = otEPubWordLocation.create(pid, 1, 0)
                                    // Whole-book length is the sum of word_count over top-level
                                    // entries, those whose parent_id is null or below 1.
                                    val srv = anno.buildTocQuery(
                                        "SUM(word_count)",
                                        String.format(
                                            "IFNULL(%1\$s.%2\$s, 0) < 1",
                                            "table_of_contents",
                                            "parent_id"
                                        )
                                    )
                                    // The scalar result is cast directly to Long.
                                    wordsToRead = (anno.database as SqliteDataContext).Query(
                                        srv,
                                        SqliteDataContext.ScalarInt64
                                    ) as Long
                                } else {
                                    wordsToRead = 0
                                    startPoint = null
                                }

                                // The span ends at the word boundary lying wordsToRead words after
                                // startPoint, looked up in the index database.
                                val endPoint = if (startPoint != null && wordsToRead > 0) {
                                    BlockRepository.findWordBoundary(
                                        planBr.database,
                                        startPoint,
                                        wordsToRead
                                    )
                                } else {
                                    null
                                }

                                // Same overlap rule as the plan measure, applied to the section or
                                // book span.
                                if (startPoint != null && endPoint != null &&
                                    endWordLocation.isAfter(startPoint) && startWordLocation.isBeforeOrEqual(endPoint)
                                ) {
                                    // Both ends of the visible range become shares of wordsToRead:
                                    // with 10000 words to read and the view starting 2500 and
                                    // ending 3000 words after startPoint, the values are 0.25 and
                                    // 0.30.
                                    ScaledValue(
                                        planBr.wordCountBetween(
                                            startPoint,
                                            startWordLocation
                                        ) / wordsToRead.toFloat(), planBr.wordCountBetween(
                                            startPoint,
                                            endWordLocation
                                        ) / wordsToRead.toFloat()
                                    )
                                } else {
                                    null
                                }
                            }

                            type = ReadingProgressType.EBOOK
                        }

                        // Read again here with PROGRESS_WHOLE_BOOK as the default, unlike the zero
                        // default used inside both measures.
                        val progressSetting = SettingsManager.getInstance().readInt64(
                            1351,
                            PROGRESS_WHOLE_BOOK
                        ).toInt()
                        val names = doc.getCategoryLabel()

                        // Ebook results for documents labelled dictionary or bible are dropped;
                        // plan results are returned whatever the label.
                        if (prog != null && progressSetting != PROGRESS_NONE) {
                            if (type == ReadingProgressType.EBOOK) {
                                val label = names.value
                                if (label == "dictionary" || label == "bible") return null
                            }
                            return prog to type
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * Values of setting 1351: zero turns progress off, 1 measures per section and 2 across the
     * whole book.
     */
    companion object {
        const val PROGRESS_NONE: Int = 0
        const val PROGRESS_CHAPTER: Int = 1
        const val PROGRESS_WHOLE_BOOK: Int = 2
    }
}
