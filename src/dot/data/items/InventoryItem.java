/*
 * Wraps an ItemStack and adds flags for equipped, alternate and favourite state. It answers
 * questions about the item by following the stack's item data to its item type. Weapon, skill,
 * ammo and jewellery checks read fields of that type and return null or false when an optional
 * part such as a weapon category or equip type is absent; getWeaponMasterySkill throws instead.
 * Three static comparators order items by favourite flag, by stack name and by stackability.
 */
package dot.data.items;

import dot.data.skills.SkillData;

import java.io.Serializable;
import java.util.Comparator;

public class InventoryItem implements Serializable {
	private static final long serialVersionUID = 5791524487610331230L;
	
	public ItemStack itemStack;
    public Boolean isEquipped;
    public Boolean isAlternate;
    public boolean isFavorite;

    /**
     * The favourite flag is copied from the stack once, so later changes to one do not reach the
     * other.
     */
    public InventoryItem(ItemStack _item) {
        this.itemStack = _item;
        this.isEquipped = false;
        this.isAlternate = false;
        this.isFavorite = _item.isFavorite;
    }

    public InventoryItem(ItemData _item) {
        this(new ItemStack(_item));
    }

    @Override
    public String toString() {
        return itemStack.toString();
    }

    public boolean isType(String _type) {
        return itemStack.isType(_type);
    }
    
    public SkillData getWeaponSkill() {
    	ItemType type = itemStack.itemData.itemType;
    	WeaponCategory wc = type.weaponCategory;
    	if (wc == null) {
    		return null;
    	}
    	
		return wc.skill;
    }

    /**
     * Throws rather than returning null when the item type has no associated skill. Use
     * getWeaponMasterySkillSafe where that absence is expected.
     */
    public SkillData getWeaponMasterySkill() {
        ItemType type = itemStack.itemData.itemType;
        if (type.associatedSkill == null) {
            throw new RuntimeException("Failed to find weapon skill associated with itemtype " + type.name);
        }
        return type.associatedSkill;
    }

    public SkillData getWeaponMasterySkillSafe() {
        ItemType type = itemStack.itemData.itemType;
        if (type.associatedSkill == null) {
            return null;
        }
        return type.associatedSkill;
    }

    public boolean isWeapon() {
        return itemStack.itemData.itemType.isWeapon();
    }

    /**
     * Only the weapon category key "unarmed" counts, and an item with no weapon category is not
     * unarmed.
     */
    public boolean isUnarmedWeapon() {
        WeaponCategory wc = itemStack.itemData.itemType.weaponCategory;
        if (wc == null) {
            return false;
        }
        return "unarmed".equals(wc.key);
    }

    public boolean isArmor() {
        return itemStack.itemData.itemType.isArmor();
    }

    public boolean is(String _itemId) {
        return itemStack.itemData.key.equals(_itemId);
    }

    public ItemType getAmmoType() {
        return itemStack.itemData.ammo;
    }

    public boolean doesReload() {
    	return itemStack.itemData.ammoReload;
    }

    public boolean isAmmo() {
        EquipType equipType = itemStack.itemData.itemType.equipType;
        if (equipType == null) {
            return false;
        }
        return equipType == EquipType.Ammo;
    }
    
    public boolean hasTag(String tag) {
    	return itemStack.itemData.hasTag(tag);
    }
    
    /**
     * Only the Ring and Necklace equip types count, and an item with no equip type is not
     * jewellery.
     */
    public boolean isJewellery() {
    	EquipType equipType = itemStack.itemData.itemType.equipType;
    	if (equipType == null) {
    		return false;
    	}
    	
    	return equipType == EquipType.Ring || equipType == EquipType.Necklace;
    }

    public boolean isFood() { return itemStack.isFood(); }

    /**
     * Boxed booleans order false before true, and reversing that puts favourites first.
     */
    public static final Comparator<InventoryItem> favouriteComparator = Comparator
            .comparing((InventoryItem item) -> item.isFavorite)
            .reversed();

    public static final Comparator<InventoryItem> nameComparator =
            Comparator.comparing(
                    (InventoryItem targetItem) -> targetItem.itemStack,
                    ItemStack.nameComparator
            );

    /**
     * Each comparison passes the two wrapped stacks to ItemStack.stackabilityCompare.
     */
    public static final Comparator<InventoryItem> stackabilityComparator = Comparator.comparing(
            (InventoryItem item) -> item.itemStack,
            ItemStack::stackabilityCompare
    );
}
