/*
 * Builds the Compose screen for searching within a book's content. SearchBookContentView reads
 * everything from a SearchBookContentStateModel and passes its values and callbacks down, so the
 * child composables only render state and report events back. The top bar holds the search field.
 * SearchOptions shows range chips and an options button only for Bible documents, plus a hit count
 * in results mode. The body switches on searchMode between a suggestion list and a sectioned
 * result list with sticky headers and "more" rows, and a loading spinner can overlay either one.
 */
package quabevio.melvovio.fragments.search.views

import android.content.Context
import android.text.SpannableStringBuilder
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.bridge.font.AndroidFontManager
import quabevio.melvovio.common.BasicTopBarWithShadowAndActionButton
import quabevio.melvovio.common.CommonDropDownMenuItem
import quabevio.melvovio.common.CommonDropdownMenu
import quabevio.melvovio.common.LoadingSpinnerInBoxScope
import quabevio.melvovio.common.LocalBackgroundColor
import quabevio.melvovio.common.OTButton
import quabevio.melvovio.fragments.search.data.SearchBookContentModeEnum
import quabevio.melvovio.fragments.search.data.SearchBookContentResults
import quabevio.melvovio.fragments.search.stateModels.SearchBookContentStateModel
import quabevio.melvovio.fragments.study.views.HtmlText
import quabevio.melvovio.fragments.study.views.loadHtmlTextFragment
import quabevio.melvovio.themes.QuabeVioTheme
import unnamed.accentColor
import unnamed.foregroundForAccentColor
import unnamed.mainForegroundColor
import core.otFoundation.font.otFontManager
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.results.IRCSection
import core.otRelatedContent.results.RCMoreItem
import unnamed.ChapterContent
import unnamed.IntValue
import unnamed.OtString
import unnamed.SearchFilter
import unnamed.SettingsManager
import unnamed.VerseLocationBase

