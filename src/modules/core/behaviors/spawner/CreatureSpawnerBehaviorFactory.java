/*
 * Builds a spawner behaviour from its parameters. It fills a CreatureSpawnerInstructions with the
 * creature limit, the monsters to spawn, wait and starting-count ranges, placement flags and the
 * optional wander range, then wraps it in a CreatureSpawnerBehavior.
 */
package modules.core.behaviors.spawner;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.loading.loaders.LoadUtil;

import dalrovel.Params;
import dalrovel.StringUtils;

import java.util.ArrayList;

import modules.core.behaviors.Behaviour;

public class CreatureSpawnerBehaviorFactory extends BehaviorFactory {
    public CreatureSpawnerBehaviorFactory() {
        super("spawner");
    }

    public Behaviour create(GameContextService services, BehaviorData data, Params params) {
        CreatureSpawnerInstructions instructions = new CreatureSpawnerInstructions();
        // Read with no default.
        instructions.maximumCreatures = params.getInt("maximumCreatures");

        // Parse the spawn creatures into monsters
        String spawnCreaturesStr = params.getStr("spawnCreatures");
        // The creature list is a single string that LoadUtil.readStrings splits into monster keys.
        ArrayList<String> creatureKeys = LoadUtil.readStrings(spawnCreaturesStr);
        for (String creatureKey : creatureKeys) {
            // Whatever MonsterBank returns for each key is added as is. SpawnAction skips spawning
            // when its random pick is null.
            Monster monster = MonsterBank.instance.get(creatureKey);
            instructions.spawnCreatures.add(monster);
        }

        // Parse the wait between turn ranges
        String turnsBetweenSpawnsParam = params.getStr("turnsBetweenSpawns");
        // One parameter gives both bounds, and StringUtils extracts the minimum and maximum from
        // it. SpawnAction later rolls a wait between them after each spawn.
        instructions.minWaitBetweenSpawns = StringUtils.getMinimum(turnsBetweenSpawnsParam);
        instructions.maxWaitBetweenSpawns = StringUtils.getMaximum(turnsBetweenSpawnsParam);

        String startingCreaturesParam = params.getStr("startingCreatures");
        // Same form as turnsBetweenSpawns. The starting count is rolled once, on the spawner's
        // first action.
        instructions.minStartingSpawn = StringUtils.getMinimum(startingCreaturesParam);
        instructions.maxStartingSpawn = StringUtils.getMaximum(startingCreaturesParam);

        instructions.spawnCenter = params.getBoolean("spawnCenter", false);
        instructions.outOfSightOnly = params.getBoolean("outOfSightOnly", false);

        // Read as a boxed Integer so that a missing value can be told apart. When it is absent,
        // wanderRange keeps its default of 0, and spawned monsters get no wander area.
        Integer wanderRange = params.getInt("wanderRange");
        if (wanderRange != null) {
            instructions.wanderRange = wanderRange;
        }

        return new CreatureSpawnerBehavior(services, instructions);
    }
}
