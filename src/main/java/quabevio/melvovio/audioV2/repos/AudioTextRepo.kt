package quabevio.melvovio.audioV2.repos

import android.text.Html
import android.text.Spanned
import quabevio.melvovio.audio.util.AudioUtil
import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otData.sql.Sqlite3
import java.util.ArrayList
import java.util.Locale
import unnamed.CopyFragment
import unnamed.DisplaySettings
import unnamed.OtString
import unnamed.PairConsumer
import unnamed.ProductModel
import unnamed.RangeTextBuilder
import unnamed.SqlStatement
import unnamed.TracksTable

class AudioTextRepo {

    var loadedPlan:Long = -1
    var loadedTrack:Long = -1                        //track whose verses are loaded
        private set
    var loadedProduct:Long = -1                             //audio book product
        set(newProduct){
            // Changing product drops cached verses and resets loadedTrack, so the next
            // updateVerses reloads even for the same track id.
            if (field != newProduct){
                field = newProduct
                this.mVersesForTrack = null
                this.loadedTrack = -1
            }
        }

    private var mVersesForTrack: List<AudioVerseData>? = null


    fun findCurrentVerseData(currMillis: Long): AudioVerseData?{
        // we need to find a verse to go with the current position
            if (mVersesForTrack == null){
                return null
            }
            val pos = getCurrentVerseDataPosition(currMillis)
            if (pos == BEFORE_ALL_VERSES){
                return null
            } else if (pos < 0 || pos >= mVersesForTrack!!.size){
                return null
            }
            return mVersesForTrack!!.get(pos)
    }

    fun findNextVerseData(currMillis: Long): AudioVerseData?{
        // we need to find a verse to go with the current position
            if (mVersesForTrack == null){
                return null
            }
            var pos = getCurrentVerseDataPosition(currMillis)
            if (pos == BEFORE_ALL_VERSES){
                return if (!mVersesForTrack!!.isEmpty()) mVersesForTrack!!.get(0) else null
            }
            ++pos
            if (pos < 0 || pos >= mVersesForTrack!!.size){
                return null
            }
            return mVersesForTrack!!.get(pos)
    }

    fun findPreviousVerseData(currMillis: Long): AudioVerseData?{
        // we need to find a verse to go with the current position
            if (mVersesForTrack == null){
                return null
            }
            val pos = getCurrentVerseDataPosition(currMillis)
            // Past the end, this returns a synthetic verse at the last verse's end time, so
            // seeking back lands on the final verse's end.
            if (pos == AFTER_ALL_VERSES){
                val vv = mVersesForTrack!!.get(mVersesForTrack!!.size - 1)
                return AudioVerseData(start = vv.start + vv.duration)
            }
            else if (pos == BEFORE_ALL_VERSES){
                // Before the first verse, seeking back goes to the track start.
                return AudioVerseData(start = 0)
            }

            if (pos - 1 < 0 || pos - 1 >= mVersesForTrack!!.size){
                return null
            }
            return mVersesForTrack!!.get(pos-1)
    }

    fun getCurrentVerseDataPosition(position: Long): Int{
        //returns the location in mVerses where the given millis position lies
        //BEFORE_ALL_VERSES means position is before first verse
        //AFTER_ALL_VERSES means position is after last verse
        //if >= 0, it is index of verse in mVerses for the given position
        //-1 if not a known verse

        if (mVersesForTrack == null){
            return -1
        }
        var minPos = 0
        // An empty list skips the bounds checks and the loop never runs, so the result is -1.
        var maxPos = mVersesForTrack!!.size
        if (!mVersesForTrack!!.isEmpty()){
            if (position < mVersesForTrack!!.get(0).start){
                return BEFORE_ALL_VERSES
            }
            var v = mVersesForTrack!!.get(mVersesForTrack!!.size - 1)
            // A position exactly at the last verse's end is not after all verses, and the loop
            // treats it as inside the last verse.
            if (position > (v.start + v.duration)){
                return AFTER_ALL_VERSES
            }
        }
        var prevVPos = -1
        while (minPos < maxPos){
            // Midpoint written this way so minPos + maxPos cannot overflow. If the midpoint
            // repeats, the range stopped shrinking and the search gives up with -1.
            val searchPos = minPos + (maxPos - minPos) / 2
            if (searchPos == prevVPos){
                //we got to the end of the search
                return -1
            }
            //look at the current verse at the search
            var v = mVersesForTrack!!.get(searchPos)
            var endMillis = v.start + v.duration
            // A verse runs until the next verse starts, so gaps between verses count toward the
            // earlier verse. Only the last verse uses start + duration.
            if (searchPos < mVersesForTrack!!.size - 1){
                endMillis = mVersesForTrack!!.get(searchPos+1).start
            }
            // A position exactly on a boundary belongs to the later verse. For example, verses
            // starting at 0 and 5000 put 5000 in index 1.
            if (position == endMillis) {
                //we are at the end of the verse, its the start of the next verse
                if (searchPos + 1 < mVersesForTrack!!.size) {
                    return searchPos + 1;
                }
            }
            if (position >= v.start && (position < endMillis || searchPos == mVersesForTrack!!.size - 1)){
                return searchPos   //return the verse where position is in.
            }
            if (position < v.start){
                //search pos is too far ahead
                maxPos = searchPos
            } else if (position > endMillis){
                //not far enough, need to search later positions
                minPos = searchPos
            }
            prevVPos = searchPos
        }
        //not found
        return -1
    }