@Composable
fun SearchBookContentView (
    searchStateModel: SearchBookContentStateModel,
    navController: NavHostController
){
    // Shared back action that pops the navigation back stack. The system back gesture
    // (BackHandler), the top bar's back button and the suggestion/result actions built below all
    // receive this same lambda, so every route off the screen behaves the same.
    val onBackPressed: () -> Unit = { navController.popBackStack() }
    BackHandler(onBack = onBackPressed)
    // Uses the theme's library background when no LocalBackgroundColor is provided. SuggestionItem
    // and SearchResultSection repeat the same fallback so rows and sticky headers match the
    // scaffold.
    val bgcolor = LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground
    Scaffold(
        topBar = {
            Column {
                // The top bar keeps no search state of its own: text and focus come from the state
                // model, and every change is reported back through its callbacks.
                SearchBookContentTopBar(
                    searchText = searchStateModel.searchText,
                    onSearchTextChanged = searchStateModel.onSearchTextChanged,
                    inFocus = searchStateModel.inFocus,
                    onFocusChanged = searchStateModel.onFocusChanged,
                    onSearchForTypedText = searchStateModel.onSearchForTypedText,
                    onBackPressed = onBackPressed
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Navigation for the range and options buttons is built by factory functions from
                // the state model and navController. numHits is passed every time but shown only
                // when searchMode is RESULTS.
                SearchOptions(
                    docIsBible = searchStateModel.docIsBible,
                    searchMode = searchStateModel.searchMode,
                    searchFilter = searchStateModel.filter,
                    numHits = searchStateModel.searchContent.numHits,
                    onNavToSearchRange = SearchBookContentViewFilterAction(searchStateModel, navController),
                    onNavToSearchOptions = SearchBookContentViewOptionsAction(navController)

                )
            }
        },
        containerColor = bgcolor
    ){
            // The Scaffold padding includes the top bar's height. Applying it to the Box keeps the
            // lists and spinner from drawing underneath the bar.
            padding ->
        Box(modifier = Modifier
            .padding(padding)
            .fillMaxSize()
        ){
            (when(searchStateModel.searchMode) {
                // Suggestions mode: choosing a row passes its index and item to an action built
                // with onBackPressed.
                SearchBookContentModeEnum.SUGGESTIONS ->
                    {
                        Suggestions(
                            suggestions = searchStateModel.suggestions,
                            onSuggestionChosen = SearchBookContentViewSuggestionAction(searchStateModel, onBackPressed)
                        )
                    }
                // Results mode: each per-row callback receives the tapped ChapterContent.
                // onLoadMore receives the whole section whose "more" row was tapped.
                SearchBookContentModeEnum.RESULTS ->
                    {
                        SearchResults(
                            searchResults = searchStateModel.searchContent.results,
                            onCopyResult = searchStateModel.onCopyResult,
                            onOpenResultInCurrentWindow = SearchBookContentViewChapterAction(searchStateModel, onBackPressed),
                            onOpenResultInMainWindow = OpenInMainWindowAndClose(searchStateModel, onBackPressed),
                            onOpenResultInSplitWindow = OpenInSplitWindowAndClose(searchStateModel, onBackPressed),
                            onMoreClicked = searchStateModel.onLoadMore
                        )
                    }
                else -> {}
            })
            // The spinner is drawn after the content inside the same Box. It therefore overlays
            // whichever mode is showing rather than replacing it.
            if(searchStateModel.loading){
                LoadingSpinnerInBoxScope(
                    loadingSpinnerColor = QuabeVioTheme.colors.otAccentColor
                )
            }
        }
    }
}

/**
 * The range chips, divider and options button appear only when docIsBible is true, and the hit
 * count only in RESULTS mode. For a non-Bible document in suggestions mode the column is therefore
 * empty.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SearchOptions(
    docIsBible: Boolean,
    searchMode: SearchBookContentModeEnum,
    searchFilter: SearchFilter?,
    numHits: Long,
    onNavToSearchRange: () -> Unit,
    onNavToSearchOptions: () -> Unit
){
    Column(
        modifier = Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if(docIsBible) {
            // The chip labels are rebuilt from the filter on every recomposition.
            val filters = mutableListOf<String>()
            // A null filter, or one with no book numbers, falls through to a single whole-Bible
            // chip.
            if(searchFilter != null && searchFilter.getBookNumbers().items.size != 0){
                // The sign of the user_priority column picks the chip style. A negative value
                // gives one chip per book; zero or above gives a single chip holding the stored
                // filter_title. Example: a filter with two books and priority -1 yields two
                // abbreviation chips, while the same filter with priority 0 yields one title chip.
                val user_priority = searchFilter.getInt64AtColumnNamed("user_priority")
                if(user_priority < 0){
                    // one chip per book abbreviation in the filter
                    for(book in searchFilter.getBookNumbers().items as ArrayList<IntValue>){
                        // Books for which no abbreviation is returned are skipped, so the row can
                        // have fewer chips than the filter has books.
                        val abb = VerseLocationBase.getBookAbbreviation(book.number, false)
                        if(abb != null) filters.add(abb)
                    }
                } else {
                    val filterTitle = searchFilter.getStringAtColumnNamed("filter_title").ToPlatformString()
                    filters.add(filterTitle)
                }
            } else {
                filters.add(stringResource(R.string.search_whole_bible))
            }
            // The click handler sits on the whole FlowRow, so tapping any chip or the space
            // between them opens the range screen. Chips wrap onto new lines with 3dp between
            // rows.
            FlowRow (
                verticalArrangement = Arrangement.spacedBy(3.dp),
                modifier = Modifier
                    .clickable(onClick = onNavToSearchRange)
                    .fillMaxWidth()
            ) {
                filters.forEach {
                    ref ->
                    Surface(
                        color = QuabeVioTheme.colors.otRelatedSearchColor,
                        modifier = Modifier.padding(horizontal = 4.dp),
                        shape = RoundedCornerShape(2.dp),
                    ) {
                        Text(ref)
                    }
                }
            }
            HorizontalDivider(
                color = QuabeVioTheme.colors.otDrawerDivider,
                modifier = Modifier
                    .padding(vertical = 5.dp)
            )
            // The button spans the full width and opens the search options screen through
            // onNavToSearchOptions.
            OTButton(
                buttonText = stringResource(R.string.search_options),
                onClick = onNavToSearchOptions,
                modifier = Modifier.fillMaxWidth(),
                buttonBgColor = QuabeVioTheme.colors.otWhiteOrBlack,
                textColor = QuabeVioTheme.colors.otBlackOrWhite,
                fontSize = 16.sp
            )
            Spacer(modifier = Modifier.height(5.dp))
        }
        // The hit count is placed into the resource string's named placeholder by
        // OtString.formatNamed, and .value extracts the final text.
        if(searchMode == SearchBookContentModeEnum.RESULTS){
            Text(
                OtString.formatNamed( stringResource(R.string.search_result_count_XSX), numHits).value,
                fontSize = 16.sp,
                color =QuabeVioTheme.colors.otSecondaryAccentColor,
                fontFamily = QuabeVioTheme.typography.sourceSansPro
            )
        }
    }
}

/**
 * Focus is tracked both ways. onFocusEvent reports the field's focus to the state model, and a
 * LaunchedEffect keyed on inFocus reacts when that state changes, running the focus effect with
 * the keyboard controller and focus manager. The IME search action and hardware key events go
 * through helper factories built from the same onSearchForTypedText and focusRequester.
 */
@Composable
private fun SearchBookContentTopBar(
    searchText: String,
    onSearchTextChanged: (String) -> Unit,
    inFocus: Boolean,
    onFocusChanged: (Boolean) -> Unit,
    onSearchForTypedText: () -> Unit,
    onBackPressed: () -> Unit
) {
    // Remembered so the same requester stays attached across recompositions. The key handler, IME
    // action and click handler all refer to this one instance.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current

    // The header lambda composes the text field inside the shared top bar. Its weight(1f) modifier
    // is resolved in the bar's row scope, so the field takes the space left beside the action
    // button.
    BasicTopBarWithShadowAndActionButton(
        header = {
            LaunchedEffect(key1 = inFocus) {
                // The effect restarts only when inFocus changes; a change cancels any run still in
                // progress from the previous value.
                SearchBookContentTopBarFocusEffect(keyboard, focusManager)(inFocus)
            }
            val search_field_colors = TextFieldDefaults.colors(
                focusedTextColor = QuabeVioTheme.colors.otBlackOrWhite,
                unfocusedTextColor = QuabeVioTheme.colors.otBlackOrWhite,
                errorTextColor = QuabeVioTheme.colors.otBlackOrWhite,
                cursorColor = QuabeVioTheme.colors.otBlackOrWhiteB3,
                focusedContainerColor = QuabeVioTheme.colors.otTransparent,
                unfocusedContainerColor = QuabeVioTheme.colors.otTransparent,
                errorContainerColor = QuabeVioTheme.colors.otTransparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                errorIndicatorColor = Color.Transparent
            )
            TextField(
                value = searchText,
                onValueChange = onSearchTextChanged,
                placeholder = { Text("") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(onSearch = {
                    SearchBookContentTopBarSearchAction(onSearchForTypedText, focusRequester)(this)
                }),
                singleLine = true,
                maxLines = 1,
                shape = RoundedCornerShape(2.dp),
                colors = search_field_colors,
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester)
                    .onFocusEvent { it: FocusState -> onFocusChanged(it.isFocused) }
                    .onKeyEvent { ke: KeyEvent -> SearchBookContentTopBarKeyHandler(onSearchForTypedText, focusRequester)(ke) }
                    .clickable {
                        // A tap requests focus explicitly and shows the keyboard, on top of the
                        // TextField's own focus handling.
                        focusRequester.requestFocus()
                        keyboard?.show()
                    },
                trailingIcon = {
                    if(inFocus || searchText.isNotEmpty()) {
                        // The clear icon appears while the field is focused or not empty. Clearing
                        // empties the text, hides the keyboard and clears focus, and also reports
                        // false directly to the state model.
                        IconButton(onClick = {
                            onSearchTextChanged("")
                            keyboard?.hide()
                            focusManager.clearFocus()
                            onFocusChanged(false)
                        }) {
                            Icon(imageVector = Icons.Default.Clear, contentDescription = null)
                        }
                    }
                }
            )
        },
        onBackPressed = onBackPressed
    )
}

/**
 * If GetMoreCount is above zero, the count is put into the resource's format placeholder with
 * String.format, so a count of 25 shows that number in the label. A count of zero or below falls
 * back to the plain "more" label. The whole padded, full-width row is the tap target.
 */
@Composable
internal fun MoreItem(moreItem: RCMoreItem, onMoreClicked: () -> Unit){
    val moreCount = moreItem.GetMoreCount()
    Text(
        text = ( if(moreCount > 0) {
            stringResource(R.string.search_show_XdX_more_results).format(moreCount)
        } else {
            stringResource(R.string.rg_more)
        }),
        color = QuabeVioTheme.colors.otMainForeground,
        fontSize = 16.sp,
        fontFamily = QuabeVioTheme.typography.sourceSansPro,
        modifier = Modifier
            .clickable(onClick = onMoreClicked)
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 15.dp)
    )

}

