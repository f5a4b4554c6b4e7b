/*
 * Routes clicks from the web text engine's views to static handlers on WebTextEngineFragment,
 * passing the fragment and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;

public final class WebTextClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View view) {
      // Kind 0 uses the primary handler, kind 1 the secondary, and any other value the tertiary.
      switch(this.kind) {
      case 0:
         WebTextEngineFragment.handlePrimaryClick(this.fragment, view);
         return;
      case 1:
         WebTextEngineFragment.handleSecondaryClick(this.fragment, view);
         return;
      default:
         WebTextEngineFragment.handleTertiaryClick(this.fragment, view);
      }
   }

   public WebTextClickListener(WebTextEngineFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   public final int kind;
   public final WebTextEngineFragment fragment;
}
