/*
 * Builds plain text for copying or sharing reader selections and verse ranges.
 * getTextSelectionCopyText gathers two candidates: text rendered from the word locations through
 * CopyFragment, falling back to the selection's own text, and the core interface's selected text.
 * It keeps the longer one, strips tags and HTML, and may prefix a reference title.
 * getVerseContentText renders a verse range the same way, with display settings taken from its
 * flags. It returns empty text when the start is missing or an error is thrown.
 */
package quabevio.melvovio.fragments.copy.repo

import android.text.Html

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.reader.models.dataModels.QuabeVioCoreInterface
import quabevio.melvovio.util.TextUtils

import core.otBook.location.otEPubWordLocation
import core.otBook.location.otVerseLocation

import unnamed.CopyFragment
import unnamed.DisplaySettings
import unnamed.LibraryProduct
import unnamed.OtString
import unnamed.RangeTextBuilder
import unnamed.SettingsManager
import unnamed.TextSelection

class CopyRepo {

    private fun createTitle(startLocation: otEPubWordLocation?): String {
        // Yields an empty string when the start location, its verse location or its reference is
        // null.
        return startLocation?.verseLocation?.toReferenceString(true)?.value.orEmpty()
    }

    private fun getCopyTitle(doc: LibraryProduct?, startLocation: otEPubWordLocation?): String {
        val refString = createTitle(startLocation)
        // The book title is added only when setting 1293 is on.
        val bookTitle = if (SettingsManager.getInstance().readBool(1293, false)) {
            doc?.GetTitle().orEmpty()
        } else {
            ""
        }

        var plainTextRef = refString
        // For a reference "A 1:2" and a title "T" this gives "A 1:2 (T)"; with an empty title only
        // the reference remains.
        if (bookTitle != "") {
            plainTextRef += " ($bookTitle)"
        }
        return plainTextRef
    }

    private fun getSelectedText(
        selectionInfo: TextSelection?,
        doc: LibraryProduct?,
        startLocation: otEPubWordLocation?,
        endLocation: otEPubWordLocation?,
        includeVerseNumbers: Boolean,
    ): String? {
        var selectedText: String?
        if (startLocation != null && endLocation != null && doc != null) {

            val range = RangeTextBuilder.extractWordRange(startLocation, endLocation)


            // The range string follows a leading newline and becomes the fragment header.
            val header = java.lang.String.format("\n%s", range)

            val displaySettings = DisplaySettings.createDefault()
            displaySettings.justified = false
            // The verse-number flag is passed through nightMode, as getVerseContentText also does.
            displaySettings.nightMode = includeVerseNumbers
            displaySettings.showHeaders = false

            val fragment = CopyFragment(

                doc.GetObjectId(),
                OtString(header).value,
                startLocation,
                endLocation,
                displaySettings,
            )

            selectedText = fragment.buildCopyText().value
            // buildCopyText returns HTML; fromHtml converts it to plain text.
            selectedText = Html.fromHtml(selectedText, 0).toString()
        } else {
            selectedText = null
        }

        // Used when any location or the document is missing; the result can still be null.
        if (selectedText == null) {
            selectedText = selectionInfo?.selectedText?.value
        }
        return selectedText
    }

    private fun getSelectedTextWithOptions(quabeVioCoreInterface: QuabeVioCoreInterface): String? {
        val useNightModeFormat = SettingsManager.getInstance().readBool(1292, false)
        val displaySettings = DisplaySettings.createDefault()
        displaySettings.nightMode = useNightModeFormat
        return quabeVioCoreInterface.GetSelectedText(displaySettings)?.value
    }

    fun getTextSelectionCopyText(
        quabeVioCoreInterface: QuabeVioCoreInterface,
        selectionInfo: TextSelection?,
        doc: LibraryProduct?,
        startLocation: otEPubWordLocation?,
        endLocation: otEPubWordLocation?,
    ): String {

        val includeVerseNumbersSetting =
            SettingsManager.getInstance().readBool(1292, false)

        val selectedText = getSelectedText(
            selectionInfo,
            doc,
            startLocation,
            endLocation,
            includeVerseNumbersSetting,
        )

        val selectedTextWithOptions = getSelectedTextWithOptions(quabeVioCoreInterface)

        // Core text wins only when it is non-null and either the rendered text is null or it is
        // longer. For example, 120 versus 100 characters picks the core text, while 100 versus 100
        // keeps the rendered text.
        val resultWithOptions = if (selectedTextWithOptions != null &&
            (selectedText == null || selectedTextWithOptions.length > selectedText.length)
        ) {
            selectedTextWithOptions
        } else {
            selectedText
        }

        val cleanedResult = "<div>$resultWithOptions</div>"
        // Tags are removed by TextUtils.stripTags, then fromHtml decodes what remains into plain
        // text.
        val result = Html.fromHtml(TextUtils.stripTags(cleanedResult), 0).toString()

        val separateResultFromTitle =
            SettingsManager.getInstance().readBool(1293, false)
        // Setting 1293 also controls whether the title line is joined to the body with a newline.
        return if (separateResultFromTitle) getCopyTitle(doc, startLocation) + "\n" + result else result
    }


    fun getVerseContentText(
        productId: Long,
        startVerseLocation: otVerseLocation?,
        endVerseLocation: otVerseLocation?,
        includeVerseNumbers: Boolean,
        includeTranslation: Boolean,
        isSharingVerse: Boolean,
    ): String {
        // Without a start location nothing is rendered and the result is empty.
        return if (startVerseLocation != null) {
            try {
                val range = RangeTextBuilder.extractVerseRange(startVerseLocation, endVerseLocation)

                val header = java.lang.String.format("\n%s", range)

                val displaySettings = DisplaySettings.createDefault()
                displaySettings.justified = true
                displaySettings.separator = "\n"
                displaySettings.nightMode = includeVerseNumbers
                displaySettings.showHeaders = includeTranslation
                // Sharing requests compact output.
                displaySettings.compact = isSharingVerse

                val copyFragment = CopyFragment(
                    productId,
                    OtString(header).value,
                    startVerseLocation,
                    endVerseLocation,
                    displaySettings,
                )

                val text = copyFragment.buildCopyText().value
                Html.fromHtml(text, 0).toString()
            } catch (error: Throwable) {
                CrashlyticsDelegate.logException(error)
                ""
            }
        } else {
            ""
        }
    }
}
