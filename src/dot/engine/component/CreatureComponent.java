/*
 * Serializable creature state tied to a Monster definition: abilities, hunting and noise-following
 * settings, a display name, and the target of a chosen ability. The Monster and the target entity
 * are transient. writeObject stores the monster key and the target's id; after loading, readObject
 * looks the monster up again in MonsterBank, and getUseAbilityTarget finds the target by id in the
 * current zone the first time it is asked. Setting the target through setUseAbilityTarget keeps
 * the id and the reference in step.
 */
package dot.engine.component;

import dot.GameContextService;
import dot.data.abilities.MonsterAbilityTracker;
import dot.data.monsters.BodyData;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CreatureComponent implements Serializable {
    private static final long serialVersionUID = -897263127092828864L;

    public transient Monster monster;
    public MapPosition huntTile;
    public ArrayList<MonsterAbilityTracker> abilities;
    public MonsterAbilityTracker useAbility;
    public transient Entity useAbilityTarget;
    /**
     * Stands in for the transient target reference across serialization.
     */
    private int useAbilityTargetId;

    public boolean haltPathing;

    @Deprecated
    public int huntTime = 0;
    @Deprecated
    public int maxHuntTime = 1800;

    public int followNoiseTime = 0;
    public int maxfollowNoiseTime = 1000;
    public int hearingRange = 50;
    public int maxHuntRange = 30;

    public Boolean isNoise = false;

    public void setUseAbilityTarget(Entity enemy) {
        // The id is reset first, so passing null clears both the reference and the saved id.
        useAbilityTargetId = -1;
        useAbilityTarget = enemy;
        if (useAbilityTarget != null)
            useAbilityTargetId = useAbilityTarget.Id;
    }

    public Entity getUseAbilityTarget(GameContextService context) {
        if (useAbilityTarget != null)
            return useAbilityTarget;
        // An id of 0 or less means there is no target; a fresh component holds 0, and
        // setUseAbilityTarget(null) stores -1.
        if (useAbilityTargetId <= 0)
            return null;

        var zone = context.currentZone;

        // Scans the zone's entities in a line and caches the hit, so later calls skip the search.
        // A miss returns null but keeps the id, so the next call searches again.
        useAbilityTarget = zone.entities.stream().filter(x -> x.Id == useAbilityTargetId).findFirst().orElse(null);
        return useAbilityTarget;
    }

    public String name;
    public LocalizableText nameText;
    public boolean hideName = false;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        var monsterKey = in.readUTF();
        // An unknown key falls back to the "fayde" entry, so the creature still has a definition
        // after loading.
        monster = MonsterBank.instance.getSafe(monsterKey);
        if (monster == null) {
            monster = MonsterBank.instance.get("fayde");
        }

        // When a stream carries no nameText, it is rebuilt from the stored plain name.
        if (nameText == null) {
            nameText = LocalizableText.getCompatible(name);
        }
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        // The id is refreshed from the live reference before writing, because the reference itself
        // is transient and is not saved.
        if (useAbilityTarget != null)
            useAbilityTargetId = useAbilityTarget.Id;

        out.defaultWriteObject();

        // monster must be non-null here. readObject reads this key right after the default fields,
        // so the write and read order must match.
        out.writeUTF(monster.key);
    }

    public CreatureComponent(Monster monster, String name, LocalizableText nameText) {

        this.monster = monster;
        this.name = name;
        this.nameText = nameText;

        abilities = new ArrayList<>();

        // Both constructors start the creature with pathing halted and with an empty ability list.
        haltPathing = true;
    }

    public CreatureComponent(Monster monster) {
        this.monster = monster;
        var temp = JavaScanner.M("Monster");
        this.name = temp;
        this.nameText = LocalizableText.T(temp);

        abilities = new ArrayList<>();

        haltPathing = true;
    }

    /**
     * Returns false when there is no monster or the monster has no tags.
     */
    public boolean hasTag(String tag) {
        var temp = monster;
        if (monster == null) {
            return false;
        }

        if (temp.tags == null) {
            return false;
        }

        return temp.tags.contains(tag);
    }

    public String getName() {
        return this.name;
    }

    public LocalizableText getNameText() {
        return this.nameText;
    }

    /**
     * Returns false unless the monster has body data with ignoreGearStats set.
     */
    public boolean ignoreGearStats() {
        var temp = monster;
        if (temp == null) {
            return false;
        }

        var data = temp.bodyData;
        if (data == null) {
            return false;
        }

        return data.ignoreGearStats;
    }
}
