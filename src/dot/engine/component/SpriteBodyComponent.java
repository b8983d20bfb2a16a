/*
 * Holds the bodypart sprite data that build a rendered body: arms, chest, head and legs are
 * required, hair and beard are optional, plus a physique. The no-arg constructor fills bare parts
 * from SpriteBodypartBank with a male human physique. set swaps parts by type key. readObject
 * restores parts from saved keys when the stored form has no physique and no single-sprite flag.
 */
package dot.engine.component;

import dot.data.spritebodyparts.SpriteBodypartBank;
import dot.data.spritebodyparts.SpriteBodypartData;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.data.spritebodyparts.SpriteBodypartType;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * helps build the view entity's bodyparts to create a rendered arrangement of
 * sprites using bodypart parts.
 */
public class SpriteBodyComponent implements Serializable {
	private static final long serialVersionUID = 6955593664169366894L;

	public SpriteBodyComponent() {
		this.arms = SpriteBodypartBank.instance.get("arms_bare");
		this.chest = SpriteBodypartBank.instance.get("chest_bare");
		this.head = SpriteBodypartBank.instance.get("head_bare");
		this.legs = SpriteBodypartBank.instance.get("legs_bare");
		this.physique = SpriteBodypartPhysique.HumanMale;
	}

	public SpriteBodyComponent(@NotNull SpriteBodypartData arms, @NotNull SpriteBodypartData chest,
		@NotNull SpriteBodypartData head, @NotNull SpriteBodypartData legs,
		@NotNull SpriteBodypartPhysique physique) {
		super();
		this.arms = arms;
		this.chest = chest;
		this.head = head;
		this.legs = legs;
		this.physique = physique;
	}

	@NotNull
	public SpriteBodypartData arms;
	@NotNull
	public SpriteBodypartData chest;
	@NotNull
	public SpriteBodypartData head;
	@NotNull
	public SpriteBodypartData legs;
	public SpriteBodypartData hair = null;
	public SpriteBodypartData beard = null;

	public SpriteBodypartPhysique physique;

	public boolean singleSpriteBody;

	/**
	 * Returns true only when the key names a slot and the slot was assigned. The four required
	 * slots ignore null data and fall through to false, keeping their current part. Hair and beard
	 * accept null, which clears them. An unknown key such as "tail" returns false.
	 */
	public boolean set(@NotNull SpriteBodypartType type, SpriteBodypartData data) {
		switch (type.key) {
		case "arms":
			if (data != null) {
				this.arms = data;
			}
			else {
				break;
			}
			return true;
		case "chest":
			if (data != null) {
				this.chest = data;
			}
			else {
				break;
			}
			return true;
		case "head":
			if (data != null) {
				this.head = data;
			}
			else {
				break;
			}
			return true;
		case "legs":
			if (data != null) {
				this.legs = data;
			}
			else {
				break;
			}
			return true;
		case "beard":
			this.beard = data;
			return true;
		case "hair":
			this.hair = data;
			return true;
		default:
			break;
		}
		return false;
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();

		// bodypart keys follow the default fields only when neither a physique
		// nor a single sprite body was saved
		if (this.physique != null || this.singleSpriteBody) {
			return;
		}

		// Keys are read in a fixed order: arms, chest, head, legs, hair, beard. An empty hair or
		// beard key leaves that slot null.
		String armsKey = in.readUTF();
		this.arms = SpriteBodypartBank.instance.get(armsKey);

		String bodyKey = in.readUTF();
		this.chest = SpriteBodypartBank.instance.get(bodyKey);

		String headKey = in.readUTF();
		this.head = SpriteBodypartBank.instance.get(headKey);

		String legsKey = in.readUTF();
		this.legs = SpriteBodypartBank.instance.get(legsKey);

		String hairKey = in.readUTF();
		if (!hairKey.isEmpty()) {
			this.hair = SpriteBodypartBank.instance.get(hairKey);
		}

		String beardKey = in.readUTF();
		if (!beardKey.isEmpty()) {
			this.beard = SpriteBodypartBank.instance.get(beardKey);
		}

		// No physique was stored in this case, so it is rebuilt by passing the four loaded parts'
		// physiques, in arms, chest, head, legs order, to Utils.firstNonNull.
		this.physique = Utils.firstNonNull(new SpriteBodypartPhysique[]{this.arms.physique, this.chest.physique,
			this.head.physique, this.legs.physique});
	}
}
