/*
 * Listener callback receiving a pending task together with an integer result.
 */
package unnamed;

public interface ResultCallback extends Listener {
   void onResult(PendingTask task, int result);
}
