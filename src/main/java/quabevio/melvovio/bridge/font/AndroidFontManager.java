/*
 * Builds a table of font families keyed by family name, each holding up to four typefaces in the
 * slots normal, bold, italic and bold-italic. The constructor first registers the stock Android
 * sans and monospace families and the fonts bundled in the assets. It then sets the default
 * TextFont settings and last scans a fonts directory under the app's local folder for TrueType
 * files, merging each file into its family by the name read from the file. getTypeFace turns a
 * family name and style flags into one stored Typeface. The default, Greek and Hebrew fonts are
 * served to otFontManager callers, and the title fonts are built on first request and cached.
 */
package quabevio.melvovio.bridge.font;

import static java.lang.String.format;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.ttf;

import com.google.common.collect.Maps;

import core.otFoundation.font.otFontManager;

import java.io.File;
import java.util.Map;

import unnamed.AppServices;
import unnamed.FileDirectory;
import unnamed.TextFont;

public class AndroidFontManager extends otFontManager {

    private static final String TIMES_NEW_ROMAN = "Times New Roman";
    private static final String SANS = "Sans";
    private static final String MONOSPACE = "Monospace";
    private static final String CARDO = "Cardo";
    private static final String EZRA = "EzraSIL";
    private static final String SOURCE_SANS_PRO = "SourceSansPro";
    private static final String NOTO_SERIF = "NotoSerif";
    private static final String OPEN_DYSLEXIC = "OpenDyslexic";
    private static final String FONTS_DIR = "/fonts/";

    public Typeface getTypeFace(String fontFace) {
        return getTypeFace(fontFace, false, false);
    }

    public Typeface getTypeFace(String fontFace, boolean bold, boolean italic) {
        // Italic is tested first, so both flags first give ITALIC and the next test raises it to
        // BOLD_ITALIC; bold only gives BOLD, and neither gives NORMAL.
        int targetStyle = italic ? Typeface.ITALIC : bold ? Typeface.BOLD : Typeface.NORMAL;
        if (bold && italic) {
            targetStyle = Typeface.BOLD_ITALIC;
        }
        // The lookup needs the exact, case-sensitive family name used as the map key.
        FontStorage storage = fonts.get(fontFace);
        if (storage != null) {
            int len = storage.typefaces.length;
            // Returns the first filled slot whose own style equals the target; for example a bold
            // request for Cardo, which fills only slot 0, finds no match and falls through.
            for (int i = 0; i < len; i++) {
                Typeface f = storage.typefaces[i];
                if (f != null && f.getStyle() == targetStyle) {
                    return storage.typefaces[i];
                }
            }

            // Fallback to the regular slot, which can itself be null when a family read from the
            // directory has only, say, a bold file.
            return storage.typefaces[0];
        }
        // Unknown family names give null.
        return null;
    }

    public static class FontStorage {
        public String name;

        /**
         * Slot indexes are fixed: 0 normal, 1 bold, 2 italic, 3 bold-italic; both the constructor
         * and AddFontsFromDirectory write by these indexes.
         */
        public Typeface[] typefaces = new Typeface[]{null, null, null, null};
        public boolean internal = false;
        public boolean stock = false;
        public boolean greek = false;
        public boolean hebrew = false;

        public FontStorage(String aName) {
            name = aName;
        }
    }
    /**
     * A HashMap keeps no insertion order, so the order of getAvailableFaces and
     * GetFontFamilyAtIndex is not defined.
     */
    private final Map<String, FontStorage> fonts = Maps.newHashMap();

    private TextFont mDefaultFont;
    private TextFont mDefaultSmallFont;
    private TextFont mDefaultGreekFont;
    private TextFont mDefaultHebrewFont;
    private TextFont mDefaultNotesFont;
    private TextFont mListFont;
    private TextFont mButtonFont;
    /**
     * Not final because a Times New Roman file found in the fonts directory replaces it after
     * construction.
     */
    private Typeface typefaceGreek;
    private final Typeface typefaceHebrew;
    private static final int DEFAULT_SIZE_NORMAL = 16;

