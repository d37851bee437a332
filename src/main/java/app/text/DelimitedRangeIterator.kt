/*
 * Splits input.text into index ranges that lie between the matches reported by input.finder,
 * always ending with one range after the last match, and computes each range lazily, one item
 * ahead.
 */
package app.text

class DelimitedRangeIterator(private val input: DelimitedInput) : Iterator<IntRange> {
	private var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
	private var nextItem: IntRange? = null
	private var nextSearchIndex: Int = 0
	private var currentStartIndex: Int = nextSearchIndex.coerceIn(0, input.text.length)

	private fun calcNext() {
		if (nextSearchIndex < 0) {
			nextState = 0
			nextItem = null
		} else {
			val delimitedLabel = if (nextSearchIndex <= input.text.length) input.finder.find(input.text, nextSearchIndex) else null
			if (delimitedLabel == null) {
				// With no further match, the range from currentStartIndex to the end is the final
				// item, and it is empty when the text ends with a delimiter; setting -1 marks the
				// search as exhausted.
				nextItem = currentStartIndex..input.text.lastIndex
				nextSearchIndex = -1
			} else {
				val (delimitedStart, delimitedLength) = delimitedLabel
				nextItem = currentStartIndex until delimitedStart
				currentStartIndex = delimitedStart + delimitedLength
				// An empty delimiter match has to move the search forward by one position
				nextSearchIndex = currentStartIndex + if (delimitedLength == 0) 1 else 0
			}
			nextState = 1
		}
	}

	override fun hasNext(): Boolean {
		if (nextState == -1) calcNext()
		return nextState == 1
	}

	override fun next(): IntRange {
		if (nextState == -1) calcNext()
		if (nextState == 0) throw NoSuchElementException()
		val result = nextItem!!
		nextItem = null
		// Resetting the state to -1 makes the next hasNext or next call compute the following
		// range.
		nextState = -1
		return result
	}
}
