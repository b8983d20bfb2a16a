/*
 * Holds one monster trait as read from XML: its key, display name, icon and description, all kept
 * as plain strings.
 */
package dot.loading.xml.monsterTraits;

import java.io.Serializable;

public class MonsterTraitXml implements Serializable {
	private static final long serialVersionUID = 874404714802498816L;

	public String key;
	public String name;
	public String icon;
	public String description;
}
