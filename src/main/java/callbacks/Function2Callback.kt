/*
 * Gives a shorter name to any function taking two arguments and returning a result.
 */
package callbacks

typealias Function2Callback<A, B, R> = (A, B) -> R
