package app.text

/** The ranges of [text] between the matches that [finder] reports, as (match start, match length). */
class DelimitedInput(
    val text: CharSequence,
    val finder: Finder,
) : Sequence<IntRange> {
    fun interface Finder {
        fun find(text: CharSequence, startIndex: Int): Pair<Int, Int>?
    }

    override fun iterator(): Iterator<IntRange> = DelimitedRangeIterator(this)
}
