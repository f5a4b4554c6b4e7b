/*
 * Adapts one result callback to two experiment-variant paths of otAnalyticsManager: when invoked,
 * it forwards the captured manager, event id, timestamp and listener together with the incoming
 * value. A kind of 0 treats the value as an Integer for the get-variant result, and any other kind
 * treats it as an HttpResponse for the set-variant result.
 */
package unnamed;

import core.otFoundation.analytics.otAnalyticsManager;

public final class AnalyticsCallback implements Callback
{
  public final int kind;
  public final otAnalyticsManager manager;
  public final int eventId;

  public final long timestamp;
  public final Callback listener;

  public AnalyticsCallback(otAnalyticsManager manager, int eventId, long timestamp, Callback listener, int kind)
  {
    this.kind = kind;
    this.manager = manager;
    this.eventId = eventId;
    this.timestamp = timestamp;
    this.listener = listener;
  }

  @Override
  public final void invoke(Object o)
  {
    int kind = this.kind;
    otAnalyticsManager manager = this.manager;
    int eventId = this.eventId;
    long timestamp = this.timestamp;
    Callback listener = this.listener;

    switch (kind) {
      case 0: {
        // For kind 0, any value other than an Integer fails this cast.
        Integer integer = (Integer)o;
        otAnalyticsManager.dispatchGetExperimentVariantResult(manager, eventId, timestamp, listener, integer);
        break;
      }
      default: {
        HttpResponse httpResponse = (HttpResponse)o;
        otAnalyticsManager.dispatchSetExperimentVariantResult(manager, eventId, timestamp, listener, httpResponse);
        break;
      }
    }
  }
}
