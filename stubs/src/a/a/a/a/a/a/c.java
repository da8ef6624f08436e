package a.a.a.a.a.a;

import org.simmetrics.metrics.JaroWinkler;

/** Stand-in for a SimMetrics metric (obfuscated name as the app calls it): Jaro-Winkler similarity, by simmetrics-core. */
public final class c extends a_2 {
	public c() {
		super(new JaroWinkler());
	}
}
