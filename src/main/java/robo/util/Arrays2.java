/*
 * Small helpers on arrays that java.util.Arrays lacks.
 */
package robo.util;

import java.util.Arrays;

public class Arrays2 {

	public static boolean contains(Object[] as, Object a) {
		return Arrays.asList(as).contains(a);
	}

	/**
	 * A new array with a in front of the elements of as.
	 */
	public static String[] prepend(String[] as, String a) {
		String[] result = new String[as.length + 1];
		result[0] = a;
		System.arraycopy(as, 0, result, 1, as.length);
		return result;
	}
}
