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
			HashMap<Integer, Object> app = entry.getValue();
			String appName = app.get(1).toString();

			float score = this.score(recognizedInput, appName);

			// The caller's value maps are modified in place, gaining the score under key 2.
			app.put(2, score);
			matchesWithScore.put(id, app);
		}

		DescendingScoreComparator bvc =  new DescendingScoreComparator(this, matchesWithScore);
        // The comparator reads scores from matchesWithScore, so that map must be filled before
        // putAll.
        TreeMap<Integer, HashMap<Integer, Object>> sorted_map = new TreeMap<>(bvc);
        sorted_map.putAll(matchesWithScore);

        return sorted_map;
	}

	/**
	 * Scores each key against the input and returns the values mapped to
	 * their scores, sorted by descending score.
	 */
	public final TreeMap<String, Float> sortByStringScore(String recognizedInput, HashMap<String, String> appsList){
		HashMap<String, Float> matchesWithScore = new HashMap<>();
		for( Map.Entry<String, String> entry : appsList.entrySet() ){
			String id = entry.getKey();
			String appName = entry.getValue();

			// The key is scored but the value becomes the result key, so duplicate values
			// overwrite earlier scores. Equal scores also keep only one entry.
			float score = this.score(recognizedInput, id);
            matchesWithScore.put(appName, score);
		}

		DescendingFloatComparator fvc =  new DescendingFloatComparator(this, matchesWithScore);
        TreeMap<String, Float> sortedMap = new TreeMap<>(fvc);
        sortedMap.putAll(matchesWithScore);

        return sortedMap;
	}

    /**
     * Scores the input against a name with the alias scorer.
     */
    private float score(String recognizedInput, String appName){
		// All three sort methods score with aliasScorer.
		return this.aliasScorer.a(recognizedInput, appName);

    }

}
