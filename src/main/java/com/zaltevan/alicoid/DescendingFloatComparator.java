/*
 * Orders keys by the float score each maps to in the given map, highest first, so a TreeMap built
 * with it iterates the best scores first.
 */
package com.zaltevan.alicoid;

import java.util.Comparator;
import java.util.Map;

final class DescendingFloatComparator implements Comparator<Object> {
    final ScoreSorter owner;
    Map<String, Float> scores;
    public DescendingFloatComparator(ScoreSorter owner, Map scores){
		this.owner = owner;
        this.scores = scores;
    }

	@Override
	public final int compare(Object a, Object b){
        Float scoreA = scores.get(a);
        Float scoreB = scores.get(b);
        return Float.compare(scoreA, scoreB)*-1;
    }
}
