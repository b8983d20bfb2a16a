/*
 * Holds an entity's equipped item stacks in one list and answers slot queries by scanning that
 * list with streams. Each getter returns the first stack whose item type matches, so list order
 * decides which item wins when two share a slot, and an empty list makes every getter return null.
 * The hand checks build on the weapon and off-hand getters, and melee mode is the negation of
 * ranged mode.
 */
package dot.engine.component;

import dot.data.items.EquipType;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Optional;

public class EquipmentComponent implements Serializable{
	private static final long serialVersionUID = 4079410011247197773L;
	/**
	 * Every query dereferences itemData.itemType on each stack it scans, so each entry needs both
	 * set.
	 */
	public ArrayList<ItemStack> equippedItems = new ArrayList<ItemStack>();
	public boolean doNotDropItems;
	
	public static final String UNARMED_WEAPON_CATEGORY="unarmed";
	/**
	 * A weapon is any equipped item whose type has a weapon category, whatever its equip type.
	 */
	public ItemData getWeapon() {
		Optional<ItemStack> weapon = equippedItems.stream().filter(x -> x.itemData.itemType.weaponCategory!=null).findFirst();
		if(!weapon.isPresent())
			return null;
		return weapon.get().itemData;
	}
	
	
	/**
	 * Uses the same weapon match as getWeapon but returns the stack instead of its item data.
	 */
	public ItemStack getWeaponStack() {
		Optional<ItemStack> weapon = equippedItems.stream().filter(x -> x.itemData.itemType.weaponCategory!=null).findFirst();
		if(!weapon.isPresent())
			return null;
		return weapon.get();
	}
	
	public ItemData getOffHand() {
		
		// Items without an equip type are dropped before the slot comparison; the boots, head,
		// legs, chest and gloves getters repeat this pattern with their own slot.
		Optional<ItemStack> offHand = equippedItems.stream().filter(x -> x.itemData.itemType.equipType!=null)
				.filter(x->x.itemData.itemType.equipType==EquipType.OffHand).findFirst();
		if(!offHand.isPresent())
			return null;
		
		return offHand.get().itemData;
	}
	
	public ItemData getBoots() {
		Optional<ItemStack> item = equippedItems.stream().filter(x -> x.itemData.itemType.equipType!=null)
				.filter(x->x.itemData.itemType.equipType==EquipType.Boots).findFirst();
		if(!item.isPresent())
			return null;
		return item.get().itemData;
	}

	public ItemData getHead() {
		Optional<ItemStack> item = equippedItems.stream().filter(x -> x.itemData.itemType.equipType!=null)
				.filter(x->x.itemData.itemType.equipType==EquipType.Head).findFirst();
		if(!item.isPresent())
			return null;
		return item.get().itemData;
	}
	
	public ItemData getLegs() {
		Optional<ItemStack> item = equippedItems.stream().filter(x -> x.itemData.itemType.equipType!=null)
				.filter(x->x.itemData.itemType.equipType==EquipType.Legs).findFirst();
		if(!item.isPresent())
			return null;
		return item.get().itemData;
	}
	
	public ItemData getChest() {
		Optional<ItemStack> item = equippedItems.stream().filter(x -> x.itemData.itemType.equipType!=null)
				.filter(x->x.itemData.itemType.equipType==EquipType.Chest).findFirst();
		if(!item.isPresent())
			return null;
		return item.get().itemData;
	}

	public ItemData getGloves() {
		Optional<ItemStack> item = equippedItems.stream().filter(x -> x.itemData.itemType.equipType!=null)
				.filter(x->x.itemData.itemType.equipType==EquipType.Gloves).findFirst();
		if(!item.isPresent())
			return null;
		return item.get().itemData;
	}
	
	/**
	 * True only when neither an off-hand item nor a weapon is equipped.
	 */
	public boolean isEmptyHands() {
		ItemData offhand = getOffHand();
		if(offhand!=null)
			return false;
		
		ItemData weapon = getWeapon();
		if(weapon!=null)
			return false;
		
		return true;
	}
	
	
	/**
	 * An off-hand item rules out unarmed combat, having no weapon counts as unarmed, and otherwise
	 * the weapon's category key must equal "unarmed".
	 */
	public boolean isUnarmedCombat() {
		ItemData offhand = getOffHand();
		if(offhand!=null)
			return false;
		
		ItemData weapon = getWeapon();
		if(weapon==null)
			return true;
		if(weapon.itemType.weaponCategory == null)
			return false;
		return UNARMED_WEAPON_CATEGORY.equals(weapon.itemType.weaponCategory.key);
	}

	/**
	 * Ranged means some weapon-category item has type key "bow" or "crossbow"; with no weapon
	 * equipped this is false, so isMeleeMode returns true.
	 */
	public boolean isRangedMode() {
		return equippedItems.stream().filter(x->x.itemData.itemType.weaponCategory!=null)
			.anyMatch(x->x.itemData.itemType.key.equals("bow") || x.itemData.itemType.key.equals("crossbow")
		);
	}
	
	public boolean isMeleeMode() {
		return !isRangedMode();
	}
	
}
