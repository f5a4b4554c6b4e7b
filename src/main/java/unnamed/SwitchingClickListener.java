/*
 * Dispatches a click to one of 26 handlers across adapters, fragments, dialogs and views, picked
 * by the mode fixed at construction. Each instance captures two untyped objects, target and
 * payload, and the branch for the mode decides what each is cast to and which one receives the
 * call. This lets a single listener class stand in for many small click lambdas; the creator must
 * pass objects matching the mode, since nothing is checked until the click happens.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.core.util.Pair;

import quabevio.melvovio.audio.adapters.BookmarksAndClipsAdapter;
import quabevio.melvovio.dialogs.DRMDialogFragment;
import quabevio.melvovio.epub.quickaction.VerseQuickAction;
import quabevio.melvovio.epub.textselection.TextSelectionQuickAction;
import quabevio.melvovio.fragments.LoginFragment;
import quabevio.melvovio.util.PasswordResetTask;
import quabevio.melvovio.fragments.audio.EbookPlaybackInfoFragment;
import quabevio.melvovio.fragments.audio.SleepTimerFragment;
import quabevio.melvovio.fragments.nrp.ContinueListeningDialog;
import quabevio.melvovio.fragments.nrp.ReadingPlanInfoFragment;
import quabevio.melvovio.fragments.nrp.ReadingTemplatesCallback;
import quabevio.melvovio.fragments.nrp.adapters.AssignmentsAdapter;
import quabevio.melvovio.fragments.nrp.adapters.MyPlansAdapter;
import quabevio.melvovio.fragments.nrp.adapters.MyTemplatesAdapter;
import quabevio.melvovio.fragments.nrp.adapters.PreferredChildAdapter;
import quabevio.melvovio.fragments.nrp.adapters.ReadingTemplatesAdapter;
import quabevio.melvovio.fragments.nrp.data.CurrentPlan;
import quabevio.melvovio.fragments.nrp.data.CurrentTemplate;
import quabevio.melvovio.fragments.nrp.data.Element;
import quabevio.melvovio.fragments.nrp.data.ElementRoot;
import quabevio.melvovio.fragments.nrp.data.PreferredBible;
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;
import quabevio.melvovio.fragments.subscriptions.info.SubscriptionInfoAdapter;
import quabevio.melvovio.fragments.subscriptions.info.SubscriptionInfoViewHolder;
import quabevio.melvovio.fragments.subscriptions.info.SubscriptionWrapper;
import quabevio.melvovio.store.adapters.CategoriesAdapter;
import quabevio.melvovio.store.adapters.FeaturesAdapter;
import quabevio.melvovio.store.adapters.StoreHomePagerAdapter;
import quabevio.melvovio.store.data.CarouselItem;
import quabevio.melvovio.store.data.Category;
import quabevio.melvovio.store.data.Feature;
import quabevio.melvovio.store.data.FeaturedProducts;
import quabevio.melvovio.store.data.MediumAdsThreeItems;
import quabevio.melvovio.store.data.ProductList;
import quabevio.melvovio.store.fragments.IUrlHandler;
import quabevio.melvovio.store.views.MediumAdsThreeItemsView;
import quabevio.melvovio.store.views.ProductListView;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.bible.views.Toolbar;

public final class SwitchingClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; values 0 to 24 have their own case and every other value,
     * negatives included, reaches the VerseQuickAction branch.
     */
    public final int mode;
    /**
     * Usually the object that handles the click, but in some modes (5, 16) it is the argument and
     * payload is the receiver.
     */
    public final Object target;
    public final Object payload;

    public SwitchingClickListener(Object target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // Casts run only when the click arrives, so a target or payload of the wrong type for the
        // mode surfaces here as a ClassCastException rather than at construction.
        switch (mode) {
            case 0:
                ((AssignmentsAdapter) target).bindItemClick((DailyReadingAssignment) payload, view);
                return;
            case 1:
                ((BookmarksAndClipsAdapter) target).playBookmark((ObjectArray) payload, view);
                return;
            case 2:
                ((CategoriesAdapter) target).dispatchCategoryClick((Category) payload, view);
                return;
            case 3:
                // Target must be a ContinueListeningDialog.Callback and payload the AlertDialog.
                ContinueListeningDialog.Companion companion = ContinueListeningDialog.Companion;
                // The handler is reached through the Kotlin companion object rather than an
                // instance, so target is passed in as an ordinary argument.
                companion.onDoneClick(
                        (ContinueListeningDialog.Callback) target,
                        (AlertDialog) payload,
                        view
                );
                return;
            case 4:
                // Static handler: target is the DRMDialogFragment and payload the
                // SubscriptionRecord of the clicked volume.
                DRMDialogFragment.onSubscriptionVolumeClick(
                        (DRMDialogFragment) target,
                        (SubscriptionRecord) payload,
                        view
                );
                return;
            case 5:
                ((EbookPlaybackInfoFragment) payload).onCancelDownloadClick(
                        (Context) target,
                        view
                );
                return;
            case 6:
                ((IUrlHandler) target).handleTargetUrl(
                        ((FeaturedProducts) payload).getSeeAllTarget(),
                        "featured_products",
                        "see-all"
                );
                return;
            case 7:
                // Target is the Feature and payload its ViewHolder; the static toggle receives
                // both together with the view.
                FeaturesAdapter.toggleFeatureExpanded(
                        (Feature) target,
                        (FeaturesAdapter.ViewHolder) payload,
                        view
                );
                return;
            case 8:
                ((LoginFragment) target).requestPasswordReset(
                        (PasswordResetTask.PasswordResetListener) payload
                );
                return;
            case 9:
                // Target is whatever IUrlHandler opens links and payload is the clicked medium ad.
                MediumAdsThreeItemsView.onAdItemClick(
                        (IUrlHandler) target,
                        (MediumAdsThreeItems.MediumAd) payload,
                        view
                );
                return;
            case 10:
                // Target is the CurrentPlan and payload the portrait view holder showing its goal
                // prompt.
                MyPlansAdapter.onGoalPromptDismissed(
                        (CurrentPlan) target,
                        (MyPlansAdapter.PortraitViewHolder) payload,
                        view
                );
                return;
            case 11:
                ((MyTemplatesAdapter) target).onTemplateClick(
                        (CurrentTemplate) payload,
                        view
                );
                return;
            case 12:
                ((PreferredChildAdapter) target).onItemClick(
                        (PreferredBible) payload,
                        view
                );
                return;
            case 13:
                // Same IUrlHandler-as-target pattern as mode 9, but with a ProductList payload.
                ProductListView.onSeeAllClick(
                        (IUrlHandler) target,
                        (ProductList) payload,
                        view
                );
                return;
            case 14:
                ((ReadingPlanDaySelector) target).onRemoveReminderClicked(
                        (ReadingPlanReminder) payload,
                        view
                );
                return;
            case 15:
                // Target is the AndroidX AlertDialog, not the framework one used in mode 3, and
                // payload is the fragment.
                ReadingPlanInfoFragment.Companion.onConfirmRemovalClicked(
                        (androidx.appcompat.app.AlertDialog) target,
                        (ReadingPlanInfoFragment) payload,
                        view
                );
                return;
            case 16:
                ((ReadingTemplatesAdapter) payload).bindElementClick(
                        (Element) target,
                        view
                );
                return;
            case 17:
                ((ReadingTemplatesCallback) target).viewAllClicked(
                        (ElementRoot) payload,
                        ((ElementRoot) payload).getTitle()
                );
                return;
            case 18:
                // Payload is an AndroidX Pair carrying the selected sleep-time option for the
                // fragment's static handler.
                SleepTimerFragment.onSleepTimeSelected(
                        (SleepTimerFragment) target,
                        (Pair) payload,
                        view
                );
                return;
            case 19:
                ((View.OnClickListener) payload).onClick(view);
                ((Snackbar) target).dismiss();
                return;
            case 20:
                // Static handler: target is the pager adapter and payload the CarouselItem that
                // was clicked.
                StoreHomePagerAdapter.onCarouselItemClicked(
                        (StoreHomePagerAdapter) target,
                        (CarouselItem) payload,
                        view
                );
                return;
            case 21:
                // Target is a view holder here, whereas mode 22 passes the adapter itself; both
                // use a SubscriptionWrapper as payload.
                SubscriptionInfoAdapter.onManageClicked(
                        (SubscriptionInfoViewHolder) target,
                        (SubscriptionWrapper) payload,
                        view
                );
                return;
            case 22:
                // Same SubscriptionWrapper payload as mode 21, but the receiver cast is the
                // adapter rather than a holder.
                SubscriptionInfoAdapter.onUpgradeArrowClicked(
                        (SubscriptionInfoAdapter) target,
                        (SubscriptionWrapper) payload,
                        view
                );
                return;
            case 23:
                ((TextSelectionQuickAction) target).lookupDownload(
                        (View) payload,
                        view
                );
                return;
            case 24:
                ((Toolbar) target).dispatchPopupItemClick(
                        (MenuItem) payload,
                        view
                );
                return;
            default:
                // Catch-all: any unlisted mode, including negatives, is treated as the verse
                // listen action with a CompositeHandler payload.
                VerseQuickAction.onListenClick(
                        (VerseQuickAction) target,
                        (CompositeHandler) payload,
                        view
                );
        }
    }
}
