/*
 * A record of one monster spawn: its Monster type, position, owning Spatial and optional wander
 * area. It also holds per-instance extras such as drops, death and sight effects, dialog, shop,
 * name, status effect and physique. Each constructor starts with empty drop and effect lists and
 * showAlwaysOnceDiscovered false, and leaves the optional extras null.
 */
package dot.mapgen3;

import dot.data.items.ItemStack;
import dot.data.monsters.Monster;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.quests.data.NpcType;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlacedMonster {
	public Monster monster;
	public MapPosition position;
	/**
	 * The room or other Spatial this monster belongs to, as given to the constructor.
	 */
	public Spatial room;
	public ArrayList<ImmediateEffectReference> onDeathEffects;
	public ArrayList<ImmediateEffectReference> onSightEffects;
	public ArrayList<ItemStack> dropItems;
	public boolean isPositionAbsolute;
	public String eventReference;
	public String dialogKey;
	public NpcType npcType;
	public String shopKey;
	public Integer entityId;
	public String entityName;
	public LocalizableText entityNameText;
	public String statusEffectKey;
	public SpriteBodypartPhysique physique;
	public boolean showAlwaysOnceDiscovered;

	public MapArea wanderArea;

	/**
	 * Builds a new MapPosition from x and y and sets isPositionAbsolute to false.
	 */
	@Deprecated
	public PlacedMonster(Monster monster, Spatial room, int x, int y) {
		this.monster = monster;
		dropItems = new ArrayList<ItemStack>();
		onDeathEffects = new ArrayList<ImmediateEffectReference>();
		onSightEffects = new ArrayList<ImmediateEffectReference>();
		this.room = room;
		this.isPositionAbsolute = false;
		this.showAlwaysOnceDiscovered = false;
		this.position = new MapPosition(x,y);
	}

	/**
	 * Keeps the caller's position object and sets isPositionAbsolute to false.
	 */
	@Deprecated
	public PlacedMonster(Monster monster, Spatial room, MapPosition position) {
		this.monster = monster;
		dropItems = new ArrayList<ItemStack>();
		onDeathEffects = new ArrayList<ImmediateEffectReference>();
		onSightEffects = new ArrayList<ImmediateEffectReference>();
		this.room = room;
		this.isPositionAbsolute = false;
		this.showAlwaysOnceDiscovered = false;
		this.position = position;
	}

	/**
	 * The caller chooses isPositionAbsolute; wanderArea stays null.
	 */
	public PlacedMonster(Monster monster, Spatial room, MapPosition position, boolean isPositionAbsolute) {
		this.monster = monster;
		dropItems = new ArrayList<ItemStack>();
		onDeathEffects = new ArrayList<ImmediateEffectReference>();
		onSightEffects = new ArrayList<ImmediateEffectReference>();
		this.room = room;
		this.isPositionAbsolute = isPositionAbsolute;
		this.showAlwaysOnceDiscovered = false;
		this.position = position;
	}

	/**
	 * The only constructor that sets wanderArea; MapRoom.addMonster uses it with
	 * isPositionAbsolute true.
	 */
	public PlacedMonster(Monster monster, Spatial room, MapArea wanderArea, MapPosition position, boolean isPositionAbsolute) {
		this.monster = monster;
		dropItems = new ArrayList<ItemStack>();
		onDeathEffects = new ArrayList<ImmediateEffectReference>();
		onSightEffects = new ArrayList<ImmediateEffectReference>();
		this.room = room;
		this.isPositionAbsolute = isPositionAbsolute;
		this.showAlwaysOnceDiscovered = false;
		this.position = position;
		this.wanderArea = wanderArea;
	}

	/**
	 * Prints "null" for entityName when no name was set, and fails if monster is null.
	 */
	@Override
	public String toString() {
		return this.monster.name + " " + this.entityName + " [" + this.position + "]";
	}
}
