/*
 * Describes one sprite body part, with its type, physique and per-stance sprite references, and
 * resolves which sprite image to draw for a stance. getSprite matches a stance by key and
 * otherwise uses the first reference; getIcon draws with the "stance_1h" stance from StanceBank,
 * and getLeftSprite asks ImageBank for the reference's sprite key with "_left" appended. Instances
 * order by key ignoring case, and they serialize as their key alone, coming back as the instance
 * the bank holds under that key.
 */
package dot.data.spritebodyparts;

import dot.data.ImageBank;
import dot.data.stances.StanceBank;
import dot.data.stances.StanceData;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.graphics.SpriteImage;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class SpriteBodypartData implements Comparable<SpriteBodypartData>, Serializable {

	private static final long serialVersionUID = 20250328L;

	@NotNull
	public final String key;
	public SpriteBodypartType type;
	/**
	 * Searched in order, and the first entry doubles as the default for a stance with no match.
	 */
	public ArrayList<StanceReference> stanceReferences = new ArrayList<>();
	public SpriteBodypartPhysique physique;
	
	public SpriteBodypartData(@NotNull String key) {
		this.key = key;
	}

	public SpriteBodypartData(@NotNull String key, SpriteBodypartType type) {
		this.key = key;
		this.type = type;
	}

	/**
	 * Stances are matched by key rather than by identity. Throws if the matching reference has no
	 * loaded sprite, if the list is empty, or if the first reference used as the default has no
	 * sprite.
	 */
	public SpriteImage getSprite(StanceData stance) {
		for (var stanceRef : this.stanceReferences) {
			if (stanceRef.stance.key.equals(stance.key)) {
				if (stanceRef.sprite == null) {
					throw new RuntimeException("Stance %s, sprite %s has for body part %s has no sprite loaded".formatted(stanceRef.stance.key, stanceRef.spriteKey, this.type.key));
				}
				return stanceRef.sprite;
			}
		}
		if (this.stanceReferences.isEmpty()) {
			throw new RuntimeException("Stance %s has no sprites for body part %s".formatted(stance.key, this.type.key));
		}
		var stanceRef = this.stanceReferences.get(0);
		if (stanceRef.sprite == null) {
			throw new RuntimeException("Stance %s has for body part %s has no sprite loaded".formatted(stanceRef.stance.key, this.type.key));
		}
		return stanceRef.sprite;
	}

	/**
	 * Does not check for loaded sprites. With no matching stance it uses the first reference's
	 * key, and an empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public SpriteImage getLeftSprite(StanceData stance) {
		for (var stanceRef : this.stanceReferences) {
			if (stanceRef.stance.key.equals(stance.key)) {
				return ImageBank.instance.getSpriteImage(stanceRef.spriteKey + "_left");
			}
		}
		return ImageBank.instance.getSpriteImage(this.stanceReferences.get(0).spriteKey + "_left");
	}
	
	public BufferedImage getIcon() {
		var defaultStance = StanceBank.instance.get("stance_1h");
		var sprite = this.getSprite(defaultStance);
		// A sprite with fewer than two images returns its first image unscaled; otherwise the
		// second image goes through Utils.uiScale.
		if (sprite.images.length < 2) {
			return sprite.images[0];
		} else {
			var baseZoomImage = sprite.images[1];
			return Utils.uiScale(baseZoomImage);
		}
	}

	/**
	 * Orders by key case-insensitively with null entries first; compareTo delegates here so the
	 * natural order and this comparator agree.
	 */
	public static final Comparator<SpriteBodypartData> comparator = Comparator.nullsFirst(Comparator.comparing((SpriteBodypartData spriteBodypartData) -> spriteBodypartData.key, StringUtils.caseInsensitiveComparator));
	@Override
	public int compareTo(@NotNull SpriteBodypartData another) {
		return comparator.compare(this, another);
	}

	// Deserializes to the shared instance registered in the bank under the same key.
	private static record SerializationProxy(@NotNull String key) implements Serializable {
		/**
		 * Swaps the decoded proxy for the bank's entry, so the bank must already be filled when
		 * objects are deserialized.
		 */
		private Object readResolve() {
			return SpriteBodypartBank.instance.get(this.key);
		}
	}
	/**
	 * Transient so the cached proxy is not written as a field; writeReplace builds it on first
	 * use.
	 */
	private transient SerializationProxy serializationProxy = null;
	/**
	 * Writes a proxy carrying only the key in place of this object, so the type, physique,
	 * references and sprites are not serialized.
	 */
	private Object writeReplace() {
		if (this.serializationProxy == null) {
			this.serializationProxy = new SerializationProxy(this.key);
		}
		return this.serializationProxy;
	}
}
