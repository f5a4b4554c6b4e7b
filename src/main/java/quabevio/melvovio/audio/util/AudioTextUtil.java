/*
 * Keeps the verse timing table of the audio track being played and maps a player position to the
 * verse being heard. updateTrackVerses reads a product's saved track, fills mTrackVerses through
 * collectTrackVerses, and records product and track in mLastLoaded so repeat calls for that track
 * do nothing. The find methods binary-search the list, and updateVerseText renders the found verse
 * from the Bible chosen by getTextProductIdToUse. All state sits in one lazily created shared
 * instance that release resets.
 */
package quabevio.melvovio.audio.util;

import android.text.Html;
import android.text.Spanned;

import com.google.android.exoplayer2.ExoPlayer;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otData.sql.Sqlite3;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.CopyFragment;
import unnamed.DatabaseConnection;
import unnamed.DisplaySettings;
import unnamed.ShapeHelpers;
import unnamed.LibraryProduct;
import unnamed.LongArrayList;
import unnamed.MarkedRecord;
import unnamed.MarkerSource;
import unnamed.ObjectArray;
import unnamed.PairConsumer;
import unnamed.OtString;
import unnamed.PlaybackPosition;
import unnamed.ManagedDataObject;
import unnamed.ProductModel;
import unnamed.RangeTextBuilder;
import unnamed.SqlStatement;
import unnamed.TracksTable;

public class AudioTextUtil {
    private static AudioTextUtil mInstance;

    /**
     * Verse rows of the loaded track; the search assumes ascending start values, each verse
     * running until the next starts.
     */
    private List<AudioVerseData> mTrackVerses;
    /**
     * Product and track that mTrackVerses was loaded for; both -1 until a load completes.
     */
    private LastLoadedVerseContent mLastLoaded;

    /**
     * Sentinels from findCurrentVerseDataPosition; -1 is also what a search that matches nothing
     * returns, so callers cannot tell those cases apart.
     */
    private static final int BEFORE_ALL_VERSES = -1;
    private static final int AFTER_ALL_VERSES = -2;

    private AudioTextUtil() {
        init();
    }

    public static AudioTextUtil Instance() {
        if (mInstance == null) {
            mInstance = new AudioTextUtil();
        }

        return mInstance;
    }

    /**
     * Among the audiobook's related text products, the last one that the library knows, that is
     * available and that is a Bible wins. Without an audiobook model or any qualifying product,
     * the audio product id comes back unchanged.
     */
    private long getTextProductIdToUse(Long product_id) {
        long preset_product_id = product_id;

        ProductModel productModel = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(preset_product_id);
        if (productModel == null) {
            return preset_product_id;
        }

        LongArrayList relatedProducts = productModel.getTextProductIds();

        for (int i = 0; i < relatedProducts.size; i++) {
            long productId = relatedProducts.values[i];
            LibraryProduct libProduct = otLibrary.getInstance().getDocument(productId);
            if (libProduct == null || !libProduct.isAvailable() || !libProduct.isBible()) {
                continue;
            }

            preset_product_id = libProduct.GetObjectId();
        }
        return preset_product_id;
    }

    /**
     * Builds the verse's range title and copy text from the text product at its reference, with
     * default settings except unjustified, night mode and no headers, then parses the HTML in
     * legacy mode.
     */
    private Spanned getVerseContent(AudioVerseData verseData, long product_id) {
        // the same location serves as both ends of the single-verse range
        otVerseLocation location = new otVerseLocation();
        location.SetProductId(product_id);
        location.setReference(verseData.reference);

        String title = RangeTextBuilder.extractVerseRange(location, location);

        DisplaySettings settings = DisplaySettings.createDefault();
        settings.justified = false;
        settings.nightMode = true;
        settings.showHeaders = false;

        CopyFragment fragment = new CopyFragment(product_id, new OtString(title).value, location, location, settings);


        return Html.fromHtml(fragment.buildCopyText().value, Html.FROM_HTML_MODE_LEGACY);
    }

    private void init() {
        mTrackVerses = new ArrayList<>();
        mLastLoaded = new LastLoadedVerseContent();
    }

    /**
     * Query callback: appends one entry per row, reading columns 0, 1 and 2 as reference, start
     * and duration, until dbRows is null or step returns false. It appends to the current list, so
     * the caller must install a fresh one first.
     */
    public void collectTrackVerses(DatabaseConnection db, MarkerSource dbRows) {
        while (dbRows != null) {
            SqlStatement stmt = (SqlStatement) dbRows;
            if (!stmt.step()) {
                break;
            }

            AudioVerseData vd = new AudioVerseData();
            vd.reference = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 0);
            vd.start = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 1);
            vd.duration = Sqlite3.sqlite3_column_int64(stmt.statementHandle, 2);

