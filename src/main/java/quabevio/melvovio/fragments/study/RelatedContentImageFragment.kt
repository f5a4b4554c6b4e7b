/*
 * Shows a related-content image item full screen, with a Compose toolbar that can open the item's
 * source document or an HTML view of the image. On creation it reads the current item from a view
 * model scoped to the main activity and decodes the item's source data into a bitmap. On destroy
 * it calls popItem on that view model. openDocument routes the target document to a popup, a new
 * activity or the current container, depending on popup and split state, and hands the document to
 * WebTextEngineFragment through static fields before launching it.
 */
package quabevio.melvovio.fragments.study

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.activity.viewModels
import androidx.compose.material.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidView

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.ImageFragment
import quabevio.melvovio.fragments.study.viewModels.RelatedContentViewModel
import quabevio.melvovio.fragments.study.views.RGImageToolbar
import quabevio.melvovio.fragments.study.views.RGTouchImageViewer
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.ActivityManager

import core.otBook.library.otLibrary
import core.otRelatedContent.items.IMediaItem

import unnamed.LibraryProduct
import unnamed.ImageMediaItem
import unnamed.ReadingLocation
import unnamed.MediaInputStream

class RelatedContentImageFragment : OTFragment() {

    /**
     * Null when the view model's current item is not an IMediaItem, and then no bitmap is decoded
     * in onCreate.
     */
    var _query: IMediaItem? = null
    /**
     * Assigned only in onCreate, and only when _query is non-null; read by the image viewer built
     * in onCreateView.
     */
    private lateinit var _inputBmp: Bitmap

    // The view model is shared through the main activity
    private val _rgViewModel by ActivityManager.Instance().GetAsQuabeVioMainActivity().viewModels<RelatedContentViewModel>()

    override fun reset() {
        // Do nothing, this fragment doesn't need this
    }

    fun openDocument(location: ReadingLocation, withTitle: String, document: LibraryProduct, popupTarget: View?, xRefSourceProductId: Long) {
        // WindowID and SourceID both get this value: 11 when this fragment is in a popup or a
        // popup anchor is given, otherwise 7.
        val loc = if (inPopup() || popupTarget != null)
            11
        else
            7
        val bun = Bundle()
        bun.putInt("WindowID", loc)
        bun.putInt("SourceID", loc)
        bun.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
        bun.putBoolean("rc", true)
        bun.putString("Title", withTitle)
        // A negative id, such as the -1 passed by the two-argument overload, leaves the
        // cross-reference key out of the bundle.
        if (xRefSourceProductId > -1) {
            bun.putLong("cross_reference_source", xRefSourceProductId)
        }
        // The document and location go through static fields rather than the bundle, so they must
        // be set before any of the launches below.
        WebTextEngineFragment.mHyperLinkDocument = document
        WebTextEngineFragment.mDefaultBibleLocation = location

        // The popup toolbar is used whenever a popup is involved; the split toolbar is used only
        // in split mode outside a popup; otherwise no ToolbarID is put in the bundle.
        if (!inPopup() && popupTarget == null) {
            if (inSplit()) {
                bun.putInt("ToolbarID", R.layout.nux_toolbar_related_content_split_textengine)
            }
        } else {
            bun.putInt("ToolbarID", R.layout.nux_toolbar_related_content_popup_textengine)
        }
        // With an anchor view outside a popup, a new popup opens on that anchor. Outside both
        // split and popup, a new activity starts. In every other case the fragment is pushed onto
        // this fragment's container, for example when already in a popup even if an anchor is
        // given.
        if(popupTarget != null && !inPopup()) {
            OTFragmentPopup.launch(
                    ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                    WebTextEngineFragment::class.java,
                    bun,
                    popupTarget
            )
        } else if (!inSplit() && !inPopup()) {
            OTFragmentActivity.launch(activity, WebTextEngineFragment::class.java, bun)
        } else {
            getContainer().push(WebTextEngineFragment::class.java, bun, this)
        }
    }

    /**
     * Looks up the document by the location's product id; the !! throws if the library returns
     * none.
     */
    fun openDocument(location: ReadingLocation, withTitle: String) {
        val document = otLibrary.Instance().getDocument(location.productId)!!
        openDocument(location, withTitle, document,null, -1)
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * With ?., nothing is popped when getContainer() returns null.
     */
    override fun onBackPressed() {
        getContainer()?.pop(this)
    }

    /**
     * The bitmap is decoded before super.onCreate, so it is ready before any view is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        _query = _rgViewModel.getCurrentItem() as? IMediaItem

        _query?.let {
            _inputBmp = BitmapFactory.decodeStream(MediaInputStream(it.GetSource().getData()))
        }

        super.onCreate(savedInstanceState)
    }

    @SuppressLint("ResourceType")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = RelativeLayout(requireContext())

        val toolbarView = ComposeView(requireContext()).apply {
            setContent {
                // A plain view with the id overflow, hosted inside the Compose toolbar; the
                // separate overflowView below carries the same id.
                AndroidView(
                        factory = { ctx ->
                            View(ctx).apply {
                                id = R.id.overflow
                            }
                        },
                        update = {
                        }
                )
                QuabeVioTheme {
                    Surface(color = QuabeVioTheme.colors.otStyledBackground) {
                        RGImageToolbar(
                            // A blank title falls back to the title of the item's document
                            title = _query?.GetTitle()?.let { if (it.isBlank()) otLibrary.Instance().getDocument(_query?.GetLocation()?.productId ?: 0L)?.GetTitle() else it } ?: "",
                            onBackClick = this@RelatedContentImageFragment::onBackPressed,
                            onWebButtonClick = {
                                (_query as? ImageMediaItem)?.apply {
                                    openDocument(GetLocation(), GetTitle())
                                }
                            },
                            onHtmlButtonClick = {
                                (_query as? ImageMediaItem)?.apply {
                                    // The Href is resolved from the image path through the
                                    // product's content package; the !! throws if no product
                                    // matches the id.
                                    val productID = this.GetLocation().productId
                                    val bun = Bundle()
                                    val product = otLibrary.Instance().getProduct(productID)
                                    bun.putLong("ProductID", productID)
                                    bun.putString("Title", this.GetTitle())
                                    bun.putString("Href", product!!.getContentPackage().resolveHref(this.getImagePath()))

                                    val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity();

                                    OTFragmentActivity.launch(activity, ImageFragment::class.java, bun);
                                }
                            }
                        )
                    }
                }
            }
            layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            )
        }

        val overflowView = View(requireContext()).apply {
            id = R.id.overflow
            layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        }

        rootView.addView(toolbarView)
        rootView.addView(overflowView)

        // The RelativeLayout becomes the toolbar through mToolbarView, while the returned
        // ComposeView is the content that shows the bitmap.
        mToolbarView = rootView
        return ComposeView(requireContext()).apply {
            setContent {
                QuabeVioTheme {
                    Surface(color = QuabeVioTheme.colors.otPopupBackground) {
                        RGTouchImageViewer(bmp = _inputBmp)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and pairs this fragment's exit with a popItem on the shared
        // view model.
        _rgViewModel.popItem()
    }
}
