/*
 * Builds the Compose screens for a library's videos, from a whole screen with a top bar down to
 * single list and grid rows. LibraryVideoScreen reads a LibraryVideoScreenStateModel, wires back
 * and search to the NavHostController, and shows either a collapsible list of collections or a
 * flat list of tracks. The collection views keep one collapsed flag per collection in a
 * SnapshotStateList and read it while building their lazy content, so toggling a flag adds or
 * removes that collection's track rows. Grid variants pick item and thumbnail sizes from
 * LibraryViewModeEnum. Taps on a row go to the caller's onPlayVideo callback.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.videoScreen

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import quabevio.melvovio.R
import quabevio.melvovio.common.BasicTopBarWithShadowAndSearch
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import quabevio.melvovio.fragments.library.stateModels.LibraryVideoScreenStateModel
import quabevio.melvovio.fragments.library.views.common.ItemDescription
import quabevio.melvovio.fragments.library.views.common.LibraryImageBitmap
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes
import quabevio.melvovio.themes.QuabeVioTheme
import coil.compose.AsyncImage
import coil.request.ImageRequest
import unnamed.CollectionEntry
import unnamed.OtString
import unnamed.VideoTrackRecord

/**
 * Shows one screen from the state model: a streaming notice above either the collection list or
 * the flat track list, chosen by hasCollections.
 */
@Composable
fun LibraryVideoScreen(
    videoStateModel: LibraryVideoScreenStateModel,
    libraryNavController: NavHostController
) {
    // The same lambda serves the system back gesture and the top bar's back button, so both pop
    // the library back stack the same way.
    val onBackPressed: () -> Unit = { libraryNavController.popBackStack() }
    // The search route carries the model's productId as its argument through withArgs.
    val onSearchPressed: () -> Unit = { libraryNavController.navigate(LibraryScreenRoutes.VideoSearchScreen.withArgs(videoStateModel.productId)) }

    // Intercepts system back while this composable is in composition, so back goes through the
    // library nav controller rather than the host.
    BackHandler(onBack = onBackPressed)

    // When vidDoc is null the top bar title falls back to an empty string.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            BasicTopBarWithShadowAndSearch(
                videoStateModel.vidDoc?.GetTitle() ?: "",
                onBackPressed,
                onSearchPressed
            )
        },
        containerColor = QuabeVioTheme.colors.otLibraryBackground,
        content = { scaffoldPadding ->
            Column(modifier = Modifier.padding(paddingValues = scaffoldPadding)) {
                Text(
                    text = stringResource(id = R.string.videos_for_streaming_only),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(0.dp, 4.dp),
                    color = QuabeVioTheme.colors.otBlackOrWhite8A,
                    fontSize = 12.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    textAlign = TextAlign.Center
                )

                // The collections path uses trackCollections and initialCollapsedState, while the
                // flat path uses tracks.
                if (videoStateModel.hasCollections) {
                    LibraryVideoTrackCollectionsList(
                        videoStateModel.trackCollections,
                        videoStateModel.initialCollapsedState,
                        videoStateModel.onPlayVideo,
                        videoStateModel.onCollapsedStateChange
                    )
                } else {
                    LibraryVideoTracksList(
                        tracks = videoStateModel.tracks,
                        onPlayVideo = videoStateModel.onPlayVideo
                    )
                }
            }
        }
    )
}

/**
 * Emits a header item per collection and, while that collection is expanded, one row per video
 * track. initialCollapsedState needs at least as many entries as trackCollections, or
 * collapsedState[index] throws IndexOutOfBoundsException.
 */
