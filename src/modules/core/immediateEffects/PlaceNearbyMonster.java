/*
 * Spawns monsters near the current scene through MapZoneCreatureSpawner. It spawns either a random
 * number of one named monster type or the creatures of one encounter chosen at random from a list.
 * execute reads the "type" parameter and, when it is absent, hands off to executeEncounters, which
 * resolves the "encounters" list instead. Both paths fill a MapZoneSpawnerPointInstructions from
 * the same parameter keys and defaults, so a change to one block usually needs the matching change
 * in the other.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.encounters.Encounter;
import dot.data.encounters.EncounterBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.loading.loaders.LoadUtil;
import dot.spawner.MapZoneCreatureSpawner;
import dot.spawner.MapZoneSpawnerPointInstructions;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;

public class PlaceNearbyMonster implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("place_nearby_monster", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        final String monsterTypeStr = params.getStr("type");
        if (monsterTypeStr == null) {
            // With no "type", the encounter path runs, and execute still returns true even when
            // that path only logs and spawns nothing.
            executeEncounters(service, entity, params);
            return true;
        }

        /*
        Determine spawn quantity.
         */

        final String amount = params.getStr("amount", "1");
        // The random count lies between the minimum and maximum that StringUtils parses from
        // "amount"; the default "1" gives exactly one monster.
        final int min = StringUtils.getMinimum(amount);
        final int max = StringUtils.getMaximum(amount);
        final int spawnAmount = Utils.randInt(min, max);

        /*
        Get monster type
         */

        final Monster monsterType = MonsterBank.instance.getSafe(monsterTypeStr);
        if (monsterType == null) {
            Logger.information("Invalid monster type specified " + monsterTypeStr);
            return false;
        }

        /*
        Create list of monster types to spawn.
         */

        ArrayList<Monster> monsterTypes = new ArrayList<>();
        // The same Monster object is added spawnAmount times, so the list length is the creature
        // count handed to the spawner; a count of zero or less leaves the list empty.
        for (int x = 0; x < spawnAmount; x++) {
            monsterTypes.add(monsterType);
        }

        /*
        Spawn them using MapZoneCreatureSpawner.
         */

        MapZoneSpawnerPointInstructions instructions = new MapZoneSpawnerPointInstructions();
        instructions.monsterTypes = monsterTypes;
        instructions.removeOnLeave = params.getBoolean("remove_on_leave", false);
        // The "remove_behemoth_on_death" key is stored as overworldEntityId and becomes -1 when
        // the key is absent.
        instructions.overworldEntityId = params.getInt("remove_behemoth_on_death", -1);
        instructions.eventReference = params.getStr("event_reference", null);
        // The minimum distance uses the key "minDistance" (default 2), while the maximum uses the
        // key "distance" (default 4).
        instructions.minDistance = params.getInt("minDistance", 2);
        instructions.maxDistance = params.getInt("distance", 4);
        instructions.outsideOnly = params.getBoolean("outside_only", false);

        MapZoneCreatureSpawner spawner = new MapZoneCreatureSpawner();
        spawner.execute(service, instructions);

        return true;
    }

    private void executeEncounters(GameContextService service, Entity entity, Params params) {
        final String encountersStr = params.getStr("encounters");
        if (encountersStr == null) {
            Logger.information("No monster type or encounter list specified");
            return;
        }

        // Each item read from the string is resolved through EncounterBank.getSafe before one is
        // chosen.
        final ArrayList<Encounter> encounters = LoadUtil.readItems(encountersStr, new LoadUtil.convert<String, Encounter>() {
            @Override
            public Encounter convert(String input) {
                return EncounterBank.instance.getSafe(input);
            }
        });
        // An empty list logs and returns, so nothing is spawned.
        if (encounters.isEmpty()) {
            Logger.information("Specified encounter list is empty");
            return;
        }

        Encounter selected = Utils.randomItem(encounters);

        /*
        Spawn encounter using MapZoneCreatureSpawner.
         */

        MapZoneSpawnerPointInstructions instructions = new MapZoneSpawnerPointInstructions();
        // The chosen encounter supplies the monster list through generateSpawn instead of a
        // repeated single type.
        instructions.monsterTypes = selected.generateSpawn();
        instructions.removeOnLeave = params.getBoolean("remove_on_leave", false);
        instructions.overworldEntityId = params.getInt("remove_behemoth_on_death", -1);
        instructions.eventReference = params.getStr("event_reference", null);
        instructions.minDistance = params.getInt("minDistance", 2);
        instructions.maxDistance = params.getInt("distance", 4);
        instructions.outsideOnly = params.getBoolean("outside_only", false);

        MapZoneCreatureSpawner spawner = new MapZoneCreatureSpawner();
        spawner.execute(service, instructions);
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
