/*
 * Lazily yields the IntRanges of the input text that lie between successive matches from the
 * ResultIterable's getNextMatch function, ending with the range from the last match end to the
 * text's last index. hasNext and next share a three-valued state: -1 means nothing is computed
 * yet, 0 means exhausted and 1 means nextRange holds the pending element. nextIndex is the search
 * position and becomes -1 once the final range is produced.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class MatchRangeIterator implements Iterator {

  public IntRange nextRange;

  public MatchRangeIterator(ResultIterable resultIterable) {
    this.ranges = resultIterable;
    this.state = -1;
    resultIterable.getClass();
    // Both the search position and the start of the first range begin at 0, coerced into
    // 0..length.
    this.nextIndex = this.rangeStart = RangesKt.coerceIn(0, 0, resultIterable.input.length());
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public final void computeNext() {
    int index = this.nextIndex;
    ResultIterable resultIterable = this.ranges;
    // A negative nextIndex means the final range was already produced, so the iterator is
    // exhausted.
    if (index < 0) {
      this.state = 0;
      nextRange = null;
      return;
    }
    String str = resultIterable.input;
    // a positive limit ends the search once that many ranges were produced
    if (resultIterable.limit > 0 && ++this.matchCount >= resultIterable.limit || index > str.length()) {
      this.nextRange =
          new IntRange(this.rangeStart, StringsKt.getLastIndex(this.ranges.input));
      this.nextIndex = -1;
    } else {
      Pair match =
          (Pair)
              resultIterable.getNextMatch.invoke(
                  str, Integer.valueOf(this.nextIndex));
      if (match == null) {
        this.nextRange =
            new IntRange(this.rangeStart, StringsKt.getLastIndex(this.ranges.input));
        this.nextIndex = -1;
      } else {
        int matchStart = ((Number) match.getFirst()).intValue();
        int matchLength = ((Number) match.getSecond()).intValue();
        int start = this.rangeStart;
        this.nextRange = matchStart <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(start, matchStart - 1);
        // Example: for input "a,b" with a one-character match at 1 and rangeStart 0, the range is
        // 0..0, and then rangeStart and nextIndex both become 2. A zero-length match at 3 would
        // give rangeStart 3 and nextIndex 4, so the search still advances instead of finding the
        // same spot again.
        int afterMatch = matchStart + matchLength;
        this.rangeStart = afterMatch;
        this.nextIndex = afterMatch + (matchLength == 0 ? 1 : 0);
      }
    }
    this.state = 1;
  }

  @Override
  public final boolean hasNext() {
    if (this.state == -1) {
      computeNext();
    }
    return this.state == 1;
  }

  @Override
  public final Object next() {
    if (this.state == -1) {
      computeNext();
    }
    if (this.state == 0) {
      throw new NoSuchElementException();
    }
    IntRange intRange = this.nextRange;
    this.nextRange = null;
    // Resetting to -1 makes the next hasNext or next call compute a fresh element.
    this.state = -1;
    return intRange;
  }

  public int matchCount;
  public int state;
  public int nextIndex;
  public int rangeStart;
  public final ResultIterable ranges;
}
