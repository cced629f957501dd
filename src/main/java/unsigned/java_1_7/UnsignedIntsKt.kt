/*
 * Unsigned 32-bit int helpers that reinterpret signed Int bits, widening to Long for division and
 * parsing.
 */
package unsigned.java_1_7

import java.math.BigInteger

/**
 * Adding Int.MIN_VALUE flips the sign bit so that signed order matches unsigned order; e.g. -1
 * (4294967295) against 1 returns 1.
 */
fun compareUnsigned(x: Int, y: Int): Int =
	compare(x + Int.MIN_VALUE, y + Int.MIN_VALUE)

/**
 * A zero divisor throws ArithmeticException from the Long division.
 */
fun divideUnsigned(dividend: Int, divisor: Int): Int =
	(dividend.toUnsignedLong() / divisor.toUnsignedLong()).toInt()

fun parseUnsignedInt(string: String, radix: Int): Int {
	if (string.length <= 0)
		throw NumberFormatException("For input string: $string")
	if (string[0] == '-')
		throw NumberFormatException(String.format("Illegal leading minus sign on unsigned string %s.", string))

	// Five digits in any radix, or nine in decimal, always fit a signed Int.
	if (string.length <= 5 || radix == 10 && string.length <= 9) {
		return string.toInt(radix)
	} else {
		val longValue = string.toLong(radix)
		// any bit in the upper 32 bits means the value does not fit an unsigned int
		if (longValue.and(BigInteger("ffffffff00000000", 16).toLong()) == 0L)
			// Keeps the low 32 bits, so "4294967295" returns -1.
			return longValue.toInt()
		else
			throw NumberFormatException(String.format("String value %s exceeds range of unsigned int.", string))
	}
}

fun remainderUnsigned(dividend: Int, divisor: Int): Int =
	(dividend.toUnsignedLong() % divisor.toUnsignedLong()).toInt()

fun compare(a: Int, b: Int): Int =
		if (a < b) -1 else if (a == b) 0 else 1

/**
 * The mask keeps only the low 32 bits, so -1 becomes 4294967295.
 */
fun Int.toUnsignedLong(): Long = this.toLong() and 0xffffffffL
