/*
 * Lets one object serve as both a one-argument callback and a no-argument action for a
 * ConsentUpdateActivity. Given settings, it casts them to ConsentSettings and passes them with the
 * activity to postToUiThread. Called bare, it launches the activity's finish coroutine.
 */
package unnamed;

import quabevio.melvovio.fragments.updatedfirstrun.ConsentUpdateActivity;

public final class ConsentUpdateCallback implements Callback, VoidAction {
   @Override
   public void invoke(Object settings) {
      ConsentUpdateActivity.postToUiThread(this.activity, (ConsentSettings)settings);
   }

   @Override
   public void invoke() {
      ConsentUpdateActivity.launchFinishCoroutine(this.activity);
   }

   public ConsentUpdateCallback(ConsentUpdateActivity activity) {
      this.activity = activity;
   }

   public final ConsentUpdateActivity activity;
}
