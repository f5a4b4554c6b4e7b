package quabevio.melvovio.fragments.annotations.models.stateModels

import quabevio.melvovio.fragments.annotations.models.dataModels.NoteEditHeaderEnum

/** Formatting state and actions of the note editor's toolbar. */
data class NoteEditorToolbarStateModel (
    val headerLevel: NoteEditHeaderEnum = NoteEditHeaderEnum.BODY,
    val boldOn: Boolean = false,
    val italicOn: Boolean = false,
    val underlineOn: Boolean = false,
    val strikethroughOn: Boolean = false,
    val superscriptOn: Boolean = false,
    val subscriptOn: Boolean = false,
    val blockQuoteOn: Boolean = false,
    val orderedListOn: Boolean = false,
    val unorderedListOn: Boolean = false,
    val checkBoxListOn: Boolean = false,
    val indentionEnabled: Boolean = false,
    val indentLevel: Int = -1,

    val setHeaderLevel: (NoteEditHeaderEnum) -> Unit,

    val toggleBold: () -> Unit,
    val toggleItalic: () -> Unit,
    val toggleUnderline: () -> Unit,
    val toggleStrikethrough: () -> Unit,
    val toggleSuperscript: () -> Unit,
    val toggleSubscript: () -> Unit,

    val clearListStyle: () -> Unit,
    val createBlockquote: () -> Unit,
    val createOrderedList: () -> Unit,
    val createUnorderedList: () -> Unit,
    val createCheckBoxList: () -> Unit,
    val outdent: () -> Unit,
    val indent: () -> Unit,

    val undo: () -> Unit,
    val redo: () -> Unit,
)
