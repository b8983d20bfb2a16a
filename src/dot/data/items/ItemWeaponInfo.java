/*
 * Holds the name of the sound pack used by a weapon.
 */
package dot.data.items;

public class ItemWeaponInfo {
    public String weaponSoundPack;
}
