/*
 * Holds the listener only through a WeakReference, so it can still be garbage collected.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakFileHolder extends BaseRecord
{
  public WeakFileHolder(Object listener) {
    reference = new WeakReference<>(listener);
  }

  public final WeakReference reference;
}
