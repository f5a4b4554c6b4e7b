package quabevio.melvovio.tasks

/**
 * Receives the result of an AsyncRunnable on the main thread.
 */
interface ResultRunnable<T> {
    /**
     * Result may be null when the type argument is nullable.
     */
    fun run(result: T)
}
