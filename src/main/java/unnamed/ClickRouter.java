/*
 * Lets one listener class stand in for twenty-two different click handlers. The index passed at
 * construction picks the static method that receives the clicked view, and that choice stays fixed
 * for the listener's lifetime. No state is shared between instances, so many routers with
 * different indices can be attached to views independently.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.adapters.BookmarksAndClipsAdapter;
import quabevio.melvovio.epub.quickaction.VerseQuickAction;
import quabevio.melvovio.epub.textselection.TextSelectionQuickAction;
import quabevio.melvovio.fragments.LoginFragment;
import quabevio.melvovio.fragments.OTListFragment;
import quabevio.melvovio.fragments.audio.AudioDetailsFragment;
import quabevio.melvovio.fragments.audio.AudioDownloadFragment;
import quabevio.melvovio.fragments.audio.BookmarksAndClipsFragment;
import quabevio.melvovio.fragments.audio.PlaybackFooterFragment;
import quabevio.melvovio.fragments.drawer.DrawerFragment2;
import quabevio.melvovio.fragments.nrp.ReadingPlanInfoFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlanRemindersFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlanSearchFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlanSetGoalFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlansEnableFragment;
import quabevio.melvovio.fragments.nrp.adapters.MyPlansAdapter;
import quabevio.melvovio.fragments.nrp.util.ReadingPlanCompleteDialog;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.store.adapters.StoreListAdapter;

// Forwards a click to the static handler selected by index.
public final class ClickRouter implements View.OnClickListener {

	/**
	 * Set once in the constructor and never reassigned, so a given listener always routes to the
	 * same handler.
	 */
	public final int index;

    public ClickRouter(int index) {
		this.index = index;
	}

	@Override
	public final void onClick(View view) {
		// Matches the exact value; each case returns right after its call, so one handler can
		// never fall through into the next.
		switch (index) {
			case 0:
				AudioDetailsFragment.onCoverClicked(view);
				return;
			case 1:
				AudioDownloadFragment.ignoreClick(view);
				return;
			case 2:
				QuabeVioMainActivity.ignoreViewClick(view);
				return;
			case 3:
				BookmarksAndClipsAdapter.ignoreClick(view);
				return;
			case 4:
				BookmarksAndClipsFragment.ignoreClick(view);
				return;
			case 5:
				DrawerFragment2.consumeViewClick(view);
				return;
			case 6:
				LoginFragment.onNoOpClick(view);
				return;
			// Indices 6 and 7 both reach the same handler, so either value gives identical
			// behaviour.
			case 7:
				LoginFragment.onNoOpClick(view);
				return;
			case 8:
				MyPlansAdapter.onNoOpClick(view);
				return;
			case 9:
				OTListFragment.onResumeClick(view);
				return;
			case 10:
				PlaybackFooterFragment.onPopupCardClicked(view);
				return;
			case 11:
				ReadingPlanCompleteDialog.onEmptyClick(view);
				return;
			case 12:
				ReadingPlanInfoFragment.ignoreClick(view);
				return;
			case 13:
				ReadingPlanRemindersFragment.ignoreClick(view);
				return;
			case 14:
				ReadingPlanSearchFragment.handleViewClick(view);
				return;
			case 15:
				ReadingPlanSetGoalFragment.onNoOpClicked(view);
				return;
			case 16:
				ReadingPlansEnableFragment.onEmptyClick(view);
				return;
			case 17:
				StoreListAdapter.onOtherIgnoredClick(view);
				return;
			case 18:
				StoreListAdapter.ignoreClick(view);
				return;
			case 19:
				TextSelectionQuickAction.onEmptyAction(view);
				return;
			case 20:
				VerseQuickAction.onNoOpClick(view);
				return;
			// Any index outside 0 to 20, negatives included, is routed here instead of being
			// rejected.
			default:
				WebTextEngineFragment.handleViewClick(view);
				return;
		}
	}
}
