package unnamed;

import java.util.Iterator;

public final class ResultIterable implements ItemCollection {
	public final String charSequence;
	public final int length;
	public final ResultSource regexp;

	public ResultIterable(String charSequence, int length, ResultSource regexp) {
		this.charSequence = charSequence;
		this.length = length;
		this.regexp = regexp;
	}

	@Override
	public final Iterator iterator() {
		return new MatchRangeIterator(this);
	}
}