    /**
     * Format pattern for an asset path; the %s takes the font file name.
     */
    private static final String ENGINE_FONTS_DIR = "bundled/engine/fonts/%s";

    public AndroidFontManager(Context context) {

        FontStorage fontStorage;

        fontStorage = new FontStorage(SANS);
        fontStorage.typefaces[0] = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        fontStorage.typefaces[1] = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        fontStorage.typefaces[2] = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
        fontStorage.typefaces[3] = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
        fontStorage.internal = true;
        fontStorage.stock = true;
        fonts.put(fontStorage.name, fontStorage);

        fontStorage = new FontStorage(MONOSPACE);
        fontStorage.typefaces[0] = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        fontStorage.typefaces[1] = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        fontStorage.typefaces[2] = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
        fontStorage.typefaces[3] = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
        fontStorage.internal = true;
        fontStorage.stock = true;
        fonts.put(fontStorage.name, fontStorage);

        fontStorage = new FontStorage(CARDO);
        // Cardo's regular face is also the starting Greek typeface.
        fontStorage.typefaces[0] = typefaceGreek = Typeface.createFromAsset(context.getAssets(), format(ENGINE_FONTS_DIR, "CardoRegular.ttf"));
        fontStorage.internal = true;
        fontStorage.greek = true;
        fonts.put(fontStorage.name, fontStorage);

        // The Hebrew font is kept only as the Hebrew typeface, not in the font list
        fontStorage = new FontStorage(EZRA);
        // Since EzraSIL is never put in the map, its typeface is reached only through
        // getHebrewTypeface, not through getTypeFace.
        fontStorage.typefaces[0] = typefaceHebrew = Typeface.createFromAsset(context.getAssets(), format(ENGINE_FONTS_DIR, "SILEOT.ttf"));
        fontStorage.internal = true;
        fontStorage.hebrew = true;

        fontStorage = new FontStorage(SOURCE_SANS_PRO);
        fontStorage.typefaces[0] = Typeface.createFromAsset(context.getAssets(), format(ENGINE_FONTS_DIR, "SourceSansPro-Regular.ttf"));
        fontStorage.internal = true;
        fontStorage.stock = true;
        fonts.put(fontStorage.name, fontStorage);

        fontStorage = new FontStorage(NOTO_SERIF);
        fontStorage.typefaces[0] = Typeface.createFromAsset(context.getAssets(), format(ENGINE_FONTS_DIR, "NotoSerif-Regular.ttf"));
        fontStorage.internal = true;
        fontStorage.greek = true;
        fonts.put(fontStorage.name, fontStorage);

        fontStorage = new FontStorage(OPEN_DYSLEXIC);
        fontStorage.typefaces[0] = Typeface.createFromAsset(context.getAssets(), format(ENGINE_FONTS_DIR, "OpenDyslexic-Regular.ttf"));
        fontStorage.typefaces[1] = Typeface.createFromAsset(context.getAssets(), format(ENGINE_FONTS_DIR, "OpenDyslexic-Bold.ttf"));
        fontStorage.typefaces[2] = Typeface.createFromAsset(context.getAssets(), format(ENGINE_FONTS_DIR, "OpenDyslexic-Italic.ttf"));
        fontStorage.typefaces[3] = Typeface.createFromAsset(context.getAssets(), format(ENGINE_FONTS_DIR, "OpenDyslexic-BoldItalic.ttf"));
        fontStorage.internal = true;
        fonts.put(fontStorage.name, fontStorage);

        mButtonFont = new TextFont();
        mButtonFont.setFace(SOURCE_SANS_PRO);
        mButtonFont.size = DEFAULT_SIZE_NORMAL;
        mButtonFont.bold = true;
        mListFont = new TextFont();
        mListFont.setFace(SANS);
        // The list size comes from a display-relative height; the cast through long to int drops
        // any fraction.
        mListFont.size = (int) (long) DisplayMapping.Instance().convertHeight(.1f);
        mDefaultFont = new TextFont();
        mDefaultFont.setFace(SOURCE_SANS_PRO);
        mDefaultFont.size = DEFAULT_SIZE_NORMAL;
        mDefaultSmallFont = new TextFont();
        mDefaultSmallFont.setFace(SOURCE_SANS_PRO);
        mDefaultSmallFont.size = DEFAULT_SIZE_NORMAL;
        mDefaultGreekFont = new TextFont();
        mDefaultGreekFont.setFace(NOTO_SERIF);
        mDefaultGreekFont.size = DEFAULT_SIZE_NORMAL;
        mDefaultHebrewFont = new TextFont();
        mDefaultHebrewFont.setFace(EZRA);
        mDefaultHebrewFont.size = DEFAULT_SIZE_NORMAL;
        mDefaultNotesFont = new TextFont();
        mDefaultNotesFont.setFace(SOURCE_SANS_PRO);
        mDefaultNotesFont.size = DEFAULT_SIZE_NORMAL;

        //will look in the local folder's fonts directory for fonts

        FileDirectory folder = (FileDirectory) AppServices.getAppData().GetLocalFolder();
        // The path ends with a slash, so file names can be appended directly when scanning.
        String filePath = folder.dir.getPath() + FONTS_DIR;

        File dir = new File(filePath);
        // mkdir creates only the last directory level, so the local folder itself must already
        // exist.
        if (!dir.exists() ) {
            dir.mkdir();
        }

        // Must run after the default TextFonts exist, because a Times New Roman file changes
        // mDefaultGreekFont during the scan.
        AddFontsFromDirectory(filePath);
    }

