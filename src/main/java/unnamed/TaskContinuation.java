/*
 * Continuation that hands the finished task and its stored TaskCompletionSource to one of two
 * static Utils methods, kind 0 selecting one and any other kind the other, and returns that
 * method's result.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.Utils;

public final class TaskContinuation implements Continuation
{

  @Override
  public final Object then(Task task)
  {
    switch (this.kind)
    {
      case 0:
      return Utils.b(this.source, task);
      default:
      return Utils.a(this.source, task);
    }
  }

  public final int kind;
  public final TaskCompletionSource source;

  public TaskContinuation(int kind, TaskCompletionSource source)
  {
    this.kind = kind;
    this.source = source;
  }
}
