/*
 * Routes clicks from the playback footer controls to static handlers on PlaybackFooterFragment,
 * passing the fragment and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.audio.PlaybackFooterFragment;

public final class PlaybackFooterClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View view) {
      // Kind 0 is volume, 1 is driving, 2 is connect, and any other value is speed, so an
      // unexpected kind acts as the speed control.
      switch(this.kind) {
      case 0:
         PlaybackFooterFragment.onVolumeClicked(this.fragment, view);
         return;
      case 1:
         PlaybackFooterFragment.onDrivingClicked(this.fragment, view);
         return;
      case 2:
         PlaybackFooterFragment.onConnectClicked(this.fragment, view);
         return;
      default:
         PlaybackFooterFragment.onSpeedClicked(this.fragment, view);
      }
   }

   public PlaybackFooterClickListener(PlaybackFooterFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   public final int kind;
   public final PlaybackFooterFragment fragment;
}
