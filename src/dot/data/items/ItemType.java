/*
 * Describes one category of item: its names, icons, skill, sound, sort key and equip slot. It also
 * sorts the category into weapon, jewelry or armor.
 */
package dot.data.items;

import dot.data.skills.SkillData;

import dalrovel.localization.LocalizableText;

public class ItemType {
    public String key;
    public String name;
    public LocalizableText nameText;
    public ItemFilterCategory filterCategory;
    public String weaponCategoryKey;
    public boolean canStack;
    public EquipType equipType;
    public WeaponCategory weaponCategory;
    public String icon;
    public String iconLarge;
    public SkillData associatedSkill;
    public String associatedSkillKey;
    public ItemSoundInfo soundInfo;
    /**
     * First key of ItemStack's type comparator.
     */
    public String sortKey;

    /**
     * Counts as a weapon when either the category key or the resolved category is set.
     */
    public boolean isWeapon() {
        if (weaponCategoryKey != null) {
            return true;
        }
        if (weaponCategory == null) {
            return false;
        }
        return true;
    }

    public boolean isJewelry() {
        if (equipType == null) {
            return false;
        }
        if (equipType == EquipType.Ring
                || equipType == EquipType.Necklace) {
            return true;
        }
        return false;
    }

    /**
     * Armor is any equipped type that is not a weapon, ammo, a hand slot, jewelry or a satchel.
     * The one exception is an off-hand type, which counts as armor only when its key is "shield".
     */
    public boolean isArmor() {
        if (equipType == null) {
            return false;
        }
        if (equipType == EquipType.None) {
            return false;
        }
        if (equipType == EquipType.Ammo) {
            return false;
        }
        if (isWeapon()) {
            return false;
        }
        if (equipType == EquipType.MainHand) {
            return false;
        }
        if (equipType == EquipType.OffHand
                && !key.equals("shield")) {
            return false;
        }
        if (equipType == EquipType.BothHands) {
            return false;
        }
        if (equipType == EquipType.Ring
                || equipType == EquipType.Necklace
                || equipType == EquipType.Satchel) {
            return false;
        }
        return true;
    }
}