@Composable
private fun LibraryVideoTrackCollectionsList(
    trackCollections: List<CollectionEntry>,
    initialCollapsedState: List<Boolean>,
    onPlayVideo: (VideoTrackRecord) -> Unit,
    onCollapsedStateChanged: (Int, Boolean) -> Unit,
) {
    // One collapsed flag per collection, reset whenever the collections change
    val collapsedState: SnapshotStateList<Boolean> = remember(trackCollections) {
        // Only trackCollections is a remember key, so a new initialCollapsedState alone does not
        // reseed the flags.
        initialCollapsedState.toMutableStateList()
    }
    LazyColumn {
        // Reading collapsedState[index] inside the LazyColumn content lambda ties that content to
        // the flag, so flipping a flag rebuilds the item set with or without the collection's
        // tracks.
        trackCollections.forEachIndexed { index, collection ->
            val collapsed = collapsedState[index]
            // The index prefix keeps headers distinct when titles repeat; index 1 titled "News"
            // gives the key "1News".
            item(key = "${index}${collection.GetString("title") ?: ""}") {
                // Recomputed when the collection or its collapsed flag changes; it counts every
                // entry in collection.tracks, not just video records.
                val tracks = remember(collection, collapsed) { collection.tracks.toList() }
                // A right arrow marks a collapsed collection and a down arrow an expanded one.
                val iconRes = if (collapsed) R.drawable.arrow_right_tintable else R.drawable.arrow_down
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(color = QuabeVioTheme.colors.otToolbarBackground, shape = RoundedCornerShape(3.dp))
                        .padding(horizontal = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The icon is a platform ImageView; update runs again when iconRes changes, so
                    // the arrow follows the collapsed flag.
                    AndroidView(
                        factory = { ctx -> ImageView(ctx) },
                        update = { imageView: ImageView ->
                            imageView.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            imageView.setImageResource(iconRes)
                        },
                        modifier = Modifier
                            .size(LibraryImageEnum.DOWN_ARROW.height.dp, LibraryImageEnum.DOWN_ARROW.width.dp)
                            .clickable {
                                // The new value goes to the caller first so it can record it, then
                                // the local write triggers recomposition that shows or hides the
                                // tracks.
                                onCollapsedStateChanged(index, !collapsed)
                                collapsedState[index] = !collapsed
                            }
                    )
                    Column(
                        Modifier
                            .padding(horizontal = 5.dp)
                            .weight(1f)
                    ) {
                        Row {
                            Text(
                                text = collection.GetString("title") ?: "",
                                modifier = Modifier.wrapContentWidth(),
                                color = QuabeVioTheme.colors.otThemedText,
                                fontSize = 10.sp,
                                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                                fontWeight = FontWeight.Bold
                            )
                            // Only a count of exactly 1 uses the singular string; 0 or 3 tracks
                            // both go through number_of_videos_multiple with the count as its
                            // argument.
                            Text(
                                text = when (tracks.size) {
                                    1 -> stringResource(id = R.string.number_of_videos_single)
                                    else -> stringResource(id = R.string.number_of_videos_multiple, tracks.size)
                                },
                                modifier = Modifier
                                    .padding(start = 2.dp)
                                    .wrapContentWidth(),
                                color = QuabeVioTheme.colors.otThemedSubtext,
                                fontSize = 10.sp,
                                fontFamily = QuabeVioTheme.typography.sourceSansPro
                            )
                        }
                        Text(
                            text = collection.GetString("description") ?: "",
                            modifier = Modifier.wrapContentHeight(),
                            color = QuabeVioTheme.colors.otThemedText,
                            fontSize = 12.sp,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro
                        )
                    }
                }
                // The gap under each header is twice LIBRARY_ITEM_SPACING.
                Spacer(modifier = Modifier.size((LibraryImageEnum.LIBRARY_ITEM_SPACING * 2))
                )
            }
            if (!collapsed) {
                // The !! throws if a collection has no track list, and filterIsInstance drops
                // entries that are not VideoTrackRecord, so fewer rows can appear than the
                // header's count.
                val tracks = collection.tracks!!.filterIsInstance<VideoTrackRecord>()
                // Keys must be unique across the whole LazyColumn, so track titles must differ
                // both from each other and from every header key; tracks without a title all map
                // to "".
                itemsIndexed(
                    tracks,
                    key = { _, track -> track.GetString("title") ?: "" }
                ) { _, track ->
                    LibraryVideoTrackItemList(track) { onPlayVideo(track) }
                }
            }
        }
    }
}

/**
 * Shows every track as a list row, keyed by subtitle, so subtitles must be unique within the list.
 */
@Composable
fun LibraryVideoTracksList(
    tracks: List<VideoTrackRecord>,
    onPlayVideo: (VideoTrackRecord) -> Unit,
) {
    LazyColumn {
        itemsIndexed(
            tracks,
            key = { _, track -> track.GetString("subtitle") ?: "" }
        ) { _, track ->
            LibraryVideoTrackItemList(track) { onPlayVideo(track) }
        }
    }
}

/**
 * Shows tracks in an adaptive grid; FULLSCREEN mode uses the tablet video width and every other
 * mode the phone width.
 */
