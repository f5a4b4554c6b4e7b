/*
 * Routes a view click to one of two static handlers on the consent settings fragment, chosen by
 * the kind fixed at construction: 0 goes to the cancel handler and any other value to the save
 * handler.
 */
package unnamed;

import android.view.View;

import com.melvovio.bible.ui.settings.ConsentSettingsFragment;

public final class ConsentClickListener implements View.OnClickListener {
   // Selects which fragment handler receives the click.
   public final int kind;
   public final ConsentSettingsFragment fragment;

   public ConsentClickListener(ConsentSettingsFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         ConsentSettingsFragment.onCancelClicked(this.fragment, view);
         return;
      default:
         ConsentSettingsFragment.onSaveClicked(this.fragment, view);
      }
   }
}
