/*
 * Lets a type receive an NPC's id, name, appearance text and physique.
 */
package dot.mapgen3.rooms.dungeon;

import dot.data.spritebodyparts.SpriteBodypartPhysique;

import dalrovel.localization.LocalizableText;

public interface HasNpcIdentity {
	public void setNpcIdentity(int id, String name, LocalizableText appearance, SpriteBodypartPhysique physique);
}
