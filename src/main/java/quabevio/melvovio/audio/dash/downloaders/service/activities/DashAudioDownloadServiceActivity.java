/*
 * Declares an activity that adds no behavior to Activity itself.
 */
package quabevio.melvovio.audio.dash.downloaders.service.activities;

import android.app.Activity;

public class DashAudioDownloadServiceActivity extends Activity {
}
