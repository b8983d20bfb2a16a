package dot.text;

/**
 * A tab of the text log. The groups are shared instances, each with its own history. The key is
 * what GuiSettings saves; the title is the tab label.
 */
public class TextLogGroup {

	public static final TextLogGroup World = new TextLogGroup("world", "World");
	public static final TextLogGroup Xp = new TextLogGroup("xp", "Xp");

	private static final TextLogGroup[] groups = { World, Xp };

	public final String key;
	public final String title;
	public final TextHistory history;

	private TextLogGroup(String key, String title) {
		this.key = key;
		this.title = title;
		this.history = new TextHistory();
	}

	/**
	 * Returns null for an unknown or null key.
	 */
	public static TextLogGroup getGroup(String key) {
		for (TextLogGroup group : groups) {
			if (group.key.equals(key)) {
				return group;
			}
		}
		return null;
	}

}
