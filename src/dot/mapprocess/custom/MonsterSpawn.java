/*
 * Spawns monsters into a zone when it is entered, one per hoursToSpawn in-game hours since the
 * previous enter. Each monster is picked at random from a list of keys and placed on a tile that
 * passes a spawn check and an optional floor-style check. Spawned entities are tracked so that the
 * live count stays within maximumSpawnedMonsters, and exit prunes dead ones, which frees room for
 * later spawns. An optional dialog key and NPC type give each spawn an NpcComponent. lastRun is
 * serialized and adjusted on load.
 */
package dot.mapprocess.custom;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.dates.WorldTime;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversationFactory;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.engine.component.NpcComponent;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.mapprocess.CustomTimeBasedProcess;
import dot.quests.data.NpcType;

import dalrovel.Utils;
import dalrovel.map.MapArea;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class MonsterSpawn extends CustomTimeBasedProcess {
    private static final long serialVersionUID = 4596229801872493910L;
    /**
     * Keys looked up in MonsterBank; one is picked at random per spawn, so repeats are possible.
     */
    public ArrayList<String> monsterList;
    public String dialogKey;
    public String npcType;
    /**
     * Entities counted against maximumSpawnedMonsters; dead entries stay here until exit prunes
     * them.
     */
    private ArrayList<Entity> spawnedMonsters;
    private final int maximumSpawnedMonsters;
    private final int hoursToSpawn;
    /**
     * World tick of the last enter, starting at zero.
     */
    private long lastRun;
    /**
     * Null makes enter fall back to the whole map area shrunk by 4.
     */
    public MapArea spawnArea;

    /**
     * -1 accepts any floor; otherwise a tile's floorStyle must equal this value.
     */
    public byte requiredFloorStyle;

    public MonsterSpawn(ArrayList<String> monsterList, int maximumSpawnedMonsters, int hoursToSpawn) {
        this.monsterList = monsterList;
        this.maximumSpawnedMonsters = maximumSpawnedMonsters;
        this.hoursToSpawn = hoursToSpawn;
        this.spawnedMonsters = new ArrayList<>();
        this.lastRun = 0;
        this.spawnArea = null;
        this.requiredFloorStyle = -1;
    }

    @Override
    public void enter(GameContextService s, MapZone zone) {
        var worldTime = s.worldTime;
        var monstersToSpawn = monsterList.size();
        var tileSelectionService = s.tileSelectionService;
        double hoursPassed = worldTime.getPassedHours(lastRun);
        int spawned = spawnedMonsters.size();
        // Example: with hoursToSpawn 6 and 20 hours passed, floor gives 3; with a maximum of 5 and
        // 4 already tracked, the cap then reduces it to 1.
        double toSpawn = Math.floor(hoursPassed / hoursToSpawn);
        toSpawn = Math.min(toSpawn, maximumSpawnedMonsters - spawned);
        // lastRun advances even when nothing spawns, so time spent with the cap full is discarded
        // rather than banked for later.
        lastRun = worldTime.getTimeInTicks();
        if (toSpawn <= 0) return;
        MapArea validSpawnArea = spawnArea;
        if (validSpawnArea == null) validSpawnArea = zone.map.getArea().shrink(4);
        var map = zone.map;
        MapPositionValidator validator = new MapPositionValidator() {
            @Override
            public boolean isValid(int x, int y) {
                if (!map.isValidSpawn(x, y)) return false;
                if (requiredFloorStyle == -1) return true;
                return map.floorStyle[x][y] == requiredFloorStyle;
            }
        };

        for (int count = 0; count < toSpawn; count++) {
            // A missing key skips this iteration without a retry, so fewer monsters than toSpawn
            // may appear.
            String monsterKey = Utils.randomItem(this.monsterList);
            Monster monster = MonsterBank.instance.getSafe(monsterKey);
            if (monster == null) {
                Logger.information("Failed to find monster " + monsterKey);
                continue;
            }
            var pickedPos = tileSelectionService.selectSpawnTile(
                    zone.map,
                    validSpawnArea,
                    validator);
            // Finding no valid tile ends the whole run; the remaining spawns are lost because
            // lastRun was already advanced.
            if (pickedPos == null) return;
            var monsterEntity = s.entityCreationService.monster(monster, pickedPos, null);
            DialogConversationFactory dialog;
            // The bank lookup is assigned inside the condition; an NpcComponent is created only if
            // the entity lacks one.
            if (dialogKey != null && (dialog = DialogBank.instance.getSafe(dialogKey)) != null) {
                if (monsterEntity.npcComponent == null)
                    monsterEntity.npcComponent = new NpcComponent(null, monster.name, monster.nameText);
                monsterEntity.npcComponent.dialogKey = dialogKey;
            } else if (dialogKey != null) Logger.information("Failed to find dialog key " + dialogKey);
            if (npcType != null) {
                try {
                    // valueOf throws IllegalArgumentException for a name that is not an NpcType
                    // constant; it is swallowed, so the monster still spawns without a source.
                    NpcType type = NpcType.valueOf(npcType);
                    if (monsterEntity.npcComponent == null)
                        monsterEntity.npcComponent = new NpcComponent(null, monster.name, monster.nameText);
                    monsterEntity.npcComponent.source = type;
                } catch (IllegalArgumentException ignored) {
                }
            }
            spawnedMonsters.add(monsterEntity);
            s.entityPlacerService.placeSimpleEntity(monsterEntity);
        }
    }

    @Override
    public void exit(GameContextService s, MapZone zone) {
        removeDeadMonsters();
    }

    /**
     * Dead entities are collected first and removed afterwards, since removing from
     * spawnedMonsters while iterating it would throw ConcurrentModificationException.
     */
    private void removeDeadMonsters() {
        ArrayList<Entity> deadMonsters = new ArrayList<>();
        for (Entity monster : spawnedMonsters)
            if (monster.lifeComponent.isDead()) deadMonsters.add(monster);
        spawnedMonsters.removeAll(deadMonsters);
    }


    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject(); // read the normal stuff
        // The restored tick goes through WorldTime.adjustTicksToNewDaysPerYear before enter
        // measures elapsed hours from it.
        lastRun = WorldTime.adjustTicksToNewDaysPerYear(lastRun);
    }
}
