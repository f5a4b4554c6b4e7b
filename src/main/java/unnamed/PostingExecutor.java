/*
 * Executor that hands each runnable to a scheduler chosen by kind. Kind 0 posts to an Android
 * Handler, kind 1 passes it with a SimpleBasePlayer target to that player's static helper, and
 * every other kind passes it with a Choreographer to a Compose text-input helper. The target must
 * have the type that the kind expects.
 */
package unnamed;

import android.os.Handler;
import android.view.Choreographer;

import androidx.compose.ui.text.input.TextInputServiceAndroid_androidKt;

import com.google.android.exoplayer2.SimpleBasePlayer;

import java.util.concurrent.Executor;

public final class PostingExecutor implements Executor {
  public final int kind;
  public final Object target;

  public PostingExecutor(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void execute(Runnable runnable) {
    switch (this.kind) {
      default:
        TextInputServiceAndroid_androidKt.b(
            (Choreographer) this.target,
            runnable);
        return;
      case 0:
        Handler handler = (Handler) this.target;
        // The boolean from post is ignored, so if the handler's looper is quitting the runnable is
        // dropped without any error.
        handler.post(runnable);
        return;
      case 1:
        SimpleBasePlayer.Q((SimpleBasePlayer) this.target, runnable);
    }
  }
}
