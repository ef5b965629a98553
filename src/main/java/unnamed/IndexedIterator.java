/*
 * Index-based Iterator over a SimpleArrayMap's keys (mode 0) or values (mode 1), or over an
 * ArraySet's elements (any other mode). The size is taken at construction, and remove() keeps it
 * in step.
 */
package unnamed;

import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator {

	public int size;
	public int position;
	public int mode;
	public boolean hasLastReturned;
	/**
	 * Sets only the size; source and mode are filled in by the other constructors.
	 */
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
					obj = ((SimpleArrayMap)source).keyAt(i);
					break;
				case 1:
					obj = ((SimpleArrayMap)source).valueAt(i);
					break;
				default:
					obj = ((ArraySet)source).valueAt(i);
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
			// Steps back to the element just returned, so the next call reads the entry that
			// shifted into its slot. For example, with size 3, one next() leaves position 1;
			// remove() deletes index 0 and leaves position 0 and size 2.
			int i = --position;
			switch(mode) {
				case 0:
				case 1:
					((SimpleArrayMap)source).removeAt(i);
					break;
				default:
					((ArraySet)source).removeAt(i);
			}

			size--;
			// Clearing the flag makes a second remove() without an intervening next() throw.
			hasLastReturned = false;
		} else {
			throw new IllegalStateException("Call next() before removing an element.");
		}
	}

	public Object source;

	// mode = 2
	public IndexedIterator(ArraySet array) {
		this(array.size());
		mode = 2;
		this.source = array;
	}

	public IndexedIterator(SimpleArrayMap list, int mode) {
		this(list.size());
		this.mode = mode;
		this.source = list;
	}
}
