package dot.engine.component;

import dot.data.names.NpcUtil;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.quests.data.NpcType;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NpcComponent implements Serializable {
	private static final long serialVersionUID = 8387337287170649407L;

	public String name;
	public String dialogKey;
	public String shopKey;
	public HashMap<String, String> flags = new HashMap<>();
	/** a demarcation for what group the NPC belongs to such as army or
	 * other, so NPCs can be added or subtracted by a group */
	public NpcType source = NpcType.None;
	/** The job title such as Sergeant, Guard, or Officer */
	public String titleOverride;

	public ArrayList<String> extendedDialogs;

	public SpriteBodypartPhysique physique;

	public LocalizableText nameText;

	/**
	 * A null name falls back to a generated male first name, and a null nameText falls back to
	 * wrapping the final name, so both are always non-null after this constructor.
	 */
	public NpcComponent(NpcType source, String name, LocalizableText nameText) {
		this.source = source;
		if (name != null) {
			this.name = name;
		}
		else {
			this.name = NpcUtil.generateMaleFirstName();
		}

		if (nameText != null) {
			this.nameText = nameText;
		}
		else {
			this.nameText = LocalizableText.T(this.name);
		}
	}

	public NpcComponent() {
		this.name = NpcUtil.generateMaleFirstName();
		this.nameText = LocalizableText.T(this.name);
	}

	public String getName() {
		return name;
	}

	/**
	 * Without a source the bare name is returned. A titleOverride takes precedence over the
	 * source's job title and is used as a format string with the name as its argument.
	 */
	public String getFullName() {
		String name = getName();
		if (this.source != null) {
			if (this.titleOverride != null) {
				name = StringUtils.format(this.titleOverride, name);
			}
			else {
				name = NpcType.getNameWithJob(this.source, name);
			}
		}
		return name;
	}

	/**
	 * @return the localizable name for this NPC
	 */
	public LocalizableText getNameText() {
		return this.nameText;
	}

	/**
	 * @return the localizable name for this NPC, potentially a longer form
	 *         with other contents
	 */
	public LocalizableText getFullNameText() {
		LocalizableText nameText = getNameText();
		if (this.source != null) {
			if (this.titleOverride != null) {
				nameText = LocalizableText.T(this.titleOverride, nameText);
			}
			else {
				nameText = NpcType.getNameWithJob(this.source, nameText);
			}
		}
		return nameText;
	}

	public void addExtendedDialog(String key) {
		if (this.extendedDialogs == null) {
			this.extendedDialogs = new ArrayList<>();
		}
		this.extendedDialogs.add(key);
	}

	/**
	 * Saves without nameText rebuild it from name. The placeholder check below makes sure
	 * formatting in getFullName always inserts the name, so a title "Guard" becomes "%1$sGuard".
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();

		if (this.nameText == null) {
			this.nameText = LocalizableText.getCompatible(this.name);
		}

		// make sure the title contains the name placeholder
		if (this.titleOverride != null) {
			if (!this.titleOverride.contains("%1$s")) {
				this.titleOverride = "%1$s" + this.titleOverride;
			}
		}
	}
}
