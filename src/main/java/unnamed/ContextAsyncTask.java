/*
 * Serves as both an async job and its completion callback for one Context. run migrates
 * reading-plan alarm ids for that context, and invoke posts the Boolean outcome to the main thread
 * with the same context.
 */
package unnamed;

import android.content.Context;

import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;
import quabevio.melvovio.tasks.AsyncRunnable;
import quabevio.melvovio.util.OTCommandUtils;

public final class ContextAsyncTask
  implements Callback, AsyncRunnable
{
  public final Context context;
  
  public ContextAsyncTask(Context context)
  {
    this.context = context;
  }
  
  @Override
  public void invoke(Object object)
  {
    Boolean bool = (Boolean)object;

    OTCommandUtils.postResultOnMainThread(this.context, bool);
  }
  
  @Override
  public Object run()
  {
    Context context = this.context;
    
    return ReadingPlanDaySelector.migrateAlarmIdsTask(context);
  }
}