    private void AddFontsFromDirectory(String directoryPath) {
        File f = new File(directoryPath);
        if (f.exists()) {
            // list() gives null when the path is not a directory or cannot be read.
            final String[] list = f.list();
            if (list != null) {
                FontStorage fontStorage;
                for (final String file : list) {
                    // Skips hidden files; the name must contain ".ttf" or ".TTF" anywhere, so
                    // "a.ttf.bak" passes while "a.Ttf" does not.
                    if (!file.startsWith(".") && (file.contains(".ttf") | file.contains(".TTF"))) {
                        try {
                            ttf myFont = new ttf(directoryPath + file);

                            fontStorage = new FontStorage(myFont.getFamily());
                            // A family name equal to "???" causes the file to be skipped without
                            // loading it.
                            if (!myFont.getFamily().contentEquals("???")) {

                                boolean addNewFont = true;

                                String fontFamily = fontStorage.name;

                                // Each pass looks up the same key, so the result is that of one
                                // lookup: an existing family is reused and marked as not new.
                                for (int i = 0, len = fonts.size(); i < len; i++) {
                                    FontStorage existing = fonts.get(fontFamily);
                                    if (existing != null) {
                                        fontStorage = existing;
                                        addNewFont = false;
                                    }
                                }

                                // A file Android cannot load throws here and is caught below, so
                                // one bad file does not stop the scan.
                                Typeface tempFace = Typeface.createFromFile(directoryPath + file);

                                // The slot is chosen from the loaded face's bold and italic flags;
                                // a later file with the same family and style overwrites the
                                // earlier one.
                                if (!tempFace.isBold() && !tempFace.isItalic()) {
                                    fontStorage.typefaces[0] = tempFace;
                                } else if (tempFace.isBold() && !tempFace.isItalic()) {
                                    fontStorage.typefaces[1] = tempFace;
                                } else if (!tempFace.isBold() && tempFace.isItalic()) {
                                    fontStorage.typefaces[2] = tempFace;

                                } else {
                                    fontStorage.typefaces[3] = tempFace;
                                }

                                // Matching ignores case, but the default Greek font is then set to
                                // the constant spelling, which may differ from the map key.
                                if (fontStorage.name.equalsIgnoreCase(TIMES_NEW_ROMAN)) {
                                    //A loaded Times New Roman becomes the default Greek font
                                    Typeface typeFace = fontStorage.typefaces[0];
                                    // Promotion needs the regular slot filled; if a bold file of
                                    // the family is read before its regular file, promotion waits
                                    // until the regular one arrives.
                                    if (typeFace != null) {
                                        fontStorage.greek = true;
                                        typefaceGreek = typeFace;
                                        mDefaultGreekFont.setFace(TIMES_NEW_ROMAN);
                                    }
                                }
                                // Families already in the map were changed in place, so only new
                                // ones are inserted.
                                if (addNewFont)
                                    fonts.put(fontFamily, fontStorage);
                            }

                        } catch (RuntimeException e) {
                            // Logs the file name and goes on with the next file.
                            Log.i("QuabeVio", "Error Loading font:" + file);
                        }
                    }
                }
            }

        }
    }

