package quabevio.melvovio.common.verseChooser.viewmodels

import androidx.navigation.NavHostController

import quabevio.melvovio.common.verseChooser.models.CurrentNavigationNodes
import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

import unnamed.ReferenceItem

/** This view model is for the VerseChooser hierarchy as a whole */
interface IVerseChooserViewModel
{
    /** The state that will be collected in the view */
    val chooserViewStateFlow: StateFlow<VerseChooserState>
    
    /** The product ID of the opened document */
    val productId: Long
    
    /** This Id is used to remember NavigationStates on an independent basis of other viewer panes */
    val windowId: Int
    
    /** This should be called from within child pages of the VerseChooser, upon a node being selected
     *
     * @param [selectedNode] the reference item that was selected
     * @param [verseChooserLevel] the navigation level we should be on */
    fun nodeSelected(selectedNode: ReferenceItem, verseChooserLevel: VerseChooserLevel)
    
    /** Navigate to the provided [VerseChooserLevel] depending on which node is passed in
     *
     * @param [selectedNode] the reference item to use as the basis for navigation
     * @param [verseChooserLevel] the navigation level we should be on */
    fun forceNavigate(selectedNode: ReferenceItem, verseChooserLevel: VerseChooserLevel)
    
    /** This should be called by the VerseChooserScreen.  Upon a screen recomposition or direct navigation into the
     * VerseChooser, we want to reset the navigation state.  This can be done by simply starting a new NavHost whenever
     * the VerseChooser is navigated to.  The viewmodel is the only thing that holds onto the data and this method
     * should be called from a new composable wrapping the VerseChooserScreen that sets up a new NavHostController
     *
     * @param [navController] the new NavHostController to use
     * @param [isGrid] a boolean to force setting the isGrid state */
    fun reloadInitialState(navController: NavHostController, isGrid: Boolean)
    
    /** Sets the isShaded field that gets collected by pages @param [isShaded] whether to shade or not */
    fun setIsShaded(isShaded: Boolean)
    
    /** Sets the isCanonical field that gets collected by pages @param [isCanonical] sort list numerically or not */
    fun setIsCanonical(isCanonical: Boolean)
    
    /** Sets the isGrid field that gets collected by pages @param [isGrid] whether it's a Grid or not */
    fun setIsGrid(isGrid: Boolean)
    
    // Snapshot of the whole chooser that the view collects. The grid, shading and canonical-order
    // settings are held as flows, so pages can observe changes to them without a new state object
    // being built. They have no defaults and must be supplied on every construction. The other
    // fields default to an empty state: no product, the Title level, no current node and an empty
    // document title.
    data class VerseChooserState(
        val productId: Long = 0L,
        val isBible: Boolean = false,
        val isDictionary: Boolean = false,
        val isGrid: Flow<Boolean>,
        val isAllowedGrid: Boolean = false,
        val isShaded: Flow<Boolean>,
        val isCanonicalOrder: Flow<Boolean>,
        val verseChooserLevel: VerseChooserLevel = VerseChooserLevel.Title,
        val currentNode: ReferenceItem? = null,
        val mainParent: ReferenceItem? = null,
        val currentReference: CurrentNavigationNodes? = null,
        val documentTitle: String = ""
    )
}
