package a.a.a.a.a.a;

import org.simmetrics.StringMetric;

/**
 * Stand-in for SimMetrics' AbstractStringMetric (obfuscated name as the app calls it): a(s1, s2) is
 * the similarity of two strings in 0..1, computed by simmetrics-core.
 */
public abstract class a_2 {
	private final StringMetric metric;

	protected a_2(StringMetric metric) {
		this.metric = metric;
	}

	public float a(String first, String second) {
		return metric.compare(first, second);
	}
}
