/*
 * One shared registry of weapon sound packs keyed by string, reached through the static instance.
 */
package dot.data.sounds;

import dot.data.Bank;

public class WeaponSoundPackBank extends Bank<String, WeaponSoundPack> {
public static WeaponSoundPackBank instance = new WeaponSoundPackBank();
private WeaponSoundPackBank() { }
}
