/*
 * Converts Quill delta JSON into an otAttributedString and checks its plain text and property
 * list. The JSON holds one object per line, each with its ops and optional line attributes. Each
 * line's text ends in a newline. Every inline attribute becomes a property over its own
 * characters, and every line attribute becomes a property over the whole line including its
 * newline.
 */
package quabevio.melvovio.fragments.annotations.repo

import core.otFoundation.attributedStrings.otAttributedString
import core.otFoundation.attributedStrings.otAttributedStringProperty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * An enhanced note as the Quill editor hands it over (one delta per line) becomes the attributed
 * text the note is saved with: the text, each inline format over its run, one line format per line.
 */
class NoteContentConversionTest {

    private fun props(s: otAttributedString) = s.GetProperties().toList().map { it as otAttributedStringProperty }

    @Test
    fun editedNoteKeepsItsTextAndFormats() {
        val note = AttributedStringConverter.convertQuillDeltasToOtAttributedString(
            """[{"ops":[{"insert":"Hello "},{"insert":"world","attributes":{"bold":true,"underline":true}}]},
                {"ops":[{"insert":"item"}],"attributes":{"list":"bullet","indent":1}}]"""
        )
        // "Hello world\n" is 12 characters, so the second line starts at offset 12.
        assertEquals("Hello world\nitem\n", note.GetString())
        val p = props(note)
        assertEquals(3, p.size)

        // Bold and underline on "world" give two properties, both starting at 6, just after "Hello
        // ".
        val bold = p[0]
        assertEquals(6, bold.GetRange().start)
        assertEquals(5, bold.GetRange().length)
        assertEquals(6, bold.GetFont().GetWeight())
        assertTrue(!bold.GetFont().IsItalic())

        // The underline is the second property, over the same run as the bold.
        assertEquals(1, p[1].GetStyle())
        assertEquals(6, p[1].GetRange().start)

        val list = p[2].GetListStyle()
        // With indent 1 the level is 2, and with no indent (next test) it is 1; a bullet list
        // gives type 1 and an ordered list type 2.
        assertEquals(2, list.GetLevel())
        assertEquals(1, list.GetListType())
        assertEquals(12, p[2].GetRange().start)
        // "item\n" is 5 characters, so the line property includes the newline.
        assertEquals(5, p[2].GetRange().length)
    }

    @Test
    fun aListLineTakesNoHeaderAndKeepsItsSuperscript() {
        val note = AttributedStringConverter.convertQuillDeltasToOtAttributedString(
            """[{"ops":[{"insert":"x","attributes":{"script":"super"}}],"attributes":{"list":"ordered","header":1}}]"""
        )
        val p = props(note)
        // Two properties, the superscript and the list; the header attribute on a list line adds
        // none.
        assertEquals(2, p.size)
        assertEquals(3, p[0].GetStyle())
        assertEquals(2, p[1].GetListStyle().GetListType())
        assertEquals(1, p[1].GetListStyle().GetLevel())
    }
}