/**
 * Every suggestion gets a divider except the last. With 3 suggestions, indices 0 and 1 draw
 * dividers and index 2 does not. An empty list composes nothing.
 */
@Composable
private fun Suggestions(
    suggestions: List<IRCItem>,
    onSuggestionChosen: (Int, IRCItem) -> Unit
){
    // absolutePadding puts the inset on the physical left whatever the layout direction.
    LazyColumn(modifier = Modifier.absolutePadding(left = 16.dp)) {
        itemsIndexed(suggestions) {
            index, item ->
            val showDivider = index < suggestions.size - 1
            SuggestionItem(item, showDivider) {
                onSuggestionChosen(index, item)
            }
        }

    }
}

/**
 * Background, title colour and subtitle colour are each animated between two targets chosen by
 * pressed.value from interactionSource. When it is true, the row uses the accent background with
 * the matching foreground for both lines; otherwise it uses the screen background, main foreground
 * and tertiary foreground.
 */
@Composable
internal fun SuggestionItem(
    item: IRCItem,
    showDivider: Boolean,
    onClick: () -> Unit
) {
    // Remembered so the interaction source and the press state collected from it survive
    // recomposition.
    val interactionSource = remember{ MutableInteractionSource() }
    val pressed = interactionSource.collectIsPressedAsState()
    val bgColor = animateColorAsState(
        targetValue =
            if(pressed.value)
            accentColor(QuabeVioTheme)
        else
            (LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground),
        label = "bg_touch_indication"
    )
    val foregroundcolor = animateColorAsState(
        targetValue =
            if(pressed.value)
                foregroundForAccentColor(QuabeVioTheme)
            else
                mainForegroundColor(QuabeVioTheme),
        label = "fgcolor animation"
    )
    val tertiaryfgcolor = animateColorAsState(
        targetValue =
            if(pressed.value)
                foregroundForAccentColor(QuabeVioTheme)
            else
                QuabeVioTheme.colors.otTertiaryForeground,
        label = "fgcolor tert animation"
    )
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .background(bgColor.value)
            .clickable(onClick = onClick)
    ) {
        // 8dp of space above the title and below the subtitle, with 3dp between them. The divider
        // sits inside the coloured column, under the bottom spacing.
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            item.GetTitle(),
            fontSize = 18.sp,
            color = foregroundcolor.value,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            item.GetSubtitle(),
            fontSize = 16.sp,
            color = tertiaryfgcolor.value,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        Spacer(modifier = Modifier.height(8.dp))
        if(showDivider)HorizontalDivider(
            color = QuabeVioTheme.colors.otDrawerDivider,
            modifier = Modifier
                .fillMaxWidth()
        )
    }
}

