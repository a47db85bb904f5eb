package quamerex.util;

import java.util.HashMap;
import java.util.Map;

public class Random {

	static java.util.Random random = new java.util.Random();
	
	/**
	 * Returns a pseudo-random number between min and max, inclusive. The
	 * difference between min and max can be at most
	 * <code>Integer.MAX_VALUE - 1</code>.
	 * 
	 * @param min
	 *            Minimum value
	 * @param max
	 *            Maximum value. Swapped with min if smaller.
	 * @return Integer between min and max, inclusive.
	 * @see java.util.Random#nextInt(int)
	 */
	public static int rand(int min, int max) {
		if (min > max) {
			int temp = min;
			min = max;
			max = temp;
		}
		
		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		return random.nextInt((max - min) + 1) + min;
	}
	
	
	/**
	 * Return int array with random unique integers starting from min,
	 * of size k + 1, picking randomly
	 * 
	 * @param min
	 *            Minimum value
	 * @param max
	 *            Maximum value. Swapped with min if smaller.
	 * @param k
	 *            highest index of the returned array
	 * @return Integer [] of size k + 1. Returns null
	 *         if k > (max - min)
	 */

	public static int[] GenerateRandomNumbers(int min, int max, int k) {

		if (min > max) {
			int temp = min;
			min = max;
			max = temp;
		}

		if (k > (max - min)) {
			return null;
		}

		// Starts with the first k + 1 values min..min+k.
		int[] array = new int[k + 1];
		for (int i = 0; i <= k; i++) {
			array[i] = min + i;
		}

		// Partial shuffle over the whole range min..max without building it. The map holds the
		// values swapped into positions beyond k.
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (int i = 0; i <= k; i++) {
			// j is an offset into the full range, from i up to max - min. With min 10, max 19 and
			// k 2, j = 7 at i = 0 puts 17 first and records 17→10, so a later pick of 7 yields 10.
			int j = rand(i, (max - min));
			if (j <= k) {
				int temp = array[i];
				array[i] = array[j];
				array[j] = temp;
			} else {
				int temp = map.containsKey(j + min) ? map.get(j + min) : j
						+ min;
				map.put(j + min, array[i]);
				array[i] = temp;
			}
		}

		return array;
	}
}