    fun getVerseTextWrapper(position: Long): AudioTextWrapper?{
        val productIdToUse = getTextProductIdToUse(loadedProduct)
        if (productIdToUse == -1L) {
            return null
        }
        val pos = getCurrentVerseDataPosition(position)
        // Negative covers before, after and not found, so only a real verse index reaches the
        // list.
        if (pos < 0) {
            return null
        }
        if (mVersesForTrack == null){
            return null
        }
        val v = mVersesForTrack!!.get(pos)
        val content = getVerseContent(v,productIdToUse)
        return AudioTextWrapper(v, content)
    }

    fun updateVerses(newTrack:Long){
        // loadedTrack is set only after the verses load, so a missing book or track leaves nothing
        // loaded and a retry with the same id tries again.
        if (loadedTrack != newTrack) {
            this.loadedTrack = -1
            this.mVersesForTrack = null
            val allVerses: ArrayList<AudioVerseData> = ArrayList<AudioVerseData>()
            val book = AudioUtil.GetAudioBook(this.loadedProduct) as ProductModel?
            if (book != null) {
                val track = book.getTrack(newTrack)
                if (track != null) {
                    // Locale.US keeps the id in ASCII digits in the SQL text.
                    val where: String = java.lang.String.format(
                        Locale.US, "Track_Id = %d", java.lang.Long.valueOf(
                            (track as TracksTable).GetObjectId()
                        )
                    )
                    var fields: String = java.lang.String.format(
                        "%s, %s, %s",
                        "Reference", "Start",
                        "Duration"
                    )
                    // Rows are sorted by Start, which the binary search depends on. Columns are
                    // read by position in the order Reference, Start, Duration.
                    book.Query(
                        fields,
                        "Verses", where, null,
                        "Start",
                        PairConsumer { db, statement -> collectRows(allVerses, db, statement) })
                    this.mVersesForTrack = allVerses
                    this.loadedTrack = newTrack
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun collectRows(allVerses: ArrayList<AudioVerseData>, db: Any?, statement: Any?) {
                        // read every result row into the verse list
                        while (statement != null) {
                            val sqlStatement = statement as SqlStatement
                            if (!sqlStatement.step()) {
                                break
                            }
                            allVerses.add(
                                AudioVerseData(
                                    Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 0),
                                    Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 1),
                                    Sqlite3.sqlite3_column_int64(sqlStatement.statementHandle, 2)
                                )
                            )
                        }
        }

        /**
         * -1 doubles as "not found" and as "no verses loaded", so callers cannot tell those apart
         * from before-the-first-verse.
         */
        private const val BEFORE_ALL_VERSES: Int = -1
        private const val AFTER_ALL_VERSES: Int = -2

        private fun  getVerseContent(av:AudioVerseData, productIdToUse:Long): Spanned?{
            val loc = otVerseLocation()
            loc.SetProductId(productIdToUse)
            loc.setReference(av.reference)
            val text = RangeTextBuilder.extractVerseRange(loc,loc)
            val displaySettings = DisplaySettings.createDefault()
            displaySettings.justified = false
            // Text is built for night mode without headers or justification, then converted from
            // HTML to a Spanned.
            displaySettings.nightMode = true
            displaySettings.showHeaders = false
            val fragment = CopyFragment(productIdToUse, OtString(text).value, loc, loc, displaySettings)
            val textToCopy = fragment.buildCopyText()
            return Html.fromHtml(textToCopy.value, Html.FROM_HTML_MODE_LEGACY)
        }
        /**
         * The first available Bible among the book's text products is used. Returns -1 when there
         * is no book or no such document.
         */
        private fun getTextProductIdToUse(originProductId:Long): Long {
            val book = AudioUtil.GetAudioBook(originProductId) as ProductModel?
            if (book != null) {
                val textProducts = book.textProductIds
                for (i in 0 until textProducts.size) {
                    val tid = textProducts.values[i]
                    val document = otLibrary.getInstance().getDocument(tid)
                    if (document != null && document.isAvailable) {
                        if (document.isBible) {
                            //only use Bibles
                            return document.GetObjectId()
                        }
                    }
                }
            }
            return -1
        }

        data class AudioTextWrapper(
            val data: AudioVerseData,
            var text: Spanned?
        ){
            fun voidText(){
                this.text = null
            }
        }

        data class AudioVerseData(var reference:Long = 0, var start:Long = 0, var duration:Long = 0)
    }

}
