package com.zaltevan.alicoid;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class ScoreSorter {

	private a.a.a.a.a.a.a_2 aliasScorer = null;
	private a.a.a.a.a.a.a_2 packageScorer = null;
	private a.a.a.a.a.a.a_2 contactScorer = null;

    public ScoreSorter() {
		packageScorer = new a.a.a.a.a.a.c();
		aliasScorer = new a.a.a.a.a.a.d();
		contactScorer = new a.a.a.a.a.a.e();
	}

	/**
	 * Scores each match by its name (key 1), stores the score under key 2
	 * and returns the matches sorted by descending score.
	 */
	public final TreeMap<Integer, HashMap<Integer, Object>> sortByScore(String recognizedInput, HashMap<Integer, HashMap<Integer, Object>> matches){
		HashMap<Integer, HashMap<Integer, Object>> matchesWithScore = new HashMap<>();
		for( Map.Entry<Integer, HashMap<Integer, Object>> entry : matches.entrySet() ){
			Integer id = entry.getKey();
			HashMap<Integer, Object> match = entry.getValue();
			String name = match.get(1).toString();

			float score = this.score(recognizedInput, name);

			// The caller's value maps are modified in place, gaining the score under key 2.
			match.put(2, score);
			matchesWithScore.put(id, match);
		}

		DescendingScoreComparator comparator =  new DescendingScoreComparator(this, matchesWithScore);
        // The comparator reads scores from matchesWithScore, so that map must be filled before
        // putAll.
        TreeMap<Integer, HashMap<Integer, Object>> sortedMap = new TreeMap<>(comparator);
        sortedMap.putAll(matchesWithScore);

        return sortedMap;
	}

	/**
	 * Scores each key against the input and returns the values mapped to
	 * their scores, sorted by descending score.
	 */
	public final TreeMap<String, Float> sortByStringScore(String recognizedInput, HashMap<String, String> candidates){
		HashMap<String, Float> matchesWithScore = new HashMap<>();
		for( Map.Entry<String, String> entry : candidates.entrySet() ){
			String label = entry.getKey();
			String value = entry.getValue();

			// The key is scored but the value becomes the result key, so duplicate values
			// overwrite earlier scores. Equal scores also keep only one entry.
			float score = this.score(recognizedInput, label);
            matchesWithScore.put(value, score);
		}

		DescendingFloatComparator comparator =  new DescendingFloatComparator(this, matchesWithScore);
        TreeMap<String, Float> sortedMap = new TreeMap<>(comparator);
        sortedMap.putAll(matchesWithScore);

        return sortedMap;
	}

    /**
     * Scores the input against a name with the alias scorer.
     */
    private float score(String recognizedInput, String name){
		// Both sort methods score with aliasScorer.
		return this.aliasScorer.a(recognizedInput, name);

    }

}
