package a.a.a.a.a.a;

import org.simmetrics.metrics.SmithWatermanGotoh;

/** Stand-in for a SimMetrics metric (obfuscated name as the app calls it): Smith-Waterman-Gotoh similarity, by simmetrics-core. */
public final class e extends a_2 {
	public e() {
		super(new SmithWatermanGotoh());
	}
}
