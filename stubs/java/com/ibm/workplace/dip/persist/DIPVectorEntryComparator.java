/*
 * Stand-in for the personal ranking's (DIP) entry order: Map entries by the value's weight (a
 * Double, or a DIPTerm's weight), highest first, equal weights by key.
 */
package com.ibm.workplace.dip.persist;

import com.ibm.workplace.dip.data.DIPTerm;

import java.util.Comparator;
import java.util.Map;

public class DIPVectorEntryComparator implements Comparator<Object> {

	public int compare(Object a, Object b) {
		Map.Entry<?, ?> x = (Map.Entry<?, ?>) a;
		Map.Entry<?, ?> y = (Map.Entry<?, ?>) b;
		int byWeight = Double.compare(weight(y.getValue()), weight(x.getValue()));
		return byWeight != 0 ? byWeight : String.valueOf(x.getKey()).compareTo(String.valueOf(y.getKey()));
	}

	private static double weight(Object value) {
		if (value instanceof DIPTerm)
			return ((DIPTerm) value).getWeight();
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}
}
