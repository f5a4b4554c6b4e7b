/*
 * Forwards disposal to a wrapped object at most once, only when disposing is requested and the
 * wrapper does not own its source.
 */
package unnamed;

import core.otFoundation.text.otEncoding;

public final class DisposableWrapper extends DisposableBase {

	@Override
	public final void Dispose(boolean disposing)
	{
		// The flag is set before forwarding, so a repeated call never disposes the wrapped object
		// twice.
		if (disposing && !ownsSource && !disposed)
		{
			disposed = true;
			if (wrapped != null)
				wrapped.Dispose();
		}
	}

	public final DisposableBase wrapped;
	public boolean disposed;

    

	public final otEncoding encoding;

	public final boolean ownsSource;

	public DisposableWrapper(SeekableFile wrapped, otEncoding sorting, boolean ownSource)
	{
		this.wrapped = (DisposableBase) wrapped;
		this.encoding = sorting;
		this.ownsSource = ownSource;
	}
}
