/*
 * Converts the receiver between duration units through TimeUnit.convert, truncating and saturating
 * on overflow.
 */
package util.time

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

public fun Long.convert(sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(this, sourceUnit.toTimeUnit())
