package app.util;

import java.util.Arrays;
import java.util.List;

abstract class ArrayUtils {

	/**
	 * Returns a fixed-size list backed by {@code array}
	 * 
	 * @param array
	 *            the array instance to back the supplied list
	 * @return a fixed-size {@link List} view of the array
	 */
	static List asFixedList(Object[] array) {
		// The list writes through to the array and its size is fixed, so add or remove throws
		// UnsupportedOperationException.
		return Arrays.asList(array);
	}

}
