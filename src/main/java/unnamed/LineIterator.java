/*
 * Lazily splits a string into lines, treating \n, \r and \r\n as one break each. hasNext scans
 * from position for the next break and caches lineEnd and lineBreakLength, and next returns that
 * slice and moves position past the break. state is 0 when unscanned, 1 when a line is ready and 2
 * when done.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LineIterator implements Iterator {
    public int lineBreakLength;
    public int lineEnd;
    public final String string;
    public int position = 0;
    public int state = 0;

    public LineIterator(String string) {
        this.string = string;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        int currentState = this.state;
        if (currentState != 0) {
            return currentState == 1;
        }
        // -1 is set once the text after the last break has been handed out, so iteration ends
        // here. A trailing break therefore yields one final empty line, so a\n gives a and then an
        // empty line; an empty string yields one empty line.
        if (this.lineBreakLength < 0) {
            this.state = 2;
            return false;
        }
        int length = this.string.length();
        for (int index = this.position; index < this.string.length(); index++) {
            char charAt = this.string.charAt(index);
            if (charAt == '\n' || charAt == '\r') {
                boolean isCarriageReturn = charAt == '\r';
                if (isCarriageReturn) {
                    int nextIndex = index + 1;
                    // A \r followed by \n counts as one break of length 2, so a\r\nb gives lineEnd
                    // 1, then position 3, then the line b.
                    if (nextIndex < this.string.length() && this.string.charAt(nextIndex) == '\n') {
                        this.lineBreakLength = 2;
                        this.state = 1;
                        this.lineEnd = index;
                        return true;
                    }
                }
                this.lineBreakLength = 1;
                this.state = 1;
                this.lineEnd = index;
                return true;
            }
        }
        this.lineBreakLength = -1;
        this.state = 1;
        this.lineEnd = length;
        return true;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            this.state = 0;
            int end = this.lineEnd;
            int start = this.position;
            this.position = this.lineBreakLength + end;
            return this.string.subSequence(start, end).toString();
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
