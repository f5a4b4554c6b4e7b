/*
 * Shows the database optimization screen and acts on how it ends. onCreate points the companion
 * reference at this instance, gets the view model with a factory whose callback forwards actions
 * through that reference, sets the Compose content and then starts migrations. COMPLETE and SKIP
 * post a DatabaseOptimizationFinished event on the keyboard event bus and finish the activity, and
 * EMAIL_SUPPORT opens a mail chooser. onDestroy clears the reference only if it still points to
 * this instance.
 */
package quabevio.melvovio.databaseOptimization

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.databaseOptimization.events.DatabaseOptimizationFinished
import quabevio.melvovio.databaseOptimization.models.DatabaseOptimizationFinishedActionsEnum
import quabevio.melvovio.databaseOptimization.repo.DatabaseOptimizationRepo
import quabevio.melvovio.databaseOptimization.viewModels.DatabaseOptimizationViewModel
import quabevio.melvovio.databaseOptimization.viewModels.DatabaseOptimizationViewModelFactory
import quabevio.melvovio.databaseOptimization.views.DatabaseOptimizationView
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.SupportEmailUtil
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DatabaseOptimizationActivity: ComponentActivity() {
    
    companion object {
        // Activity instance that currently receives view model actions.
        private var currentActivity: DatabaseOptimizationActivity? = null
    }
    
    /**
     * Any action value without a branch of its own falls to the empty else branch and does
     * nothing.
     */
    private fun onDatabaseOptimizationActions(action: DatabaseOptimizationFinishedActionsEnum) {
        when (action) {
            DatabaseOptimizationFinishedActionsEnum.COMPLETE -> {
                KeyBoardEventBus.getDefault().post(DatabaseOptimizationFinished(DatabaseOptimizationFinishedActionsEnum.COMPLETE))
                finish()
            }
            DatabaseOptimizationFinishedActionsEnum.SKIP -> {
                // Core data setup and recording the skip both run before the event is posted and
                // the activity finishes.
                QuabeVioApplication.getInstance().initializeCoreDataOnFirstLaunchIfNeeded()
                DatabaseOptimizationRepo.skipOptimization(this)
                KeyBoardEventBus.getDefault().post(DatabaseOptimizationFinished(DatabaseOptimizationFinishedActionsEnum.SKIP))
                finish()
            }
            DatabaseOptimizationFinishedActionsEnum.EMAIL_SUPPORT -> {
                // promptEmail suspends, so it needs a coroutine, and lifecycleScope cancels that
                // coroutine if the activity is destroyed.
                lifecycleScope.launch(Dispatchers.Main){ 
                    promptEmail()
                }
            }
            else -> {}
        }
    }
    
    
    private suspend fun promptEmail() {
        val emailSubject: String = "\n"
        val emailAddresses: String = "\n"
        val emailMessage: String = "\n"
        // The array order is subject, addresses, message.
        val extraInfo: Array<String> = arrayOf(emailSubject, emailAddresses, emailMessage)
        val intent = Intent.createChooser(
            SupportEmailUtil.startBuildMessageTask(this, extraInfo, true),
            "Request Help…"
        )

        // Starting the chooser only when resolveActivity finds a handler avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        
        // The factory is used only when no view model exists yet, so the callback forwards to
        // whichever activity instance is current.
        currentActivity = this
        val databaseOptimizationViewModel = ViewModelProvider(
            this, 
            DatabaseOptimizationViewModelFactory { action -> currentActivity?.onDatabaseOptimizationActions(action) },
        ).get(DatabaseOptimizationViewModel::class.java)
        
        setContent { 
            QuabeVioTheme {
                DatabaseOptimizationView(databaseOptimizationViewModel)
            }
        }
        
        // A recreated activity gets back the same view model, so performMigrations is called again
        // on it.
        databaseOptimizationViewModel.performMigrations()
    }
    
    override fun onDestroy() {
        // The identity check keeps a newer instance that has already stored itself from being
        // cleared by an older one being destroyed.
        if (currentActivity === this) {
            currentActivity = null
        }
        super.onDestroy()
    }
    
    
}
