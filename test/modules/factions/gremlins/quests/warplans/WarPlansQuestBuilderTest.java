/*
 * Checks that WarPlansQuestBuilder offers no quest and adds no quest rooms when a region holds
 * gremlin fortresses but no town it can use. The context has a single region with id 1. Three
 * dungeon locations keyed "gremlin_fortress_1" stand at x 0 to 2, y 0, and no other overworld
 * location exists.
 */
package modules.factions.gremlins.quests.warplans;

import dot.GameContextService;
import dot.data.OverworldData;
import dot.data.dungeons.Dungeon;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.quests.QuestService;
import dalrovel.map.MapPosition;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WarPlansQuestBuilderTest {

    @Test
    void aRegionWithFortressesButNoSuitableTownGetsNoQuest() {
        CreateOverworldContext context = new CreateOverworldContext();
        context.service = new GameContextService();
        context.service.overworldData = new OverworldData();
        context.service.questService = new QuestService(context.service);
        context.regions.add(new TerritoryGrowth((byte) 1, 10));
        // Three entries of one tile each, all 1, so every fortress position falls in region 1.
        context.regionTerritory = new byte[][] {{1}, {1}, {1}};
        for (int x = 0; x < 3; x++) {
            Entity owner = new Entity();
            owner.mapSpatialComponent = new MapSpatialComponent(new MapPosition(x, 0));
            OverworldLocation fortress = new OverworldLocation(owner, OverworldLocationType.Dungeon);
            fortress.dungeon = new Dungeon();
            fortress.dungeon.key = "gremlin_fortress_1";
            context.service.overworldData.overworldLocations.add(fortress);
        }

        new WarPlansQuestBuilder().execute(context);

        assertTrue(context.service.questService.questOffers.isEmpty());
        // Quest rooms are checked too, so a builder that decorated fortresses without making an
        // offer would still fail.
        assertTrue(context.service.overworldData.overworldLocations.stream().allMatch(x -> x.questRooms.isEmpty()));
    }
}
