package quabevio.melvovio.audioV2.repos

import android.content.Context
import android.net.Uri
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.audio.readingplans.AudioFooterCacheManager
import quabevio.melvovio.audio.readingplans.AudioHeaderCacheManager
import quabevio.melvovio.audio.readingplans.events.AudioReadingPlanAssignmentInfoEvent
import quabevio.melvovio.audio.readingplans.events.AudioReadingPlanProgress
import quabevio.melvovio.audio.readingplans.events.EventBusAudioReadingPlans
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanAssignmentEvent
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanDayEvent
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanAssignmentEvent
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanDayEvent
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audioV2.interfaces.IMediaItemTag
import quabevio.melvovio.audioV2.models.BasicMediaSource
import quabevio.melvovio.audioV2.models.DrmMediaSource
import quabevio.melvovio.audioV2.models.MediaItemTag
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import core.otFoundation.device.otDevice
import java.util.ArrayList
import java.util.Locale
import unnamed.BibleVerseStore
import unnamed.DailyReadingAssignment
import unnamed.DailyReadingManager
import unnamed.DatabaseConnection
import unnamed.IndexedSequence
import unnamed.ObjectList2
import unnamed.ReadingPlanRecord
import unnamed.SharedMarker
import unnamed.StateMarker
import unnamed.TemplateDay
import unnamed.DataHolder
import unnamed.ExcerptRange

/**
 * Factory for the daily reading plan mediaSource: it pieces together the headers,
 * assignment audio, chimes and footer of a reading plan day into one playlist.
 */
class DailyReadingRepo {

