/*
 * One shared registry of monster sound packs keyed by string, reached through the static instance.
 */
package dot.data.sounds;

import dot.data.Bank;

public class MonsterSoundPackBank extends Bank<String, MonsterSoundPack> {
public static MonsterSoundPackBank instance = new MonsterSoundPackBank();
private MonsterSoundPackBank() { }
}
