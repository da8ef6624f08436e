/*
 * Orders entry ids by the score stored under key 2 of each id's inner map, read back as a float
 * from its string form, so higher scores sort first.
 */
package com.zaltevan.alicoid;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

final class DescendingScoreComparator implements Comparator<Object>{
	final ScoreSorter owner;
	Map<Integer, HashMap<Integer, Object>> entries;
    public DescendingScoreComparator(ScoreSorter owner, Map entries){
		this.owner = owner;
        this.entries = entries;
    }

	@Override
	public final int compare(Object a, Object b){
		Float scoreA = Float.parseFloat(entries.get(a).get(2).toString());
		Float scoreB = Float.parseFloat(entries.get(b).get(2).toString());
		return Float.compare(scoreA, scoreB)*-1;
    }
}