/**
 * Tapping the row opens the result in the current window. Tapping the reference chip instead opens
 * a dropdown with copy, main-window and split-window actions. The reference label and the parsed
 * HTML are both remembered with result as key, so they are recomputed only when a different result
 * object is passed in.
 */
@Composable
internal fun SearchResultItem(
    result: ChapterContent,
    onCopyResult: () -> Unit,
    onOpenResultInCurrentWindow: () -> Unit,
    onOpenResultInMainWindow: () -> Unit,
    onOpenResultInSplitWindow: () -> Unit
) {
    val context = LocalContext.current
    // "chapter:verse" label, only for locations within a sane range
    val refText = remember(result) {
        // A label is built only when the book and chapter both lie in 1..199. Example: chapter 3,
        // verse 16 in a book in range gives "3:16". Chapter 0, book 200 or a missing location
        // gives null, and the chip then shows the "go" string.
        val rl = result.GetLocation()?.verseLocation
        if(rl != null && rl.book > 0 && rl.book < 200 && rl.chapter > 0 && rl.chapter < 200){
            "${rl.chapter}:${rl.verse}"
        } else null
    }
    val result_text = remember(result) {
        // The HTML fragment is parsed once per result. A null return is replaced by an empty
        // builder further down.
        loadHtmlTextFragment(result.GetHtmlFragment(), context)
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpenResultInCurrentWindow)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // Each row keeps its own dropdown visibility. Because it is plain remember state inside a
        // lazy list item, it resets if the row scrolls out of composition.
        val showRefDropdown = remember{ mutableStateOf(false)}
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // The chip has its own clickable, so a tap on it is handled there and opens the menu
            // rather than the row's current-window action.
            Surface(
                color = QuabeVioTheme.colors.otRelatedSearchColor,
                modifier = Modifier
                    .widthIn(min = 60.dp)
                    .clickable(onClick = { showRefDropdown.value = true }),
                shape = RoundedCornerShape(2.dp)
            ) {
                Text(
                    refText ?: stringResource(R.string.go),
                    color = QuabeVioTheme.colors.otWhiteOrBlack,
                    fontSize = 14.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(vertical = 5.dp, horizontal = 0.dp)
                )
            }
            // The menu is composed only while showRefDropdown is true. Dismissing it sets that
            // flag back to false.
            if(showRefDropdown.value)CommonDropdownMenu(
                expanded = showRefDropdown.value,
                onDismissRequest = { showRefDropdown.value = false }
            ) {
                CommonDropDownMenuItem(
                    itemName = stringResource(R.string.copy),
                    icon = Icons.Default.ContentCopy,
                    onClick = onCopyResult
                )
                CommonDropDownMenuItem(
                    itemName = stringResource(R.string.go_to_location_in_main_window),
                    icon = painterResource(QuabeVioTheme.icons.otOpenBook),
                    onClick = onOpenResultInMainWindow
                )
                CommonDropDownMenuItem(
                    itemName = stringResource(R.string.go_to_location_in_split_window),
                    icon = painterResource(QuabeVioTheme.icons.otOpenParallel),
                    onClick = onOpenResultInSplitWindow
                )
            }
        }

        Spacer(modifier = Modifier.width(5.dp))
        // Falls back to an empty builder so HtmlText always receives a non-null spanned text.
        val finaltext = result_text ?: SpannableStringBuilder("")
        // The typeface comes from the font stored in settings (read with key 110), resolved
        // through the shared font manager cast to AndroidFontManager. The text colour is converted
        // to an ARGB int, and 4 is passed positionally as HtmlText's last argument.
        HtmlText(
            spannedText = finaltext,
            fontSize = 16.sp,
            fontTypeface = (otFontManager.Instance() as AndroidFontManager)
                .getTypeFace(SettingsManager.getInstance().readFont(110, null).face),
            fontColor = QuabeVioTheme.colors.otTertiaryForeground.toArgb(),
            4
        )
    }
}

