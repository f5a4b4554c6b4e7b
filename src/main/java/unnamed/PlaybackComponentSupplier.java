/*
 * A Guava Supplier that makes a new object on each get(). Type 0 yields the next id from
 * DefaultPlaybackSessionManager's default session id generator, and any other type yields a new
 * DefaultLoadControl.
 */
package unnamed;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.analytics.DefaultPlaybackSessionManager;
import com.google.common.base.Supplier;

public final class PlaybackComponentSupplier implements Supplier {
   @Override
   public final Object get() {
      switch(this.type) {
      case 0:
         return DefaultPlaybackSessionManager.DEFAULT_SESSION_ID_GENERATOR.get();
      default:
         return new DefaultLoadControl();
      }
   }

   public PlaybackComponentSupplier(int type) {
      this.type = type;
   }

   public final int type;
}