    /**
     * These getters return the shared instances, so changing a returned TextFont changes the
     * default for every caller.
     */
    public TextFont GetDefaultButtonFont() {
        return mButtonFont;
    }

    @Override
    public TextFont GetDefaultFont() {
        return mDefaultFont;
    }

    @Override
    public TextFont GetDefaultGreekFont() {
        return mDefaultGreekFont;
    }

    @Override
    public TextFont GetDefaultHebrewFont() {
        return mDefaultHebrewFont;
    }

    public TextFont GetDefaultListFont() {
        return mListFont;
    }

    public TextFont GetDefaultNotesFont() {
        return mDefaultNotesFont;
    }

    @Override
    public TextFont GetDefaultSmallFont() {
        return mDefaultSmallFont;
    }

    public String GetFontFamilyAtIndex(int i) {
        // Builds a fresh key array on each call; an index outside 0 to GetNumberFontFamilies()
        // minus one throws.
        return getAvailableFaces()[i].toString();
    }

    public TextFont GetGridTitleFont() {
        if (mGridTitleFont == null) {
            mGridTitleFont = new TextFont();
            // Copies the small font of the otFontManager singleton rather than reading
            // mDefaultSmallFont directly, then sets bold.
            mGridTitleFont.copyFrom(otFontManager.Instance().GetDefaultSmallFont());
            mGridTitleFont.bold = true;
        }
        return mGridTitleFont;
    }

    public int GetNumberFontFamilies() {
        return fonts.size();
    }

    public TextFont GetSmallTitleFont() {
        if (mSmallTitleFont == null) {
            mSmallTitleFont = new TextFont();
            mSmallTitleFont.copyFrom(mListFont);
            // Two points smaller than the list font at the moment of first use; later changes to
            // mListFont do not reach the cached copy.
            mSmallTitleFont.size = mSmallTitleFont.size - 2;
        }
        return mSmallTitleFont;
    }

    public TextFont GetTitleFont() {
        if (mTitleFont == null) {
            mTitleFont = new TextFont();
            mTitleFont.copyFrom(mListFont);
        }
        return mTitleFont;
    }

    @Override
    public void finalize() {
        // Only the default TextFont references are cleared; the font table and the cached title
        // fonts stay as they are.
        mButtonFont = null;
        mListFont = null;
        mDefaultFont = null;
        mDefaultSmallFont = null;
        mDefaultGreekFont = null;
        mDefaultHebrewFont = null;
        mDefaultNotesFont = null;
    }

    public CharSequence[] getAvailableFaces() {
        // Returns a snapshot array, so callers cannot change the map through it.
        return fonts.keySet().toArray(new String[0]);
    }

    public Typeface getGreekTypeface() {
        return typefaceGreek;
    }

    public Typeface getHebrewTypeface() {
        return typefaceHebrew;
    }
}
