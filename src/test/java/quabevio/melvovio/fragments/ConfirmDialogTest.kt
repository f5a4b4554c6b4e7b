package quabevio.melvovio.fragments

import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import quabevio.melvovio.R

@RunWith(AndroidJUnit4::class)
class ConfirmDialogTest {

    /** Recreated (a rotation), the dialog has lost its listeners: it closes instead of showing buttons that do nothing. */
    @Test
    fun recreatedDialogWithoutItsListenersCloses() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        ConfirmDialog.newInstance(R.string.delete, R.string.really_delete_question) {}
            .show(controller.get().supportFragmentManager, "confirm")
        controller.get().supportFragmentManager.executePendingTransactions()
        controller.recreate()
        controller.get().supportFragmentManager.executePendingTransactions()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("confirm"))
    }
}
