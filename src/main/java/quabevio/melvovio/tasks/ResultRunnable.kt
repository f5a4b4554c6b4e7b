/*
 * Functional interface for a callback that receives a finished result of type T.
 */
package quabevio.melvovio.tasks

fun interface ResultRunnable<T> {
    fun run(result: T)
}
