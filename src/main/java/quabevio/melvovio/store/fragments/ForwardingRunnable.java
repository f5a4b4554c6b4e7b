package quabevio.melvovio.store.fragments;

import quabevio.melvovio.store.viewModels.PromotionData;

import java.util.List;

/**
 * Runnable posted to the UI thread that forwards one argument to a target chosen by kind: 0 posts
 * promotion data to the promotion fragment, and any other value delivers a loaded list to
 * LoadRecommendedOnLayoutListener.
 */
public final class ForwardingRunnable implements Runnable {
   public final int kind;
   public final Object target;
   public final Object argument;

   public ForwardingRunnable(Object target, Object argument, int kind) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      // The casts rely on each caller pairing kind with the matching target and argument types; a
      // mismatch fails with ClassCastException.
      switch(kind) {
         case 0:
            ((PromotionFragment)target).updateViews((PromotionData)argument);
            ((PromotionFragment)target).hideError();
            ((PromotionFragment)target).spinnerOff();
            break;
         default:
            ((LoadRecommendedOnLayoutListener)target).onListLoaded((List)argument);
      }

   }
}
