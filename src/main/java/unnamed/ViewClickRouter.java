/*
 * Click listener that holds one target object and an index, and on each click casts the target to
 * the type that index expects and calls one handler on it, passing the clicked view where the
 * handler takes one. Indexes 0 through 27 each have their own branch; 28 and every other value
 * share the last one. Nothing checks that the target matches the index, so a mismatched pair fails
 * with ClassCastException at click time rather than at construction.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.fragments.ImageFragment;
import quabevio.melvovio.fragments.LoginOTContainerFragment;
import quabevio.melvovio.fragments.StorageErrorDialogFragment;
import quabevio.melvovio.fragments.audio.SleepTimerFragment;
import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.fragments.nrp.ReadingPlanInfoFragment;
import quabevio.melvovio.fragments.nrp.ReadingPlanSearchFragment;
import quabevio.melvovio.fragments.nrp.adapters.RemindersAdapter;
import quabevio.melvovio.fragments.nrp.adapters.StatusAdapter;
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;
import quabevio.melvovio.fragments.updatedfirstrun.ManageDataSettingFragment;
import quabevio.melvovio.fragments.urltest.OTURLTestFragment;
import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.store.adapters.StoreProductListAdapter;
import quabevio.melvovio.store.adapters.StoreRecommendedAdapter;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.fragments.EquivalentProductsFragment;
import quabevio.melvovio.store.fragments.PreviewFragment;
import quabevio.melvovio.store.fragments.StoreListFragment;
import quabevio.melvovio.store.fragments.VolumeListFragment;
import quabevio.melvovio.store.product.BuyButtonFragment;
import quabevio.melvovio.store.product.CoverImageFragment;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.material.snackbar.Snackbar;
import com.melvovio.bible.ui.activities.CopyFailed;
import com.melvovio.bible.ui.settings.Settings;
import com.melvovio.bible.views.Toolbar;

public final class ViewClickRouter implements View.OnClickListener {
    public final int actionIndex;
    public final Object target;

    /**
     * Argument order is target first, index second, the reverse of the field declarations; the
     * pairing fixed here decides which branch every later click takes.
     */
    public ViewClickRouter(Object o, int id) {
        this.actionIndex = id;
        this.target = o;
    }

    @Override
    public final void onClick(View view) {
        // Every branch returns, so cases never fall through into each other.
        switch (actionIndex) {
            case 0:
                ((BuyButtonFragment) target).buyButtonClicked();
                return;
            case 1:
                ((CopyFailed) target).returnToMainActivity(view);
                return;
            case 2:
                ((CoverImageFragment) target).onPreviewButtonClick(view);
                return;
            case 3:
                ((DialogActivity) target).onCloseClicked(view);
                return;
            case 4:
                ((EquivalentProductsFragment) target).onBackPressed();
                return;
            case 5:
                ((ImageFragment.ImageController) target)._parent.onBackPressed();
                return;
            case 6:
                ((LoginOTContainerFragment) target).onBackPressed();
                return;
            case 7:
                // getActivity() returns null while the fragment is detached; the click is then
                // ignored instead of failing.
                if (((ManageDataSettingFragment) target).getActivity() != null)
                    ((ManageDataSettingFragment) target).getActivity().onBackPressed();
                return;
            case 8:
                // Here the target is a navigation action; the controller is looked up from the
                // clicked view, so the view must sit inside a navigation host or findNavController
                // throws IllegalStateException.
                Navigation.findNavController(view).navigate((NavDirections) target);
                return;
            case 9:
                // Several branches, this one included, call a static handler and pass the target
                // as its first argument instead of calling a method on the target.
                OTAudioActivity.finishOnClick((OTAudioActivity) target, view);
                return;
            case 10:
                OTAudioTabletActivity.onFooterClick((OTAudioTabletActivity) target, view);
                return;
            case 11:
                OTURLTestFragment.onExecuteButtonClick((OTURLTestFragment) target, view);
                return;
            case 12:
                ((PreviewFragment) target).onBackPressed();
                return;
            case 13:
                ((ReadingPlanDaySelector) target).onChangeTimeClicked(view);
                return;
            case 14:
                // The handler lives on the Kotlin companion object and receives the dialog itself
                // as the target.
                ReadingPlanInfoFragment.Companion.onCancelRemovalClicked((AlertDialog) target, view);
                return;
            case 15:
                ReadingPlanSearchFragment.onSearchClicked((ReadingPlanSearchFragment) target, view);
                return;
            case 16:
                ((Snackbar) target).dismiss();
                return;
            case 17:
                ((RemindersAdapter) target).bindAddReminderClick(view);
                return;
            case 18:
                ((Settings) target).onBackPressed();
                return;
            case 19:
                SleepTimerFragment.onCloseClicked((SleepTimerFragment) target, view);
                return;
            case 20:
                ((StatusAdapter) target).viewRelatedPlans(view);
                return;
            case 21:
                ((StorageErrorDialogFragment) target).handleContactSupportClick(view);
                return;
            case 22:
                StoreListAdapter.onRestorePurchasesClick((StoreListAdapter.ViewHolder) target, view);
                return;
            case 23:
                ((StoreListFragment) target).onBackPressed();
                return;
            case 24:
                StoreProductListAdapter.onDownloadClicked((Product) target, view);
                return;
            case 25:
                StoreRecommendedAdapter.onRecommendedClick((Element) target, view);
                return;
            case 26:
                ((StyledPlayerControlView) target).findViewById(com.google.android.exoplayer2.ui.R.id.exo_fullscreen).performClick();
                return;
            case 27:
                ((Toolbar) target).showOverflowMenu(view);
                return;
            case 28:
            default:
                ((VolumeListFragment) target).onBackArrowClick((VolumeListFragment) target, view);
                return;
        }
    }
}
