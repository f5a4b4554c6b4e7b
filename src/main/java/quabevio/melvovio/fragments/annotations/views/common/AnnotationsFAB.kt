/*
 * Draws the annotations floating action button, which expands into a column of smaller option
 * buttons. AnnotationsFAB passes the state model's state and updateState down to Options. The
 * state's rotate value is animated into an icon angle, and the options show only while the state
 * is Enabled. ShowOptionsButton toggles that state. Each option runs the caller's action and then
 * sets Disabled, so the menu closes after any choice. BasicAddFloatingButton is a separate plain
 * button that calls onClick directly and keeps no state.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationsFABStateModel
import quabevio.melvovio.fragments.annotations.models.stateModels.AnnotationsFABStatesEnum
import quabevio.melvovio.themes.QuabeVioTheme

@Composable
fun AnnotationsFAB(fabModel: AnnotationsFABStateModel, addCategory: () -> Unit, addNote: () -> Unit, onSortButtonPressed: (() -> Unit)? = null) {
    // Whenever fabModel.state changes, angle moves toward that state's rotate value over 500 ms,
    // so toggling the menu turns the plus icon instead of snapping it.
    val angle: Float by animateFloatAsState(
        targetValue = fabModel.state.rotate,
        animationSpec = tween(durationMillis = 500), label = "fab_icon_rotate_angle"
    )

    Box(contentAlignment = Alignment.TopStart) {
        // For RIBBONS and TAGS the Box stays empty. Any other type gets Options, and the add-note
        // button appears only for NOTES. For example, a type that is neither NOTES, RIBBONS nor
        // TAGS shows the category option and, if a sort callback was given, the sort option.
        if (fabModel.annotationTypeEnum != AnnotationTypeEnum.RIBBONS && fabModel.annotationTypeEnum != AnnotationTypeEnum.TAGS) {
            Options(
                showAddNotes = fabModel.annotationTypeEnum == AnnotationTypeEnum.NOTES,
                angle = angle,
                notesState = fabModel.state,
                setNotesState = fabModel.updateState,
                addCategory = addCategory,
                addNote = addNote,
                onSortButtonPressed = onSortButtonPressed
            )
        }
    }
}

@Composable
fun BasicAddFloatingButton(onClick: () -> Unit) {
    // The column fills the available space, and the Bottom and End alignment push the single
    // button into the bottom-right corner, 15dp in from both edges.
    Column(modifier = Modifier
        .fillMaxHeight()
        .fillMaxWidth()
        .padding(end = 15.dp, bottom = 15.dp), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.End) {

        FloatingActionButton(
            onClick = onClick,
            containerColor = QuabeVioTheme.colors.otAccentColor,
            content = {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = "Add note or Tag"
                )
            }
        )
    }
}

@Composable
private fun Options(showAddNotes: Boolean, angle: Float, notesState: AnnotationsFABStatesEnum, setNotesState: (AnnotationsFABStatesEnum) -> Unit, addCategory: () -> Unit, addNote: () -> Unit, onSortButtonPressed: (() -> Unit)?) {
    // Like BasicAddFloatingButton, this fills the space and aligns to the bottom end, but it pads
    // only the end, so the main button sits flush with the bottom.
    Column(modifier = Modifier
        .fillMaxHeight()
        .fillMaxWidth()
        .padding(end = 15.dp), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.End) {

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The options are composed only while the state is Enabled, and they animate in and
            // out. Because they come before ShowOptionsButton in the column, they open upward
            // above it.
            AnimatedVisibility(notesState == AnnotationsFABStatesEnum.Enabled) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    if (showAddNotes) {
                        Spacer(modifier = Modifier.padding(top = 3.dp))
                        // The caller's action runs first, and only then is the state set to
                        // Disabled, which hides the options and starts the icon's rotation back.
                        AddNoteButton(addNote = {
                            addNote()
                            setNotesState(AnnotationsFABStatesEnum.Disabled)
                        })
                    }
                    // A Spacer padded 6dp on top and bottom takes 12dp of height. This gives a
                    // 12dp gap between options, compared with the 3dp gap above the note button.
                    Spacer(modifier = Modifier.padding(vertical = 6.dp))
                    AddCategoryButton(addCategory = {
                        addCategory()
                        setNotesState(AnnotationsFABStatesEnum.Disabled)
                    })
                    Spacer(modifier = Modifier.padding(vertical = 6.dp))
                    // Only screens that can sort (the overview) pass a sort action.
                    if (onSortButtonPressed != null) {
                        SortButton(onSort = {
                            onSortButtonPressed()
                            setNotesState(AnnotationsFABStatesEnum.Disabled)
                        })
                        Spacer(modifier = Modifier.padding(vertical = 6.dp))
                    }
                }
            }

            // This is placed last in the inner column, so it stays at the bottom while the options
            // appear and disappear above it.
            ShowOptionsButton(notesState, setNotesState, angle)

        }
    }
}

@Composable
private fun ShowOptionsButton(
    notesState: AnnotationsFABStatesEnum,
    setNotesState: (AnnotationsFABStatesEnum) -> Unit,
    angle: Float
) {
    // Disabled switches to Enabled, and any other state switches to Disabled, so repeated taps
    // open and close the menu.
    FloatingActionButton(
        onClick = {
            if (notesState == AnnotationsFABStatesEnum.Disabled) setNotesState(AnnotationsFABStatesEnum.Enabled)
            else setNotesState(AnnotationsFABStatesEnum.Disabled)

        },
        containerColor = QuabeVioTheme.colors.otAccentColor,
        content = {
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = "add note or category",
                modifier = Modifier.rotate(angle),
                tint = Color.White
            )
        }
    )
}

@Composable
private fun AddNoteButton(addNote: () -> Unit) {
    // The click handler is on the Icon, not on the Surface, so the touch target is the 40dp
    // square. The 8dp padding applied after the size leaves 24dp for the drawing itself.
    val back = QuabeVioTheme.colors.otFABSecondaryButtonColor
    Surface(modifier = Modifier.padding(horizontal = 3.dp, vertical = 0.dp), shape = CircleShape, color = back, shadowElevation = 3.dp) {
        Icon(
            painter = painterResource(
                QuabeVioTheme.icons.otAddNoteIcon
            ),
            contentDescription = null,
            modifier = Modifier
                .clickable { addNote() }
                .height(40.dp)
                .width(40.dp)
                .padding(8.dp),
            tint = QuabeVioTheme.colors.addNoteIconColor,
        )
    }
}

@Composable
private fun AddCategoryButton(addCategory: () -> Unit) {
    val back = QuabeVioTheme.colors.otFABSecondaryButtonColor
    Surface(modifier = Modifier.padding(horizontal = 3.dp, vertical = 0.dp), shape = CircleShape, color = back, shadowElevation = 3.dp) {
        // Same circle, size, padding and click handling as AddNoteButton, but with the category
        // icon and tint.
        Icon(
            painter = painterResource(QuabeVioTheme.icons.otAddCategoryIcon),
            contentDescription = null,
            modifier = Modifier
                .clickable { addCategory() }
                .height(40.dp)
                .width(40.dp)
                .padding(8.dp),
            tint = QuabeVioTheme.colors.addCategoryIconColor,
        )
    }
}

@Composable
private fun SortButton(onSort: () -> Unit) {
    val back = QuabeVioTheme.colors.otFABSecondaryButtonColor
    // Sized as the other options, so the three line up in the column.
    Surface(modifier = Modifier.padding(horizontal = 3.dp, vertical = 0.dp), shape = CircleShape, color = back, shadowElevation = 3.dp) {
        // The auto-mirrored sort vector flips in right-to-left layouts. It reuses the category
        // tint, so it matches that button.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Sort,
            contentDescription = null,
            modifier = Modifier
                .clickable { onSort() }
                .height(40.dp)
                .width(40.dp)
                .padding(8.dp),
            tint = QuabeVioTheme.colors.addCategoryIconColor,
        )
    }
}
