/*
 * Holder for up to two sprite body parts, created from one part or left empty.
 */
package dot.gui.charactercreation.selectitems;

import dot.data.spritebodyparts.SpriteBodypartData;

public class SpriteBodyPartGridItem {
	public SpriteBodypartData firstItem;
	public SpriteBodypartData secondItem;

	public SpriteBodyPartGridItem(SpriteBodypartData data){
		this.firstItem = data;
	}

	public SpriteBodyPartGridItem() {}
}
