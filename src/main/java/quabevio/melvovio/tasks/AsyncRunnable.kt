/*
 * Functional interface for work that returns a value of type S.
 */
package quabevio.melvovio.tasks

fun interface AsyncRunnable<S> {
    fun run(): S
}