@Composable
fun LibraryVideoTracksGrid(
    tracks: List<VideoTrackRecord>,
    libraryViewMode: LibraryViewModeEnum,
    onPlayVideo: (VideoTrackRecord) -> Unit,
) {
    val itemWidth = when(libraryViewMode) {
        LibraryViewModeEnum.FULLSCREEN -> LibraryImageEnum.TABLET_GRID_VIDEO.width
        else -> LibraryImageEnum.PHONE_GRID_VIDEO.width
    }
    // Adaptive cells fit as many columns as allow at least itemWidth plus 10dp each; for an
    // itemWidth of 100 on a 360dp grid that is 360 / 110, so 3 columns.
    LazyVerticalGrid(
        GridCells.Adaptive(itemWidth.dp + 10.dp),
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(5.dp, 7.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        itemsIndexed(
            tracks,
            key = { _, track -> track.GetString("subtitle") ?: "" }
        ) { _, track ->
            LibraryVideoTrackItemGrid(track, itemWidth.dp, libraryViewMode) { onPlayVideo(track) }
        }
    }
}

/**
 * Grid form of the collection list; its collapsed flags live only here and no callback reports
 * toggles.
 */
@Composable
private fun LibraryVideoTrackCollectionsGrid(
    trackCollections: List<CollectionEntry>,
    libraryViewMode: LibraryViewModeEnum,
    onPlayVideo: (VideoTrackRecord) -> Unit,
) {
    val itemWidth = when(libraryViewMode) {
        LibraryViewModeEnum.FULLSCREEN -> LibraryImageEnum.TABLET_GRID_VIDEO.width
        else -> LibraryImageEnum.PHONE_GRID_VIDEO.width
    }

    // Every collection starts expanded
    val collapsedState: SnapshotStateList<Boolean> = remember(trackCollections) {
        trackCollections.map { false }.toMutableStateList()
    }
    LazyVerticalGrid(
        GridCells.Adaptive(itemWidth.dp + 10.dp),
        modifier = Modifier.fillMaxWidth()
    ) {
        trackCollections.forEachIndexed { index, collection ->
            val collapsed = collapsedState[index]
            // Spanning maxLineSpan puts each header on a full row of its own, so a collection's
            // tracks always start on a fresh grid row.
            item(key = "${index}${collection.GetString("title") ?: ""}", span = { GridItemSpan(maxLineSpan) }) {
                // Tapping anywhere on the header toggles that collection's local flag.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 2.dp)
                        .clickable { collapsedState[index] = !collapsed }
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            modifier = Modifier
                                .padding(bottom = 2.dp)
                                .fillMaxWidth(),
                            text = (collection.GetString("title") ?: ""),
                            color = QuabeVioTheme.colors.otThemedText,
                            fontSize = 12.sp,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Start
                        )
                        Text(
                            (collection.GetString("description") ?: ""),
                            modifier = Modifier
                                .padding(bottom = 2.dp)
                                .fillMaxWidth(),
                            color = QuabeVioTheme.colors.otBlackOrWhite5F,
                            fontSize = 12.sp,
                            fontFamily = QuabeVioTheme.typography.sourceSansPro,
                            textAlign = TextAlign.End
                        )
                    }
                }
            }
            if (!collapsed) {
                // Same null and type rules as the list form, but keyed by subtitle, so subtitles
                // must be unique across all expanded collections.
                val trackList = collection.tracks!!.filterIsInstance<VideoTrackRecord>()
                items(
                    trackList,
                    key = { track -> track.GetString("subtitle") ?: "" }
                ) { track ->
                    LibraryVideoTrackItemGrid(track, itemWidth.dp, libraryViewMode) { onPlayVideo(track) }
                }
            }
        }
    }
}


/**
 * One grid cell: a thumbnail box sized by view mode over a one-line title, with the cell's width
 * capped at itemWidth and the whole column clickable.
 */
@Composable
fun LibraryVideoTrackItemGrid(
    track: VideoTrackRecord,
    itemWidth: Dp,
    libraryViewMode: LibraryViewModeEnum,
    onPlayVideo: () -> Unit,
) {
    val context = LocalContext.current

    // The pair is destructured in (height, width) order, matching the enum's height and width.
    val (imageHeight, imageWidth) = when(libraryViewMode) {
        LibraryViewModeEnum.FULLSCREEN -> LibraryImageEnum.TABLET_GRID_ITEM.height.dp to LibraryImageEnum.TABLET_GRID_ITEM.width.dp
        else -> LibraryImageEnum.PHONE_GRID_ITEM.height.dp to LibraryImageEnum.PHONE_GRID_ITEM.width.dp
    }

   Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .clickable(onClick = onPlayVideo)
            .widthIn(max = itemWidth)
    ) {
        // The thumbnail bytes are decoded synchronously during composition each time this item
        // recomposes.
        val thumbnailData = track.GetThumbnail().GetSourceData()
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
        val bitmap = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.size)
        val drawable = BitmapDrawable(context.resources, bitmap)

        // The light grey background fills any part of the box the image does not cover.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(imageWidth, imageHeight)
                .background(Color(0xFFD9D9D9)),
        ) {
            LibraryImageBitmap(
                drawable.bitmap,
                LibraryImageEnum.LIST_AUDIO,
                false
            )
        }

        Spacer(modifier = Modifier.size(5.dp))
        // The !! throws if the track has no title; long titles are cut to one ellipsized line.
        Text(
            text = track.GetString("title")!!,
            color = QuabeVioTheme.colors.otThemedText,
            fontSize = 12.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}


/**
 * One list row: a 60dp thumbnail loaded by Coil, then the title and duration, with the whole row
 * clickable.
 */
@Composable
fun LibraryVideoTrackItemList(
    track: VideoTrackRecord,
    onPlayVideo: () -> Unit
) {
    val context = LocalContext.current

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .clickable(onClick = onPlayVideo)
    ) {
        // Coil decodes the thumbnail bytes off the composition and shows the generic cover until
        // the image is ready.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(track.GetThumbnail().GetSourceData())
                .placeholder(R.drawable.generic_missing_audio_cover)
                .build(),
            modifier = Modifier
                .size(60.dp)
                .clip(RoundedCornerShape(4.dp))
                .shadow(10.dp),
            contentDescription = null,
            contentScale = ContentScale.FillBounds
        )

        Spacer(modifier = Modifier.size(7.dp))

        ItemDescription(
            track.GetString("title"),
            OtString.formatDuration(track.GetInt64("length") / 1000)?.value ?: "",
            Icons.Default.Videocam,
            null,
            Modifier.weight(1f)
        )
    }

}
