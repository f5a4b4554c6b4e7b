/*
 * Runnable that runs one of two static DashMediaSource actions on the stored source: kind 0 runs
 * one action and every other kind runs the other, so one class can be posted for either.
 */
package unnamed;

import com.google.android.exoplayer2.source.dash.DashMediaSource;

public final class DashSourceRunnable
    implements Runnable {

  public final int kind;
  public final DashMediaSource source;

  @Override
  public final void run() {
    switch (kind) {
      default:
        DashMediaSource.a(this.source);
        break;

      case 0:
        DashMediaSource.b(this.source);
    }
  }

  public DashSourceRunnable(DashMediaSource dashMediaSource, int i) {
    this.kind = i;
    this.source = dashMediaSource;
  }
}
