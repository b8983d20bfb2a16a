/*
 * A world-generation step that places the War Plans quest inside territory 1. It picks three
 * gremlin fortresses and a qualifying town there, chooses a quest-giving NPC, and fills a
 * WarPlansQuestContext. It then attaches one plan-carrying quest room to each fortress, stores the
 * context in global data and registers the offer. Each missing prerequisite logs a warning and
 * returns before any overworld data is modified.
 */
package modules.factions.gremlins.quests.warplans;

import dot.Logger;
import dot.data.items.SimpleItemStack;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.quests.QuestBuilderUtil;
import dot.quests.QuestService;
import dot.quests.data.NpcType;
import dot.services.data.GlobalDataService;
import dot.services.npcslot.NpcSlot;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.factions.gremlins.quests.warplans.roomdecorators.GremlinPlanning;

public class WarPlansQuestBuilder extends CreateOverworldStep{

    private static final long serialVersionUID = -998965740675398727L;

    @Override
    public String getKey() {
        return "add_war_plans_quest";
    }

    @Override
    public String getDescription() {
        return JavaScanner.M("quests");
    }

    @Override
    public void execute(CreateOverworldContext context) {
        QuestService questService = context.service.questService;
        GlobalDataService globalDataService = context.service.globalDataService;
        // Indexed [x][y] by map position, this grid gives the territory id of a tile. Both
        // location filters compare it with the chosen region's id.
        byte[][] regionTerritory = context.regionTerritory;

        // The region with territoryId 1 bounds every candidate dungeon and town.
        TerritoryGrowth newHaven = context.regions.stream().filter(x -> (x.territoryId == 1)).findFirst().orElse(null);
        if (newHaven == null) {
            Logger.warning("Failed to place war plans quest - could not find newHaven.");
            return;
        }

        ArrayList<OverworldLocation> overworldLocations = context.service.overworldData.overworldLocations;
        // The candidates are locations whose dungeon key is gremlin_fortress_1 or
        // gremlin_fortress_2 and whose tile lies in territory 1.
        List<OverworldLocation> dungeons = overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> "gremlin_fortress_2".equals(x.dungeon.key) || "gremlin_fortress_1".equals(x.dungeon.key))
                .filter(x -> regionTerritory[x.getPosition().x][x.getPosition().y] == newHaven.territoryId)
                .collect(Collectors.toList());

        // Three fortresses are needed because each one receives its own plan, so two or fewer
        // candidates abort the step.
        if(dungeons.size() < 3) {
            Logger.warning("Failed to place war plans quest - could not find dungeons.");
            return;
        }

        // The three picks are bound in order to the alpha, bravo and charlie plans and to location
        // ids 1 to 3 below.
        List<OverworldLocation> selected = Utils.randomItems(dungeons, 3);
        OverworldLocation dungeon1 = selected.get(0);
        OverworldLocation dungeon2 = selected.get(1);
        OverworldLocation dungeon3 = selected.get(2);

        // A town qualifies if it is a CitySettlement with a city_ or town_ dungeon key, is not
        // named nerton in any letter case, has a GuardCaptain reference, and lies in territory 1.
        List<OverworldLocation> possibleTowns = overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> x.type == OverworldLocationType.CitySettlement)
                .filter(x -> (x.dungeon.key.startsWith("city_") || x.dungeon.key.startsWith("town_")))
                .filter(x -> !x.name.equalsIgnoreCase("nerton"))
                .filter(x -> x.npcReferences.stream().anyMatch(y -> y.npcType == NpcType.GuardCaptain))
                .filter(x -> regionTerritory[x.getPosition().x][x.getPosition().y] == newHaven.territoryId)
                .collect(Collectors.toList());
        // A null result is treated as having no candidate town.
        OverworldLocation town = Utils.randomItem(possibleTowns);
        if (town == null) {
            Logger.warning("Failed to place war plans quest - could not find town.");
            return;
        }

        System.out.println("War Plans added to " + town.name);

        // The giver is chosen in order: a GuardCaptain without a quest, then any Adventurer
        // (hasQuest is not checked here), then QuestBuilderUtil.selectNpcPreferAdventurer.
        NpcSlot npc = town.npcReferences.stream().filter(x -> x.npcType == NpcType.GuardCaptain)
                .filter(x -> !x.hasQuest)
                .findFirst().orElse(null);
        if(npc == null){
            npc = town.npcReferences.stream().filter(x -> x.npcType == NpcType.Adventurer).findFirst().orElse(null);
        }

        if(npc == null){
            npc = QuestBuilderUtil.selectNpcPreferAdventurer(town);
        }

        if (npc == null) {
            Logger.warning("Unable to create bandit hunt quest, no npc found");
            return;
        }

        WarPlansQuestContext questContext = new WarPlansQuestContext();
        questContext.startEntityId = npc.entityId;
        questContext.townZoneId = town.starterFloorZoneId;
        questContext.townEntityId = town.owner.Id;
        questContext.townName = town.name;
        questContext.townNameText = town.nameText;
        questContext.startEntityShortName = npc.name;
        questContext.startEntityShortNameText = npc.nameText;
        questContext.startEntityFullName = npc.getFullName();
        questContext.startEntityFullNameText = npc.getFullNameText();
        questContext.rewardWisdom = 100;
        // Reputation is derived from wisdom: round(100 / 14.0) = round(7.14) = 7.
        questContext.rewardReputation = (int) Math.round(questContext.rewardWisdom / 14.0);
        questContext.rewardItems.add(new SimpleItemStack("gold", Utils.roundFive(160)));


        // The offer is built before the location ids are set. Its constructor reads only the town,
        // giver and description fields, which are already filled.
        WarPlansQuestOffer offer = new WarPlansQuestOffer(questContext);

        GremlinPlanning planning1 = new GremlinPlanning("gremlin_war_plans_alpha");
        GremlinPlanning planning2 = new GremlinPlanning("gremlin_war_plans_bravo");
        GremlinPlanning planning3 = new GremlinPlanning("gremlin_war_plans_charlie");

        dungeon1.questRooms.add(planning1);
        dungeon2.questRooms.add(planning2);
        dungeon3.questRooms.add(planning3);

        questContext.location1EntityId = dungeon1.owner.Id;
        questContext.location2EntityId = dungeon2.owner.Id;
        questContext.location3EntityId = dungeon3.owner.Id;

        // The key "war_plans" equals WarPlansQuestContext.QUEST_KEY, which load reads back in the
        // offer and its quest.
        globalDataService.setData("war_plans", questContext);
        questService.questOffers.add(offer);
        town.questCount++;
        // Flagging the NPC makes the GuardCaptain filter above skip it for a later quest.
        npc.hasQuest = true;
    }
}
