/*
 * Listener that can be disposed; SyncManager disposes its query cursors through it in finally
 * blocks.
 */
package unnamed;

public interface DisposableHandle2 extends Listener
{

	void Dispose();
}
