package quabevio.melvovio.common.verseChooser

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import quabevio.melvovio.fragments.OTFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class VerseChooserFragment: OTFragment() {

    companion object {
        val WINDOW_ID_KEY = "WindowID"
        val PRODUCT_ID_KEY = "ProductId"
    }

    var _productId = 0L
    var _windowId = 0
    var _navController: NavHostController? = null

    override fun reset() {
        TODO("Not yet implemented")
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments must be present or this throws; missing keys fall back to -1.
        _windowId = requireArguments().getInt(WINDOW_ID_KEY, -1)
        _productId = requireArguments().getLong(PRODUCT_ID_KEY, -1)

        // IDs are read before the base onCreate so they are set for any work it triggers.
        super.onCreate(savedInstanceState)
    }

    /**
     * Pops the inner navigation first; only when there is no controller, the first chooser page is
     * shown (nothing is under it) or nothing is left to pop does the
     * fragment container pop.
     */
    override fun onBackPressed() {
        // Bound to the view lifecycle, so this does nothing once the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val controller: NavController? = _navController
            if (controller == null || controller.previousBackStackEntry?.destination?.route != "tocpage" || !controller.popBackStack()) container.pop()
        }
    }

    private var _closeSize: IntArray = intArrayOf(0, 0)
    private var _closePosition: IntArray = intArrayOf(0, 0)

    fun onVerseNodeChosen() {

    }
}
