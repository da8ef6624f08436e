package a.a.a.a.a.a;

import org.simmetrics.metrics.Levenshtein;

/** Stand-in for a SimMetrics metric (obfuscated name as the app calls it): normalised Levenshtein similarity, by simmetrics-core. */
public final class d extends a_2 {
	public d() {
		super(new Levenshtein());
	}
}
