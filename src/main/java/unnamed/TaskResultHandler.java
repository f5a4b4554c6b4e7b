package unnamed;

import quabevio.melvovio.fragments.updatedfirstrun.RegisterProductsTask;

import core.otFoundation.tasks.otTask;

/**
 * Routes a callback result to one of three handlers by kind. The argument type must match the
 * kind's cast: kind 0 takes an ObjectSet, every other kind takes a CancelToken.
 */
public final class TaskResultHandler implements Callback {
	public final int kind;
	public final VoidAction target;

	public TaskResultHandler(final VoidAction target, final int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void invoke(final Object o) {
		switch (this.kind) {
			default: {
				otTask.invokeSecond(this.target, (CancelToken)o);
				return;
			}
			case 0: {
				RegisterProductsTask.runNonBookSetCallback(this.target, (ObjectSet)o);
				return;
			}
			case 1: {
				otTask.invokeFirst(this.target, (CancelToken)o);
				return;
			}
		}
	}
}
