/*
 * Keeps a process-wide stack of container configs: register pushes to the front, currentContainer
 * reads the latest one (null when empty), and unregister removes that config from any position.
 */
package quabevio.melvovio.fragments.containers

import java.util.Deque
import java.util.LinkedList

object FragmentContainerTracker {
    private val containerStack: Deque<IContainerConfig> = LinkedList()

    fun currentContainer(): IContainerConfig? = containerStack.peekFirst()

    fun register(container: IContainerConfig) = containerStack.addFirst(container)

    fun unregister(container: IContainerConfig) {
        containerStack.remove(container)
    }
}
