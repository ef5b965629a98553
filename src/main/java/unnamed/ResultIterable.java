/*
 * Lazy collection of matches over input. Each iterator() call makes a new MatchRangeIterator that
 * reads input, limit and getNextMatch from this object.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;

public final class ResultIterable implements ItemCollection {
	public final String input;
	public final int limit;
	public final Function2 getNextMatch;

	public ResultIterable(String input, int limit, Function2 getNextMatch) {
		this.input = input;
		this.limit = limit;
		this.getNextMatch = getNextMatch;
	}

	@Override
	public final Iterator iterator() {
		return new MatchRangeIterator(this);
	}
}