/**
 * For each section the list emits a sticky header, then one SearchResultItem per ChapterContent,
 * then a MoreItem if moreItem currently holds a value. A section with no data still shows its
 * header. The context is read once here and passed to the copy callback together with the tapped
 * result.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SearchResults(
    searchResults: List<SearchBookContentResults>,
    onCopyResult: (Context, ChapterContent) -> Unit,
    onOpenResultInCurrentWindow: (ChapterContent) -> Unit,
    onOpenResultInMainWindow: (ChapterContent) -> Unit,
    onOpenResultInSplitWindow: (ChapterContent) -> Unit,
    onMoreClicked: (SearchBookContentResults) -> Unit
) {
    val context = LocalContext.current
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        // The section index is discarded. Items are added without keys, so rows are identified by
        // their position in the list.
        searchResults.forEachIndexed { _, results_section ->
            stickyHeader {
                SearchResultSection(results_section.section)
            }
            items(results_section.data) { result ->
                SearchResultItem(
                    result = result,
                    onCopyResult = { onCopyResult(context, result) },
                    onOpenResultInCurrentWindow = { onOpenResultInCurrentWindow(result) },
                    onOpenResultInMainWindow = { onOpenResultInMainWindow(result) },
                    onOpenResultInSplitWindow = { onOpenResultInSplitWindow(result) }
                )
            }
            // moreItem.value is read while the list content is being built. The "more" row appears
            // or disappears when that content is rebuilt, and its tap reports the whole section so
            // the state model can load more for it.
            results_section.moreItem.value?.let { moreItem ->
                item {
                    MoreItem(moreItem) { onMoreClicked(results_section) }
                }
            }
        }
    }
}

/**
 * The header needs an opaque background because sticky headers stay pinned over the rows scrolling
 * beneath them. A divider is drawn at its top edge, followed by the section title.
 */
@Composable
internal fun SearchResultSection(
    section: IRCSection
){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .background(LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground)
    ) {
        HorizontalDivider(color = QuabeVioTheme.colors.otDrawerDivider)
        Spacer(modifier = Modifier.height(3.dp))
        Text(
            section.GetTitle(),
            color = QuabeVioTheme.colors.otTertiaryForeground,
            fontSize = 16.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            modifier = Modifier
                .background(LocalBackgroundColor.current ?: QuabeVioTheme.colors.otLibraryBackground)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        )
    }
}
