package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the ranges of text between successive matches. state is -1 when not yet computed, 0 when
 * exhausted and 1 when nextRange is ready.
 */
public final class MatchRangeIterator implements Iterator {

  public Rf nextRange;

  public MatchRangeIterator(V8 resultIterable) {
    this.input = resultIterable;
    this.state = -1;
    resultIterable.getClass();
    this.nextIndex = this.rangeStart = Zf.i(0, 0, resultIterable.a.length());
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  /**
   * Once nextIndex is -1 the final tail range has been produced, so the next call ends iteration.
   */
  public final void computeNext() {
    int index = this.nextIndex;
    V8 resultIterable = this.input;
    if (index < 0) {
      this.state = 0;
      nextRange = null;
      return;
    }
    String str = resultIterable.a;
    // a positive limit ends the search once that many ranges were produced
    if (resultIterable.b > 0 && ++this.matchCount >= resultIterable.b || index > str.length()) {
      this.nextRange =
          new Rf(this.rangeStart, ms.K(this.input.a), 1);
      this.nextIndex = -1;
    } else {
      mm match =
          (mm)
              resultIterable.c.invoke(
                  str, Integer.valueOf(this.nextIndex));
      if (match == null) {
        this.nextRange =
            new Rf(this.rangeStart, ms.K(this.input.a), 1);
        this.nextIndex = -1;
      } else {
        int matchStart = ((Number) match.a).intValue();
        int matchLength = ((Number) match.b).intValue();
        int start = this.rangeStart;
        this.nextRange = matchStart <= Integer.MIN_VALUE ? Rf.d : new Rf(start, matchStart - 1, 1);
        int afterMatch = matchStart + matchLength;
        this.rangeStart = afterMatch;
        // An empty match would find the same spot again, so the search moves one character past it
        // to keep going forward.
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
    // next() works without a prior hasNext(), since both compute lazily.
    if (this.state == -1) {
      computeNext();
    }
    if (this.state == 0) {
      throw new NoSuchElementException();
    }
    Rf intRange = this.nextRange;
    this.nextRange = null;
    // Reset so the following call looks for the next match.
    this.state = -1;
    return intRange;
  }

  public int matchCount;
  public int state;
  public int nextIndex;
  public int rangeStart;
  public final V8 input;
}
