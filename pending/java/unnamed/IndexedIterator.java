package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator {

	public int size;
	public int position;
	public int mode;
	public boolean hasLastReturned;
	public IndexedIterator(int i) {
		this.size = i;
	}

	@Override
	public boolean hasNext() {
		return position < size;
	}

	@Override
	public Object next() {
		if (hasNext()) {
			int i = position;
			Object obj;
			switch(mode) {
				case 0:
					obj = ((IndexedList)source).f(i);
					break;
				case 1:
					obj = ((IndexedList)source).i(i);
					break;
				default:
					obj = ((ObjectArray)source).b[i];
					break;
			}

			position++;
			hasLastReturned = true;
			return obj;
		} else {
			throw new NoSuchElementException();
		}
	}

	@Override
	public void remove() {
		if (hasLastReturned) {
			int i = --position;
			switch(mode) {
				case 0:
				case 1:
					((IndexedList)source).g(i);
					break;
				default:
					((ObjectArray)source).g(i);
			}

			size--;
			hasLastReturned = false;
		} else {
			throw new IllegalStateException("Call next() before removing an element.");
		}
	}

	public Object source;

	// mode = 2
	public IndexedIterator(ObjectArray array) {
		this(array.c);
		mode = 2;
		this.source = array;
	}

	public IndexedIterator(IndexedList list, int mode) {
		this(list.c);
		this.mode = mode;
		this.source = list;
	}
}