    companion object {

        /**
         * Builds the playlist for a reading plan day: a header per assignment followed by the
         * assignment's audio clips, a chime between assignments, and a chime and footer at the end.
         *
         * @param context The context
         * @param planId The reading plan to build the playlist for
         * @param inputDay The day to play, or null for the plan's next reading day
         * @param startingAssignment The assignment to play first, or null for the day's first incomplete one
         * @return The built dataSource
         */
        fun getReadingPlanMediaItemsForNextDay(context: Context, planId: Long, inputDay: StateMarker? = null, startingAssignment: SharedMarker? = null): ConcatenatingMediaSource {
            val allAudioSources = ConcatenatingMediaSource()
            val plan = ReadingPlanRecord.load(planId)
            if (plan != null) {
                val planDay = inputDay ?: plan.findNextReadingDay()
                val firstAssignment = startingAssignment ?: (planDay as TemplateDay?)?.getFirstIncompleteAssignment(planId)
                val currentProductId: Long = plan.getInt64AtColumnNamed("preferred_product_id")
                val indexedClipLengths = ArrayList<ArrayList<Long>>()
                var totalLength: Long = 0
                // Header and footer audio is only downloaded when online. When offline, only files
                // already in the cache are used, and a missing header or footer is simply left
                // out.
                if (!isOffline()) {
                    AudioHeaderCacheManager.getInstance().downloadNextSevenDays(planId, currentProductId)
                    AudioFooterCacheManager.getInstance().downloadAllClips()
                }
                // Throws if no day was passed and the plan has no next reading day. The filtered
                // list decides both the order of play and which assignments are skipped.
                val assignmentsCopy = createFilteredReadingAssignments(plan, planDay!!, firstAssignment)
                val dailyAudio = (DailyReadingManager.getInstance().buildAudioSegments(plan, assignmentsCopy)?.owner as ObjectList2?)?.items as List<DataHolder>? ?: emptyList()
                // Offset of every clip from the start of the day, used for overall progress
                for (audioItem in dailyAudio) {
                    val clipDuration = ArrayList<Long>()
                    val millisInFile = audioItem.entries.items as List<ExcerptRange>
                    for (millis in millisInFile) {
                        // Each clip stores its start offset from the start of the day, before its
                        // own length is added. For example, clips of 300 and 200 in the first item
                        // and 500 in the second give offsets [[0, 300], [500]] and a total length
                        // of 1000.
                        clipDuration.add(totalLength)
                        totalLength += millis.endIndex - millis.startIndex
                    }
                    indexedClipLengths.add(clipDuration)
                }
                dailyAudio.forEachIndexed { itemIndex, item ->
                    if (itemIndex != 0) {
                        val chime = BasicMediaSource.createFromResource(context, R.raw.audio_daily_reading_chime, null)
                        if (chime != null) {
                            allAudioSources.addMediaSource(chime)
                        }
                    }
                    // This relies on the tracks being built one item per filtered assignment, in
                    // the same order, so that the same index picks out the matching assignment.
                    val filteredAssignment = assignmentsCopy.get(itemIndex.toLong())!! as SharedMarker
                    val itemStartCallback = fun() {
                        EventBusAudioReadingPlans.getDefault().postSticky(AudioReadingPlanAssignmentInfoEvent(plan, filteredAssignment))
                        // The first assignment announces the start of the whole day instead of an
                        // assignment start, so listeners get exactly one day-start event.
                        if (itemIndex != 0) {
                            EventBusAudioReadingPlans.getDefault().postSticky(StartingAudioReadingPlanAssignmentEvent(plan, filteredAssignment))
                        } else {
                            EventBusAudioReadingPlans.getDefault().postSticky(StartingAudioReadingPlanDayEvent(plan, planDay))
                        }
                    }
                    val introMediaItemTag = MediaItemTag(itemStartCallback)
                    // The intro tag carries the start callback, so the assignment events fire when
                    // its header plays. If there is no header, no start event fires for that
                    // assignment.
                    var header = buildHeaderSource(context, filteredAssignment, plan, currentProductId, introMediaItemTag)
                    if (header != null) {
                        allAudioSources.addMediaSource(header)
                    }
                    (item.entries.items as List<ExcerptRange>).forEachIndexed { clipIndex, rangeOfAudio ->
                        val audioMediaItemTag = MediaItemTag()
                        // Only the last clip of an assignment carries the end callback, so the
                        // assignment is reported finished and marked completed once, after all of
                        // its audio has played.
                        if (clipIndex == (item.entries.items.size - 1)) {
                            audioMediaItemTag.endItemCallback = fun() {
                                EventBusAudioReadingPlans.getDefault().postSticky(FinishedAudioReadingPlanAssignmentEvent(plan, filteredAssignment))
                                item.schema.markCompleted(item.dataSource, true)
                            }
                        }
                        audioMediaItemTag.progressUpdate = fun(progressInBytes) {
                            // Adds the clip's start offset to the progress within the clip, giving
                            // a percentage of the whole day. For example, 100 into the second clip
                            // of the first item gives (100 + 300) / 1000 * 100 = 40.
                            val progressUpTilNextFile = indexedClipLengths.get(itemIndex).get(clipIndex)
                            val totalProgressInBytes: Float = (progressInBytes + progressUpTilNextFile).toFloat()
                            val normalizedProgress = (totalProgressInBytes / totalLength) * 100
                            EventBusAudioReadingPlans.getDefault().postSticky(AudioReadingPlanProgress(normalizedProgress.toLong()))
                        }
                        // A clip source that cannot be created is skipped, so the playlist can be
                        // shorter than the clip offsets assume.
                        val audioDataItem = DrmMediaSource.createFromClip(context, rangeOfAudio!!, audioMediaItemTag)
                        if (audioDataItem != null) {
                            allAudioSources.addMediaSource(audioDataItem)
                        }
                    }
                }
                val chime = BasicMediaSource.createFromResource(context, R.raw.audio_daily_reading_chime, null)
                if (chime != null) {
                    allAudioSources.addMediaSource(chime)
                }
                // This runs from the footer's tag, so the whole day is only marked read if
                // playback reaches the footer.
                val planDayEndCallback = fun() {
                    // Mark every assignment of the day as read, then save the day and the plan
                    val completedPlan = ReadingPlanRecord.load(planId)
                    val assignments = (planDay as TemplateDay).getAssignments()
                    if (assignments != null) {
                        for (a in 0 until assignments.size()) {
                            (assignments.get(a) as DailyReadingAssignment).markCompleted(completedPlan, false)
                        }
                        planDay.findTemplateDay(planId)?.Save()
                        completedPlan.Save()
                    }
                    EventBusAudioReadingPlans.getDefault().postSticky(FinishedAudioReadingPlanDayEvent(plan, planDay))
                }
                val mediaItemTag = MediaItemTag(planDayEndCallback)

                var footer = buildFooterSource(context, mediaItemTag)
                if (footer != null) {
                    allAudioSources.addMediaSource(footer)
                }
                return allAudioSources
            } else {
                // An unknown plan id gives an empty playlist rather than null.
                return allAudioSources
            }
        }

        /**
         * Returns the day's incomplete assignments, with the starting assignment (if any) first.
         */
        private fun createFilteredReadingAssignments(plan: ReadingPlanRecord, day: StateMarker, startingAssignment: SharedMarker? = null): IndexedSequence {
            val assignmentsCopy = ObjectList2(SharedMarker::class.java)
            if (startingAssignment != null) {
                assignmentsCopy.addItem(startingAssignment)
            }
            val dailyReadingAssignment = (day as TemplateDay).getAssignments()
            for (rpd in dailyReadingAssignment as Iterable<DailyReadingAssignment>) {
                // The starting assignment was already put first, so it is skipped here to avoid
                // playing it twice. Completed assignments are dropped, but a completed starting
                // assignment is still kept.
                if (rpd != startingAssignment && !rpd.isCompleted(plan.GetObjectId())) {
                    assignmentsCopy.addItem(rpd)
                }
            }
            return assignmentsCopy
        }

        private fun isOffline(): Boolean {
            // Offline whenever the application sees no network connection.
            return !QuabeVioApplication.getInstance().networkConnected()
        }

        //////////////////////////////////////////////////////////////////////////
        // :::
        // Header/Footer Helpers
        // :::
        //////////////////////////////////////////////////////////////////////////

        /**
         * Builds the header source of an assignment from the cached header file. The product id
         * selects the content that the header is fetched for.
         *
         * @param assignment The reading assignment
         * @return The built dataSource, or null if no header file is available
         */
        private fun buildHeaderSource(context: Context, assignment: SharedMarker, plan: ReadingPlanRecord, productId: Long, callback: IMediaItemTag? = null): MediaSource? {
            val url = buildHeaderUri(assignment, productId)
            // The header cache is keyed by the localized url together with the assignment's
            // template day. A null result means the header is left out of the playlist.
            val headerFile = AudioHeaderCacheManager.getInstance().get(url.toString(), plan, (assignment as DailyReadingAssignment).getTemplateDay())

            if (headerFile != null) {
                val uri = Uri.parse(headerFile.getAbsolutePath())
                return BasicMediaSource.createFromUri(context, uri, callback)
            }
            return null
        }

        /**
         * Builds the uri for the header item, so that we can fetch the correct intro item via a localized url via the locale the user is currently in
         * @param assignment The reading assignment to build the URI for
         * @param productId the product that the localized content should be tied to
         * @return The built Uri
         */
        private fun buildHeaderUri(assignment: SharedMarker, productId: Long): Uri {
            val languageCode = Locale.getDefault().toString()
            // The default locale's underscore is turned into a hyphen, so "en_US" becomes "en-US"
            // in the path.
            return Uri.parse("https://speech.example/api/nowreading/${languageCode.replace("_", "-")}/${buildPath(assignment, productId)}")
        }

        private fun buildPath(assignment: SharedMarker, productId: Long): String {
            val bibleBook = AudioUtil.GetAudioBook(productId)
            val avs = BibleVerseStore(bibleBook as DatabaseConnection)

            val startLoc = (assignment as DailyReadingAssignment).getStartLocationHandle()
            val endLoc = assignment.getEndLocationHandle()
            val start_bk = startLoc.getBook().toInt()
            var start_ch = startLoc.getChapter().toInt()
            var start_vr = startLoc.getVerse().toInt()
            var end_bk = endLoc.getBook().toInt()
            var end_ch = endLoc.getChapter().toInt()
            var end_vr = endLoc.getVerse().toInt()

            // This always evaluates to 1, the first verse number.
            val firstVerse = Math.max(1, 0)
            var path: String
            // A range that starts at verse 1 and ends on the last verse of its end chapter is sent
            // as book.chapter pairs, for example "1.1/1.3". Any other range carries verses as
            // well, for example "1.1.5/1.2.10".
            if (start_vr == firstVerse && end_vr == avs.getVerseCount(end_bk, end_ch)) {
                // Full chapter reads
                path = "${start_bk}.${start_ch}/${end_bk}.${end_ch}"
            } else {
                // Partial chapter reads

                // Fix starting/ending verses if we reference _chapt 0
                if (start_ch == 0) {
                    start_ch = 0
                }
                if (start_vr == 0) {
                    start_vr = 0
                }
                if (end_ch == 0) {
                    end_ch = avs.getFirstVerse(end_bk)
                }
                // An end verse of 0 is widened to the last verse of the end chapter.
                if (end_vr == 0) {
                    end_vr = avs.getVerseCount(end_bk, end_ch)
                }
                path = "${start_bk}.${start_ch}.${start_vr}/${end_bk}.${end_ch}.${end_vr}"
            }
            return path
        }

        private fun buildFooterSource(context: Context, callback: IMediaItemTag? = null): MediaSource? {
            val footerFile = AudioFooterCacheManager.getInstance().get()
            if (footerFile != null) {
                val uri = Uri.parse(footerFile.getAbsolutePath())
                return BasicMediaSource.createFromUri(context, uri, callback)
            } else {
                return null
            }
        }
    }
}
