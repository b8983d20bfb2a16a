package dot.gui.loot;

import dot.data.items.ItemStack;
import dot.engine.component.Entity;

import java.util.ArrayList;

/**
 * Whenever the player takes Items on the ground, this event gets fired.<br>
 *
 */
public class PlayerLootItemEvent {

	
	/** the items looted */
	public final ArrayList<ItemStack> lootedItems;
	
	/**
	 * The entity whose items were taken.
	 */
	public final Entity lootedEntity; 
	
	public PlayerLootItemEvent(ArrayList<ItemStack> lootedItems, Entity lootedEntity) {
		this.lootedItems = lootedItems;
		this.lootedEntity = lootedEntity;
	}
	
	
}
