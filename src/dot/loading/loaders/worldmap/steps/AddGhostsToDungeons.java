/*
 * Adds "fayde" monster-placement events to existing overworld dungeons, in three passes over
 * different sets of dungeon keys. Each pass collects the locations whose dungeon key is in its
 * set, randomly picks a rounded fraction of them, and appends one PlaceMonstersMapEvent per pick
 * to that location's mapgenEvents. The passes are independent, so a gremlin_2 or bandit_2 dungeon
 * can be picked in both the first and the third pass and end up with two events.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.MapZone;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.dungeon.mapEvents.PlaceMonstersMapEvent;

public class AddGhostsToDungeons extends CreateOverworldStep {
    private static final long serialVersionUID = 6627072742006145397L;

    @Override
    public String getDescription() {
        return JavaScanner.M("quests");
    }

    @Override
    public String getKey() {
        return "add_ghosts";
    }

    @Override
    public void execute(CreateOverworldContext context) {
        MapZone overworld = context.overworld;
        
        // One list is reused for all three passes and cleared before each refill. This works
        // because addManyGhosts reads it only while it runs.
        ArrayList<String> validDungeonTypes = new ArrayList<String>();

        validDungeonTypes.clear();
        validDungeonTypes.add("gremlin_1");
        validDungeonTypes.add("gremlin_2");
        validDungeonTypes.add("bandit_1");
        validDungeonTypes.add("bandit_2");
        // Half of the gremlin and bandit dungeons get one ghost; a bonus of 0.00 is passed to
        // Utils.roll here.
        addManyGhosts(context, overworld, validDungeonTypes, 0.50, 1, 1, 0.00);

        // Caves

        validDungeonTypes.clear();
        validDungeonTypes.add("cave_heat");
        validDungeonTypes.add("cave_forest");
        // A fifth of the heat and forest caves, with 0.25 passed as the bonus.
        addManyGhosts(context, overworld, validDungeonTypes, 0.20, 1, 1, 0.25);

        validDungeonTypes.clear();
        validDungeonTypes.add("gremlin_2");
        validDungeonTypes.add("bandit_2");
        // A second pass over the tougher variants: three quarters of them, with 0.10 passed as the
        // bonus.
        addManyGhosts(context, overworld, validDungeonTypes, 0.75, 1, 1, 0.10);
    }

    private void addManyGhosts(CreateOverworldContext context, MapZone overworld, ArrayList<String> dungeonTypes,
            double dungeonAmount, int min, int max, double bonus) {
        
        // Locations with no dungeon are filtered out first so the key check never reads a null
        // dungeon.
        ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;
        List<OverworldLocation> validDungeons = overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> dungeonTypes.contains(x.dungeon.key))
                .collect(Collectors.toList());
        
        // Math.round rounds half up, so for example 7 matches at 0.50 gives round(3.5) = 4 picks,
        // and 1 match at 0.20 gives round(0.2) = 0.
        int ghostToAdd = (int)Math.round(validDungeons.size() * dungeonAmount);

        List<OverworldLocation> selected = Utils.randomItems(validDungeons, ghostToAdd);

        for (OverworldLocation dungeon : selected) {
            // Each dungeon gets its own event so bonus rolls don't accumulate
            PlaceMonstersMapEvent placeMonster = new PlaceMonstersMapEvent("fayde", min, max);

            // Every call passes min = max = 1, so each event is 1-1, or 1-2 when the roll
            // succeeds.
            if (Utils.roll(bonus)) placeMonster.maximum++;

            System.out.println("\tplaced request for " + placeMonster.minimum + "-" + placeMonster.maximum
                    + " Fayde in " + dungeon.name);

            dungeon.mapgenEvents.add(placeMonster);
        }
    }

}
