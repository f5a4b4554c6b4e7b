/*
 * Content-receive behavior for views that passes each payload straight to a ViewCompat helper and
 * returns that helper's result unchanged.
 */
package unnamed;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

public final class ContentReceiver
    implements OnReceiveContentViewBehavior {

  @Override
  public final ContentInfoCompat onReceiveContent(ContentInfoCompat payload) {
    return ViewCompat.a(payload);
  }
}
