/*
 * One click listener class serves every audio player button: the index given at construction picks
 * which static handler on AudioPlayerFragment receives the fragment and the clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment;

public final class AudioPlayerClickListener implements View.OnClickListener
{
  public AudioPlayerClickListener(AudioPlayerFragment fragment, int index) {
    caseIndex = index;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    int index = this.caseIndex;
    AudioPlayerFragment fragment = this.fragment;
    switch (index) {
    case 0:
      AudioPlayerFragment.onPlayPauseClick(fragment, view);
      return;
    case 1:
      AudioPlayerFragment.onCloseClick(fragment, view);
      return;
    case 2:
      AudioPlayerFragment.onSkipBackClick(fragment, view);
      return;
    case 3:
      AudioPlayerFragment.onSkipForwardClick(fragment, view);
      return;
    case 4:
      AudioPlayerFragment.onPreviousClick(fragment, view);
      return;
    case 5:
      AudioPlayerFragment.onNextClick(fragment, view);
      return;
    case 6:
      AudioPlayerFragment.onSpeedClick(fragment, view);
      return;
    case 7:
      AudioPlayerFragment.onSleepTimerClick(fragment, view);
      return;
    // Index 8 and any value not matched above go to the playlist handler, so an unexpected index
    // still runs an action.
    default:
      AudioPlayerFragment.onPlaylistClick(fragment, view);
      return;
    }
  }

  /**
   * Fixed at construction, so a listener instance always routes to the same handler.
   */
  public final int caseIndex;
  public final AudioPlayerFragment fragment;
}
