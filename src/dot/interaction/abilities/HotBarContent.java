package dot.interaction.abilities;

import java.io.Serializable;

/**
 * Serialized into save data; type says whether key names an item or an ability.
 */
public class HotBarContent implements Serializable { // For save data

	/**
	 * Changing this makes existing saves unreadable.
	 */
	private static final long serialVersionUID = 2924375434848574168L;

	public HotBarContentType type;

	// item name or ability name
	public String key;

	public HotBarContent(HotBarContentType type, String key) {
		this.type = type;
		this.key = key;
	}
}
