/*
 * Spawns monsters inside a fixed area when a zone is entered, one per hoursToSpawn in-game hours
 * since the last enter. The count is capped so that tracked spawns stay within
 * maximumSpawnedMonsters. Tiles are chosen by the tile selection service according to each
 * monster's size. Each spawn can get a square wander area centred on the spawner area. Exit prunes
 * dead spawns, freeing room for the next enter, and lastRun is serialized and adjusted on load.
 */
package dot.mapprocess.custom;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.dates.WorldTime;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.mapprocess.CustomTimeBasedProcess;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class MonsterSpawnArea extends CustomTimeBasedProcess {

    private static final long serialVersionUID = 8829245510262982861L;
    private final MapArea area;
    /**
     * Side length in tiles of the wander square; zero or less leaves the entity's wander area
     * untouched.
     */
    private final int wanderRange;
    public ArrayList<String> monsterList;
    private ArrayList<Entity> spawnedMonsters;
    private final int maximumSpawnedMonsters;
    private final int hoursToSpawn;
    private long lastRun;

    public MonsterSpawnArea(MapArea area, ArrayList<String> monsterList, int maximumSpawnedMonsters, int hoursToSpawn, int wanderRange) {
        this.area = area;
        this.monsterList = monsterList;
        this.maximumSpawnedMonsters = maximumSpawnedMonsters;
        this.hoursToSpawn = hoursToSpawn;
        this.spawnedMonsters = new ArrayList<>();
        this.lastRun = 0;
        this.wanderRange = wanderRange;
    }

    @Override
    public void enter(GameContextService s, MapZone zone) {
        var worldTime = s.worldTime;
        var monstersToSpawn = monsterList.size();
        var tileSelectionService = s.tileSelectionService;
        double hoursPassed = worldTime.getPassedHours(lastRun);
        int spawned = spawnedMonsters.size();
        double toSpawn = Math.floor(hoursPassed / hoursToSpawn);
        toSpawn = Math.min(toSpawn, maximumSpawnedMonsters - spawned);
        // lastRun moves forward before the early return, so hours passed while at the cap are not
        // carried over.
        lastRun = worldTime.getTimeInTicks();
        if (toSpawn <= 0) return;
        for (int count = 0; count < toSpawn; count++) {
            String monsterKey = Utils.randomItem(this.monsterList);
            Monster monster = MonsterBank.instance.getSafe(monsterKey);
            // A missing key skips this iteration without a retry, lowering the batch.
            if (monster == null) {
                Logger.information("Failed to find monster " + monsterKey);
                continue;
            }
            var pickedPos = tileSelectionService.selectSpawnTile(
                    zone.map,
                    area,
                    monster.size);
            // With no fitting tile for this monster's size, the rest of this batch is dropped.
            if (pickedPos == null) return;
            var monsterEntity = s.entityCreationService.monster(monster, pickedPos, null);
            spawnedMonsters.add(monsterEntity);
            setWanderArea(monsterEntity);
            s.entityPlacerService.placeSimpleEntity(monsterEntity);
        }
    }

    private void setWanderArea(Entity monsterEntity) {
        if (wanderRange <= 0) return;
        MapPosition spawnerLocation = area.getCenter();
        int wanderBorder = Utils.half(wanderRange);
        // Example: wanderRange 10 with Utils.half giving 5 and a centre of (50,40) gives a 10 by
        // 10 area starting at (45,35), wherever the monster itself spawned.
        var wanderArea = new MapArea(spawnerLocation.x - wanderBorder, spawnerLocation.y - wanderBorder, wanderRange, wanderRange);
        monsterEntity.mapBehaviorComponent.wanderArea = wanderArea;
    }

    @Override
    public void exit(GameContextService s, MapZone zone) {
        removeDeadMonsters();
    }

    /**
     * Collected first and then removed with one removeAll, because spawnedMonsters must not be
     * modified during its own iteration.
     */
    private void removeDeadMonsters() {
        ArrayList<Entity> deadMonsters = new ArrayList<>();
        for (Entity monster : spawnedMonsters)
            if (monster.lifeComponent.isDead()) deadMonsters.add(monster);
        spawnedMonsters.removeAll(deadMonsters);
    }


    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject(); // read the normal stuff
        // The restored tick is rewritten via WorldTime.adjustTicksToNewDaysPerYear before enter
        // compares it with the current time.
        lastRun = WorldTime.adjustTicksToNewDaysPerYear(lastRun);
    }
}
