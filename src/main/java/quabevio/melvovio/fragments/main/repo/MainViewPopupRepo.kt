/*
 * Every open or close request becomes one event on a single shared flow that the main view
 * collects. tryEmit never suspends, so each method can be called from code outside a coroutine.
 */
package quabevio.melvovio.fragments.main.repo

import quabevio.melvovio.fragments.main.data.CloseMainPopupView
import quabevio.melvovio.fragments.main.data.IOpenMainViewPopupEvents
import quabevio.melvovio.fragments.main.data.OpenDialogMainPopupView
import quabevio.melvovio.fragments.main.data.OpenMainViewPopup
import quabevio.melvovio.fragments.main.data.OpenMainViewPopupPointingToTarget

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Event bus for opening and closing popups and dialogs on the main view.
 */
object MainViewPopupRepo {

  // replays the latest event to new collectors
  private val _popupMainViewEventBus = MutableSharedFlow<IOpenMainViewPopupEvents>(replay = 1)
  /**
   * A collector that subscribes late first receives the last event sent, so if a close followed an
   * open it sees only the close.
   */
  val popupMainViewEventBus: SharedFlow<IOpenMainViewPopupEvents> = _popupMainViewEventBus.asSharedFlow()

  fun closeMainViewPopup() {
    // A fresh close event is built on every call, carrying no data.
    _popupMainViewEventBus.tryEmit(value = CloseMainPopupView())
  }

  fun openMainViewDialog(dialogData: OpenDialogMainPopupView) {
    // With no collectors, each tryEmit just replaces the single replayed event.
    _popupMainViewEventBus.tryEmit(value = dialogData)
  }

  fun openMainViewPopup(popupData: OpenMainViewPopup) {
    _popupMainViewEventBus.tryEmit(
      value = popupData
    )
  }

  fun openMainViewPopupPointingToTarget(popupData: OpenMainViewPopupPointingToTarget) {
    _popupMainViewEventBus.tryEmit(
      value = popupData
    )
  }
}
