package math

/** Least common multiple of all elements; 1 for an empty array. */
fun LongArray.lcm(): Long = fold(1L) { acc, value -> acc / gcd(acc, value) * value }

private tailrec fun gcd(a: Long, b: Long): Long = if (b == 0L) a else gcd(b, a % b)
