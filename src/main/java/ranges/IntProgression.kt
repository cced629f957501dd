package ranges

/**
 * The progression [IntRange] extends in this package: the stdlib's own constructor is internal.
 * Only what IntRange reads is here.
 */
public open class IntProgression(start: Int, endInclusive: Int, step: Int) {
    public val first: Int = start
    public val last: Int = endInclusive

    public open fun isEmpty(): Boolean = first > last
}
