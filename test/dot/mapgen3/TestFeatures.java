package dot.mapgen3;

/** Puts plain features of one size into FeatureBank under the given keys, and puts back what was there. */
public class TestFeatures {

	private final String[] keys;
	private final Feature[] previous;

	public TestFeatures(int width, int height, String... keys) {
		this.keys = keys;
		previous = new Feature[keys.length];
		for (int i = 0; i < keys.length; i++) {
			previous[i] = FeatureBank.instance.getSafe(keys[i]);
			FeatureBank.instance.put(keys[i], new Feature("test", null, keys[i], width, height));
		}
	}

	public void restore() {
		for (int i = 0; i < keys.length; i++) {
			if (previous[i] == null) FeatureBank.instance.remove(keys[i]);
			else FeatureBank.instance.put(keys[i], previous[i]);
		}
	}
}
