/*
 * Packs the arguments of one of two deferred calls into shared generic fields so a single Runnable
 * can carry either. The constructor chosen sets variant. Variant 0 calls runNotificationOnUi on
 * the bridge with the tag, both comparable objects and the activity. Variant 1 passes the intent,
 * receiver, action, context and pending result to TracingReceiver.a. Because a field's meaning
 * depends on variant, run casts each field back to the type its constructor stored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.tracing.perfetto.TracingReceiver;

import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.main.MainActivityCoreBridge;

public final class DeferredLaunchTask
  implements Runnable
{
  public final int variant;
  public final Object first;
  public final Object second;
  /**
   * Holds the tag in variant 0 and the broadcast action in variant 1.
   */
  public final String tag;
  public final Object third;
  
  public final Object fourth;
  
  public DeferredLaunchTask(MainActivityCoreBridge bridge, String tag, ComparableObject obj1, QuabeVioMainActivity activity, ComparableObject obj2)
  {
    // Form 0 passes to runNotificationOnUi; the activity is kept in fourth and the second
    // object in third.
    variant = 0;
    first = bridge;
    this.tag = tag;
    second = obj1;
    fourth = activity;
    third = obj2;
  }
  
  public DeferredLaunchTask(Intent intent, TracingReceiver receiver, String action, Context context, BroadcastReceiver.PendingResult result)
  {
    variant = 1;
    first = intent;
    second = receiver;
    tag = action;
    third = context;
    fourth = result;
  }
  
  @Override
  public void run() {
    switch (variant) {
      case 0: {
        QuabeVioMainActivity activity = (QuabeVioMainActivity)fourth;
        ((MainActivityCoreBridge)first).runNotificationOnUi(tag, (ComparableObject)second, activity, (ComparableObject)third);
        break;
      }
      default: {
        TracingReceiver.a((Intent)first, (TracingReceiver)second, tag, (Context)third, (BroadcastReceiver.PendingResult)fourth);
        break;
      }
    }
  }
}
