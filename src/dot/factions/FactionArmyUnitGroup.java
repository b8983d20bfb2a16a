/*
 * Represents a stack of identical monsters in a faction army, with strength derived from the
 * monster's level in MonsterBank.
 */
package dot.factions;

import dot.Logger;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;

import dalrovel.Utils;

import java.io.Serializable;

public class FactionArmyUnitGroup implements Serializable {

    private static final long serialVersionUID = -328683365412174130L;

    public FactionArmyUnitGroup(int count, String monsterKey) {
        this.count = count;
        this.monsterKey = monsterKey;
        // A new group gets a fresh UUID, while the three-argument constructor keeps a given id.
        this.referenceId = Utils.getUUID();
    }

    public FactionArmyUnitGroup(int count, String monsterKey, String referenceId) {
        this.count = count;
        this.monsterKey = monsterKey;
        this.referenceId = referenceId;
    }

    public final String referenceId;

    public int count;

    public String monsterKey;

    public int getSingleUnitStrength() {
        Monster monster = MonsterBank.instance.get(this.monsterKey);
        // Per-unit strength is 2 plus half the level rounded down, so level 6 or 7 gives 5.
        int level = 2 + (int)Math.floor(0.5 * monster.getLevelNullIsZero());
        // At level -3 or below the formula gives zero or less, so the strength is raised to 1 and
        // the level is logged.
        if (level <= 0) {
            level = 1;
            Logger.information("Monster " + this.monsterKey + " has a level of " + monster.getLevelNullIsZero());
        }
        return level;
    }

    public int getStrength() {
        Monster monster = MonsterBank.instance.get(this.monsterKey);
        int level = 2 + (int)Math.floor(0.5 * monster.getLevelNullIsZero());
        if (level <= 0) {
            level = 1;
            Logger.information("Monster " + this.monsterKey + " has a level of " + monster.getLevelNullIsZero());
        }
        // Uses the same per-unit rule times count, so level 6 with count 3 gives 15.
        return level * this.count;
    }
}
