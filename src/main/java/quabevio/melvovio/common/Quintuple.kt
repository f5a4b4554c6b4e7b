package quabevio.melvovio.common

/**
 * Represents a quintuple or a group of five elements.
 *
 * @param A The type of the first element.
 * @param B The type of the second element.
 * @param C The type of the third element.
 * @param D The type of the fourth element.
 * @param E The type of the fifth element.
 *
 * @property first The first element.
 * @property second The second element.
 * @property third The third element.
 * @property fourth The fourth element.
 * @property fifth The fifth element.
 */
data class Quintuple<A, B, C, D, E>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E
)
