/*
 * Shows the sync log screens with Compose. onCreate sets themed content in which a box hosts
 * SyncNavigation, and hands it a navigation controller plus a callback that closes this activity.
 */
package quabevio.melvovio.fragments.sync

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import quabevio.melvovio.fragments.sync.navigation.SyncNavigation
import quabevio.melvovio.themes.QuabeVioTheme
import com.melvovio.bible.BaseActivity

class SyncLogActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            QuabeVioTheme {
                Box(
                    modifier = Modifier
                        .background(color = QuabeVioTheme.colors.otLibraryBackground)
                        .safeDrawingPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // remember keeps the same controller across recompositions.
                    val controller = rememberNavController()

                    SyncNavigation(
                        syncNavController = controller,
                        finish = { finish() }
                    )
                }
            }
        }
    }
}