            mTrackVerses.add(vd);
        }
    }

    public AudioVerseData findCurrentVerseData(long currentPosition) {
        if (mTrackVerses == null) {
            return null;
        }

        int verseDataPosition = findCurrentVerseDataPosition(currentPosition);
        if (verseDataPosition == BEFORE_ALL_VERSES) {
            return null;
        } else  if (verseDataPosition >= 0 && verseDataPosition < mTrackVerses.size()) {
            return mTrackVerses.get(verseDataPosition);
        } else {
            return null;
        }
    }

    /**
     * Binary search for the verse whose span holds the position, a span ending at the next verse's
     * start or at start plus duration for the last verse. With starts 0, 1000, 2500 and last
     * duration 800: 1200 matches index 1 on the first probe; 300 sets high to 1 then matches 0;
     * 3000 sets low to 1 then matches 2. An empty list returns -1.
     */
    public int findCurrentVerseDataPosition(long currentPosition) {
        int high_limit = mTrackVerses.size();
        int low_limit = 0;


        // Midpoint of the previous pass; low_limit is set to the midpoint, not past it, so a
        // repeated midpoint ends the loop with -1.
        int lastPrinted = -1;


        if (mTrackVerses.size() > 0) {
            if (currentPosition < mTrackVerses.get(0).start) {
                return BEFORE_ALL_VERSES;
            }
            AudioVerseData lastVerse = (AudioVerseData) ShapeHelpers.listFromEnd(mTrackVerses, 1);
            if (currentPosition > lastVerse.start + lastVerse.duration) {
                return AFTER_ALL_VERSES;
            }
        }

        int verse_number = -1;
        while (low_limit < high_limit) {
            int calculated_verse_number = low_limit + (high_limit - low_limit) / 2;
            if (calculated_verse_number == lastPrinted) {
                break;
            }
            lastPrinted = calculated_verse_number;
            AudioVerseData vd = mTrackVerses.get(calculated_verse_number);
            long last_audiblePosition = vd.start + vd.duration;

            if (calculated_verse_number < mTrackVerses.size() - 1) {
                last_audiblePosition = mTrackVerses.get(calculated_verse_number+1).start;
            }

            if (currentPosition == last_audiblePosition) { //a position exactly on the boundary belongs to the next verse
                // With starts 1000 and 2500, position 2500 probed at index 1 resolves to index 2;
                // on the last verse there is no next index and the checks below run instead.
                if (calculated_verse_number+1 < mTrackVerses.size()) {
                    verse_number = calculated_verse_number+1;
                    break;
                }
            }

            if (currentPosition >= vd.start && currentPosition < last_audiblePosition) {
                verse_number = calculated_verse_number;
                break;
            }

            if (currentPosition < vd.start) { //if current position is in earlier verse than this
                high_limit = calculated_verse_number;
                continue;
            }

            // At exactly the end of the last verse no branch changes a limit, so the next probe
            // repeats and the loop returns -1, as for 3300 in the example above.
            if (currentPosition > last_audiblePosition) {
                low_limit = calculated_verse_number;
            }
        }

        return verse_number;
    }

    /**
     * A result of -1 with a non-empty list, including a failed search, gives the first verse; -2
     * becomes -1 and gives null, as does being on the last verse.
     */
    public AudioVerseData findNextVerseData(long currentPosition) {
        if (mTrackVerses == null) {
            return null;
        }

        int verseDataPosition = findCurrentVerseDataPosition(currentPosition);
        if (verseDataPosition == BEFORE_ALL_VERSES && mTrackVerses.size() > 0) {
            return mTrackVerses.get(0);
        }
        verseDataPosition = verseDataPosition + 1;

        if (verseDataPosition >= 0 && verseDataPosition < mTrackVerses.size()) {
            return mTrackVerses.get(verseDataPosition);
        }

        return null;
    }

    /**
     * A result of -1, including a failed search or an empty list, gives a new entry with only
     * start 0; after all verses the new entry starts at the end of the last verse; on the first
     * verse the index drops to -1 and null is returned.
     */
    public AudioVerseData findPreviousVerseData(long currentPosition) {
        if (mTrackVerses == null) {
            return null;
        }

        int verseDataPosition = findCurrentVerseDataPosition(currentPosition);
        if (verseDataPosition == BEFORE_ALL_VERSES) {
            AudioVerseData firstVerse = new AudioVerseData();
            firstVerse.start = 0;
            return firstVerse;
        } else if (verseDataPosition == AFTER_ALL_VERSES) {
            AudioVerseData lastVerse = (AudioVerseData) ShapeHelpers.listFromEnd(mTrackVerses, 1);
            AudioVerseData verseAfterLast = new AudioVerseData();
            verseAfterLast.start = lastVerse.start + lastVerse.duration;
            return verseAfterLast;
        }
        verseDataPosition = verseDataPosition - 1;

        if (verseDataPosition >= 0 && verseDataPosition < mTrackVerses.size()) {
            return mTrackVerses.get(verseDataPosition);
        }

        return null;
    }

    /**
     * Returns -1 before any load and after release, since mLastLoaded is never null once init has
     * run.
     */
    public long getCurrentTrackNumber() {
        if (mLastLoaded != null) {
            return mLastLoaded.getTrackNumber();
        }

        return -1;
    }

    /**
     * Reads the saved track for the last used product; returns null when the product model or the
     * track record is missing.
     */
    public String getCurrentTrackTitle() {
        long product_id = LastAudioProduct.getInstance().getProduct();

        ManagedDataObject audiobooks = PlaybackPosition.open(product_id, otLibrary.getInstance());
        if (audiobooks == null) {
            return null;
        }
        ProductModel productModel = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(product_id);
        if (productModel == null) {
            return null;
        }
        long trackNumber = audiobooks.getInt64AtColumnNamed("track");
        TracksTable absMarkedRecord = (TracksTable) productModel.getTrack(trackNumber);
        if (absMarkedRecord == null) {
            return null;
        }

        return absMarkedRecord.GetString("Title");
    }

    /**
     * Returns the live list; updateTrackVerses and release replace it, so a held reference keeps
     * the old rows.
     */
    public List<AudioVerseData> getTrackVerses() {
        return mTrackVerses;
    }

    /**
     * Resetting mLastLoaded to -1 makes the next updateTrackVerses reload even the same track.
     */
    public void release() {
        mTrackVerses = new ArrayList<>();
        mLastLoaded = new LastLoadedVerseContent();
    }

    /**
     * Returns early, leaving the current list untouched, when there is no position record, the
     * product and track are already loaded, or the model or track record is missing.
     */
    public void updateTrackVerses(Long product_id) {
        ManagedDataObject audiobooks = PlaybackPosition.open(product_id, otLibrary.getInstance());
        if (audiobooks == null) {
            return;
        }

        long track = audiobooks.getInt64AtColumnNamed("track");

        if (LastLoadedVerseContent.productIdOf(mLastLoaded) == product_id
                && LastLoadedVerseContent.trackNumberOf(mLastLoaded) == track) {
            return;
        }

        ProductModel productModel = (ProductModel) AudioUtil.INSTANCE.GetAudioBook(product_id);
        if (productModel == null) {
            return;
        }
        MarkedRecord trackRecord = productModel.getTrack(track);
        if (trackRecord == null) {
            return;
        }

        mTrackVerses = new ArrayList<>();

        // The column order here must match the indices read in collectTrackVerses.
        productModel.Query("Reference, Start, Duration",
                "Verses",
                String.format(Locale.US, "Track_Id = %s", ((TracksTable) trackRecord).GetObjectId()),
                (ObjectArray) null,
                "Start",
                (PairConsumer) (db, markerSource) -> collectTrackVerses((DatabaseConnection) db, (MarkerSource) markerSource)
        );

        // Recorded only after the query, so an early return leaves the previous load state in
        // place.
        mLastLoaded.setProductId(product_id);
        mLastLoaded.setTrackNumber(track);
    }

    /**
     * Returns null without a player, when the text product id is -1, or when the position lies
     * outside every verse.
     */
    public AudioTextWrapper updateVerseText(ExoPlayer exoPlayer, Long presetProduct) {
        if (exoPlayer == null) {
            return null;
        }
        long product_id = getTextProductIdToUse(presetProduct);

        if (product_id == -1) {
            return null;
        }

        int currentVerseDataPosition = findCurrentVerseDataPosition(exoPlayer.getCurrentPosition());
        // Excluding -1 and AFTER_ALL_VERSES leaves only in-range indices for the get below.
        if (currentVerseDataPosition != -1 && currentVerseDataPosition != AFTER_ALL_VERSES) {
            AudioVerseData currentVerseData = mTrackVerses.get(currentVerseDataPosition);
            if (currentVerseData == null) {
                return null;
            }

            return new AudioTextWrapper(currentVerseData, getVerseContent(currentVerseData, product_id));
        }
        return null;
    }

    public static class AudioVerseData {
        public long reference;
        public long start;
        public long duration;
    }

    /**
     * voidText drops the text but keeps the verse data, which is why text is not final.
     */
    public static class AudioTextWrapper {
        private final AudioVerseData data;
        private Spanned text;

        public AudioTextWrapper(AudioVerseData data, Spanned text) {
            this.data = data;
            this.text = text;
        }

        public AudioVerseData getData() {
            return data;
        }

        public Spanned getText() {
            return text;
        }


        public void voidText() {
            this.text = null;
        }
    }

    public static class LastLoadedVerseContent {
        private long productId = -1;
        private long trackNumber = -1;


        public static long productIdOf(LastLoadedVerseContent v) {
            return v.productId;
        }

        public static long trackNumberOf(LastLoadedVerseContent v) {
            return v.trackNumber;
        }

        public long getProductId() {
            return productId;
        }

        public long getTrackNumber() {
            return trackNumber;
        }


        public void setProductId(long productId) {
            this.productId = productId;
        }

        public void setTrackNumber(long trackNumber) {
            this.trackNumber = trackNumber;
        }
    }
}
