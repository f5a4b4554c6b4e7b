/*
 * Base for disposable objects: the explicit Dispose passes true and the finalizer passes false, so
 * subclasses can tell the two apart.
 */
package unnamed;

public abstract class DisposableBase extends ComparableObject implements DisposableHandle2
{
	private boolean _disposed;
	@Override
	public final void Dispose()
	{
		this.Dispose(true);
	}
	public abstract void Dispose(boolean disposing);
	@Override
	public void finalize()
	{
		this.Dispose(false);
	}
}
