package app.util;

abstract class RangeChecks {

	
	/**
	 * Checks that {@code toIndex <= size}
	 * 
	 * @throws IndexOutOfBoundsException if an invalid index was specified
	 */
	public static final void checkToIndex(int toIndex, int size) {
		// toIndex equal to size is allowed, since an end index is exclusive. Negative values are
		// not checked here.
		if (toIndex > size)
			throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size
					+ ").");
	}
}
