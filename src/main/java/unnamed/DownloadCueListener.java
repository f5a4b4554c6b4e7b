/*
 * Forwards each CueGroup delivered through ExoPlayer's TextOutput to the static DownloadHelper.a,
 * keeping no state of its own.
 */
package unnamed;

import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.text.TextOutput;

public final class DownloadCueListener implements TextOutput {
    @Override
    public final void onCues(CueGroup cueGroup) {
        DownloadHelper.a(cueGroup);
    }
}
