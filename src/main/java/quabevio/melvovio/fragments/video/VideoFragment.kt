/*
 * Shows a video screen and a back-arrow toolbar for one video, with the URL, library product id
 * and containing window passed in as fragment arguments. onCreate reads the arguments, marks the
 * matching library document as opened and registers on the UX event bus. onCreateView builds the
 * Compose content from those values and inflates the toolbar. While registered, toolbar changes
 * update shared Compose state, and the video area's bottom padding follows it. Every back path
 * goes through backPressedCallback to close.
 */
package quabevio.melvovio.fragments.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.ToolbarStateChange
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.annotations.models.dataModels.ContainingWindowEnum
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo
import quabevio.melvovio.fragments.video.views.VideoScreen
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otBook.library.otLibrary

import org.greenrobot.eventbus.Subscribe

class VideoFragment : OTFragment() {
    /**
     * Set in onCreate before onCreateView composes VideoScreen with it. It is an empty string when
     * the argument is absent.
     */
    private var mVideoUrl = ""
    private var mContainingWindowEnum = ContainingWindowEnum.SPLIT_WINDOW

    /**
     * The toolbar counts as open if it is either visible or locked. This is Compose state, so
     * changing it in onEvent recomposes the padded Box.
     */
    private val mToolbarOpened: MutableState<Boolean> = mutableStateOf(
        MainToolbarRepo.GetDeprecatedToolbarVisibility(QuabeVioApplication.getInstance())
            || MainToolbarRepo.GetDeprecatedToolbarLocked(QuabeVioApplication.getInstance())
    )

    /**
     * Created enabled. The toolbar arrow, VideoScreen's back action and onBackPressed all end up
     * in handleOnBackPressed, so closing happens in one place.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            close()
        }
    }

    private fun close()
    {
        // Passes this fragment to the container's pop.
        container.pop(this)
    }

    /**
     * Fills the toolbar's ComposeView with one row that holds only a 24dp back arrow. Clicking it
     * calls onBackPressed.
     */
    private fun setupToolbar(toolbarCompose: ComposeView) {
        toolbarCompose.setContent {
            QuabeVioTheme {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        tint = QuabeVioTheme.colors.otBlackOrWhite8A,
                        modifier = Modifier
                            .clickable(onClick = ::onBackPressed)
                            .size(24.dp)
                    )
                }
            }
        }
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onBackPressed() {
        backPressedCallback.handleOnBackPressed()
    }

    override fun reset() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 marks "no product id", whether the arguments are missing or the key is. In that case,
        // or when getDocument returns null, no document is marked opened.
        val videoProductId = arguments?.getLong("videoProductId", -1L) ?: -1L
        if (videoProductId != -1L) {
            val document = otLibrary.getInstance().getDocument(videoProductId)
            if (document != null) {
                otLibrary.getInstance().markOpened(document)
            }
        }

        // Registered here and unregistered in onDestroy, so onEvent runs only between those two
        // calls.
        UXEventBus.getDefault().register(this)

        mVideoUrl = arguments?.getString("videoUrl", "") ?: ""
        // A missing id falls back to the SPLIT_WINDOW id before it is converted to the enum.
        mContainingWindowEnum = ContainingWindowEnum.getContainingWindowEnumFromID(
            arguments?.getInt("containingWindowEnum", ContainingWindowEnum.SPLIT_WINDOW.id)
                ?: ContainingWindowEnum.SPLIT_WINDOW.id
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_video, container, false)

        val cv: ComposeView = view.findViewById(R.id.compose_world)

        cv.setContent {
            QuabeVioTheme {
                // With the toolbar open the content stops 56dp above the bottom; with it closed
                // the padding is 0dp.
                Box(
                    // leave room at the bottom while the toolbar is open
                    modifier = Modifier
                        .fillMaxSize()
                        .background(QuabeVioTheme.colors.otLibraryBackground)
                        .padding(bottom = if (mToolbarOpened.value) 56.dp else 0.dp)
                ) {
                    // onBackPressed is passed positionally as the second argument, so the screen's
                    // own back action also closes this fragment.
                    VideoScreen(
                        url = mVideoUrl,
                        ::onBackPressed,
                        containingWindowEnum = mContainingWindowEnum
                    )
                }
            }
        }


        // A toolbar id of 0 means none was set, so the split library toolbar layout is used. The
        // choice is written back to mToolbarID.
        var toolbarID = mToolbarID
        if (toolbarID == 0) toolbarID = R.layout.nux_toolbar_library_split
        mToolbarID = toolbarID
        // Inflated without a parent. Its compose_world view is looked up inside this toolbar
        // layout, not inside fragment_video.
        mToolbarView = inflater.inflate(mToolbarID, null)

        val toolbarCompose: ComposeView = mToolbarView.findViewById(R.id.compose_world)
        setupToolbar(toolbarCompose)

        val wrapper = otFragmentViewWrapper(context, this)
        wrapper.addView(view)
        return wrapper
    }


    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Recomputes the same visible-or-locked test as the initial value. For example, visible false
     * and locked true gives true, so the Box gets 56dp of bottom padding.
     */
    @Subscribe
    fun onEvent(toolbarStateChange: ToolbarStateChange) {
        mToolbarOpened.value = MainToolbarRepo.GetDeprecatedToolbarVisibility(QuabeVioApplication.getInstance())
            || MainToolbarRepo.GetDeprecatedToolbarLocked(QuabeVioApplication.getInstance())
    }
}
