/*
 * Async task that runs one of two application start-up steps, chosen by the selector given at
 * construction.
 */
package unnamed;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.tasks.AsyncRunnable;

public final class ApplicationTask implements AsyncRunnable
{
	public final QuabeVioApplication application;
	public final int selector;

	public ApplicationTask(QuabeVioApplication application, int selector)
	{
		this.selector = selector;
		this.application = application;
	}

	@Override
	public final Object run()
	{
		switch(this.selector)
		{
			case 0:
				return QuabeVioApplication.runFurthestReadInit(this.application);
			// Any selector other than 0 runs the annotations init, so only 0 selects the
			// furthest-read init.
			default:
				return QuabeVioApplication.runAnnotationsInit(this.application);
		}
	}
}
