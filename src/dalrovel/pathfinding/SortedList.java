package dalrovel.pathfinding;

import java.util.ArrayList;

/**
 * A list kept in ascending order. An element is inserted after those that compare equal to it,
 * so equal elements leave in the order they were added.
 */
public class SortedList<T extends Comparable<T>> {
	/** The elements, in ascending order */
	private ArrayList<T> list = new ArrayList<T>();

	/**
	 * Get the smallest element
	 * 
	 * @return The first element of the list
	 */
	public T first() {
		return list.get(0);
	}

	public void clear() {
		list.clear();
	}

	public void add(T o) {
		int low = 0;
		int high = list.size();
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (list.get(mid).compareTo(o) <= 0) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		list.add(low, o);
	}

	public void remove(T o) {
		list.remove(o);
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}
}
