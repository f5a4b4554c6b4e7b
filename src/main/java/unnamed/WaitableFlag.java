package unnamed;

/**
 * A boolean flag whose state can be waited on and signalled from other threads.
 */
public final class WaitableFlag extends ComparableObject {
	public final Object lock;
	public volatile boolean signaled;
	
	/**
	 * Create an instance of this class.
	 * @param signaled The starting signal state.
	 */
	public WaitableFlag(boolean signaled) {
		this.lock = new Object();
		this.signaled = false;
		// The field is set to false first and then to the given value, so the constructor argument
		// decides the starting state.
		this.signaled = signaled;
	}
	
	/**
	 * Hit the flag and alert anyone waiting.
	 */
	public final void signal() {
		synchronized(this.lock) {
			this.signaled = true;
			this.lock.notifyAll();
		}
	}
	
	/**
	 * Wait for the flag to be signaled.
	 * @param timeout The amount of time until we should time out.  Zero means do not wait.
	 * @return TRUE if it was signaled before the timeout, FALSE if timeout elapsed or error happened.
	 */
	public final boolean awaitSignal(int timeout) {
		try {
			synchronized(this.lock) {
				// With a timeout of zero the call only reads the flag and returns it without
				// waiting.
				if (!this.signaled) {
					if (timeout == 0)
						return false;
					this.lock.wait(timeout);
				}
				// The flag is read again after waking, so a wait that timed out without a signal
				// returns false.
				return this.signaled;
			}
		}
		catch (InterruptedException e) {
			return false;
		}
	}
}
