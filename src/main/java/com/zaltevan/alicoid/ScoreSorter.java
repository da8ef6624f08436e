package com.zaltevan.alicoid;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.simmetrics.StringMetric;
import org.simmetrics.metrics.JaroWinkler;
import org.simmetrics.metrics.Levenshtein;
import org.simmetrics.metrics.SmithWatermanGotoh;

public final class ScoreSorter {

	private StringMetric aliasScorer = null;
	private StringMetric packageScorer = null;
	private StringMetric contactScorer = null;

    public ScoreSorter() {
		packageScorer = new JaroWinkler();
		aliasScorer = new Levenshtein();
		contactScorer = new SmithWatermanGotoh();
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
		return this.aliasScorer.compare(recognizedInput, name);

    }

}
