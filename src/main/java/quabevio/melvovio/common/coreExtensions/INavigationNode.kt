/*
 * Classifies reference items by the book and chapter of their verse location, giving each a node
 * type, a themed section colour and a short label. All three go through getVerseLocation, which
 * yields null for items whose location is not a LocationProvider.
 */
package quabevio.melvovio.common.coreExtensions

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import quabevio.melvovio.themes.QuabeVioTheme
import core.otBook.location.otVerseLocation
import unnamed.VerseLocationBase
import unnamed.LocationProvider
import unnamed.ReferenceItem

fun ReferenceItem.getNodeType(): NodeItemType {
    val verseLocation = getVerseLocation()

    return when {
        // chapter 220 marks an introduction
        verseLocation?.chapter == 220 -> NodeItemType.Introduction
        // The chapter test comes first, so an introduction in any book wins over its testament. A
        // null location fails every test and becomes General.
        verseLocation?.book in 1..39 -> NodeItemType.OldTestament
        verseLocation?.book in 40..66 -> NodeItemType.NewTestament
        else -> NodeItemType.General
    }
}

@Composable
fun ReferenceItem.getSectionColor(): Color {
    val verseLocation = getVerseLocation()

    val sectionColors = QuabeVioTheme.colors.verseChooserGridShadingColors

    return if (verseLocation == null) {
        sectionColors.section2
    } else {
        // Old and New Testament book groups reuse the same five shades. For example, books 3 and
        // 41 both get section1, and book 66 gets section5.
        when (verseLocation.book) {
            in 1..5 -> sectionColors.section1
            in 6..17 -> sectionColors.section2
            in 18..22 -> sectionColors.section3
            in 23..27 -> sectionColors.section4
            in 28..39 -> sectionColors.section5
            in 40..43 -> sectionColors.section1
            44 -> sectionColors.section2
            in 45..57 -> sectionColors.section3
            in 58..65 -> sectionColors.section4
            66 -> sectionColors.section5
            else -> sectionColors.section2
        }
    }
}

fun ReferenceItem.getShortName(): String {
    val vl = getVerseLocation()

    // Items with no verse location fall back to their title.
    return if (vl != null) VerseLocationBase.getBookAbbreviation(vl.book, false)
    else GetTitle()
}

fun ReferenceItem.getVerseLocation(): otVerseLocation? =
    (GetLocation() as? LocationProvider)?.getLocation()
