package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;

public final class ResultIterable implements ItemCollection {
	public final String charSequence;
	public final int length;
	public final Function2 regexp;

	public ResultIterable(String charSequence, int length, Function2 regexp) {
		this.charSequence = charSequence;
		this.length = length;
		this.regexp = regexp;
	}

	@Override
	public final Iterator iterator() {
		return new MatchRangeIterator(this);
	}
}
