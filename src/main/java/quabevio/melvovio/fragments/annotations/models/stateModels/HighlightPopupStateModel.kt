package quabevio.melvovio.fragments.annotations.models.stateModels

import core.otBook.location.otVerseLocation
import unnamed.Annotation
import unnamed.Highlighter

//holds all the state for drawing the highlight pop-up
data class HighlightPopupStateModel(
    //the chosen highlight item in the Highlight pop-up
    val highlighter : unnamed.Annotation,

    //the name of the highlight
    val highlightName : String,

    //start verse of the highlight
    val startVerseLocation : otVerseLocation?,

    //end verse of the highlight
    val endVerseLocation : otVerseLocation?,

    //whether we draw the OFFSETTED (moved out of the text) or not
    val isRecordOffset : Boolean,

    //update the text field in the popup
    val updateHighlightName : (String)->Unit,

    //event for when the User clicks on the ⬆️ button to increase the verse range
    val increaseVerseRange : ()->Unit,

    //event for when the User clicks on the ⬇️ button to decrease the verse range
    val decreaseVerseRange : ()->Unit,

    //event for when the user presses one of the highlights buttons at the bottom
    val onHighlighterChosen : (Highlighter)->Unit,

    //event for when the user presses the Cancel button
    val onCancelHighlight : ()->Unit
)
