/*
 * Applies a typeface from the app's assets/fonts folder to a TextView, using family, style and
 * type attributes read from the NewUx styleable. The constructor reads these attributes and lists
 * the .ttf files once into a list shared by all instances. It then calls setFamilyAndStyle, which
 * acts only for families in the family map. Fonts whose names contain the family are scored by
 * where each '|'-separated style option appears in them. The highest-scoring file is loaded
 * through FontCache.
 */
package quabevio.melvovio.UXControl.util

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.font.FontCache
import java.io.IOException
import java.util.HashMap
import java.util.Locale

@Suppress("DEPRECATION", "KotlinConstantConditions")
class FontDelegate {
    /**
     * Stays 5 when the attribute at index 2 is absent or reading fails.
     */
    private var mType: Int = 5
    /**
     * Keys are lowercased family names; only families listed here get a typeface.
     */
    private var mFamilyMap: MutableMap<String, String> = object : HashMap<String, String>() {
        init {
            put("sourcesanspro", "SourceSansPro")
        }
    }
    private var mTypeface: Typeface? = null

    fun getType(): Int {
        return mType
    }

    constructor(textView: TextView, attrs: AttributeSet?) {
        val context = textView.context
        var fontFamily: String? = null
        var fontStyle: String? = null

        try {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NewUx)

            // Indices 0, 1 and 2 are read by position as family, style and type.
            if (typedArray.hasValue(0)) {
                fontFamily = typedArray.getString(0)
            }
            if (typedArray.hasValue(1)) {
                fontStyle = typedArray.getString(1)
            }
            if (typedArray.hasValue(2)) {
                mType = typedArray.getInt(2, 5)
            }
            typedArray.recycle()

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // The shared list is filled only once and reused by later instances.
        if (mFontsAvailable == null) {
            mFontsAvailable = readFontFileNames(textView.context)
        }

        setFamilyAndStyle(textView, fontFamily, fontStyle)
    }

    private fun findBestMatch(family: String, weight: String): String? {
        return try {
            val options: Array<String> = weight.parse()
            val fonts = fontsForFamily(family)
            val matches = IntArray(fonts.size)

            for (index in fonts.indices) {
                for (option in options) {
                    val font = fonts[index].lowercase(Locale.getDefault())
                    val str = option.lowercase(Locale.getDefault())

                    if (font.contains(str)) {
                        val match: Int = font.indexOf(str)
                        // Adds the index of each option's first occurrence, so a match at index 0
                        // adds nothing; e.g. "bold" in "sourcesanspro-bold.ttf" adds 14.
                        matches[index] += match
                    }
                }
            }

            // An empty font list throws here, and the catch turns that into null.
            fonts[findMaxIndex(matches)]
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * Returns the first index holding the largest positive score; an all-zero or empty array gives
     * 0.
     */
    private fun findMaxIndex(scale: IntArray): Int {
        var max = 0
        var maxIndex = 0

        for (index in scale.indices) {
            val number = scale[index]
            if (number > max) {
                max = number
                maxIndex = index
            }
        }

        return maxIndex
    }

    private fun fontsForFamily(family: String): Array<String> {
        val fonts: ArrayList<String> = ArrayList<String>()

        // Relies on the constructor having filled the shared list.
        for (font: String in mFontsAvailable!!) {
            val fontName = font.lowercase(Locale.getDefault())
            val familyName = family.lowercase(Locale.getDefault())

            if (fontName.contains(familyName)) {
                fonts.add(font)
            }
        }

        return fonts.toTypedArray()
    }

    // Splits on '|' and drops trailing empty entries.
    private fun String.parse(): Array<String> {
        val regex = Regex("\\|").split(this, 0)

        return regex.dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    fun setFamilyAndStyle(textView: TextView, fontFamily: String?, fontStyle: String?) {
        if (fontFamily != null && fontStyle != null) {
            val family: String = fontFamily.lowercase(Locale.getDefault())
            if (mFamilyMap.containsKey(family)) {
                val font: String? = findBestMatch(fontFamily, fontStyle)
                if (font != null) {

                    mTypeface = FontCache.getTypeface(
                        textView.context.assets,
                        "fonts/$font"
                    )
                    textView.setTypeface(mTypeface)
                }
            }
        }
    }

    private fun readFontFileNames(context: Context): Array<String> {

        var fonts = ArrayList<String>()
        try {

            val files = context.assets.list("fonts")

            // A missing or empty folder, or an IOException, yields an empty list.
            if (!(files == null || files.isEmpty())) {
                for (file in files) {
                    // Matching is by substring, so any name containing ".ttf" is kept.
                    if (file.contains(".ttf")) {
                        fonts.add(file)
                    }
                }
            }

        } catch (e: IOException) {
        }

        return fonts.toTypedArray<String>()

    }

    companion object {
        private var mFontsAvailable: Array<String>? = null
    }
}
