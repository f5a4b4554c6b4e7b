/*
 * A Runnable that holds a ProfileInstaller diagnostics callback with a code and a payload, so the
 * callback can be delivered later on whatever thread runs it.
 */
package unnamed;

import androidx.profileinstaller.ProfileInstaller;

public final class ProfileInstallerTask implements Runnable {
	public final int kind;
	/**
	 * The callback must not be null, because run calls it without a check.
	 */
	public final ProfileInstaller.DiagnosticsCallback callback;
	public final int code;
	public final Object payload;

	public ProfileInstallerTask(final ProfileInstaller.DiagnosticsCallback callback, final int code, final Object payload, final int kind) {
		this.kind = kind;
		this.callback = callback;
		this.code = code;
		this.payload = payload;
	}

	@Override
	public final void run() {
		// Kind 0 reports a result through onResultReceived, and any other kind reports a
		// diagnostic through onDiagnosticReceived. Both pass the same code and payload.
		switch (this.kind) {
			default: {
				final ProfileInstaller.DiagnosticsCallback object = this.callback;
				final int n = this.code;
				final Object o = this.payload;
				object.onDiagnosticReceived(n, o);
				return;
			}
			case 0: {
				final ProfileInstaller.DiagnosticsCallback object2 = this.callback;
				final int n2 = this.code;
				final Object o2 = this.payload;
				object2.onResultReceived(n2, o2);
			}
		}
	}
}
