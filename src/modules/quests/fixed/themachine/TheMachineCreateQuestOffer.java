/*
 * Places The Machine quest in the world. The public create finds the dungeon keyed
 * temple_dungeon_arallu, spawns an overworld lamassu on a walkable tile near it with a wander
 * area, then gives every qualifying town's innkeeper a quest offer. If the dungeon is missing it
 * logs and returns before any spawn or offer, while the monster is spawned even when no town gets
 * an offer. The private create fills a fresh TheMachineQuestContext per town, builds the offer
 * from it, links offer and context both ways and registers the offer with the quest service.
 */
package modules.quests.fixed.themachine;

import dot.GameContextService;
import dot.Logger;
import dot.data.map.ZoneCache;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.stream.Collectors;

import modules.quests.fixed.themachine.content.TheMachineDialogExtenders;

public class TheMachineCreateQuestOffer {
    public void create(GameContextService service) {
        var overworldLocations = service.overworldData.overworldLocations;
        var overworld = ZoneCache.instance.get(service.overworldData.overworldZoneId);

        // Qualifying towns have a dungeon, are CitySettlement, are not named nerton in any case,
        // have a dungeon key starting with town_ or city_, and list an innkeeper; distinct drops
        // entries that are equal by equals.
        var towns = overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> x.type == OverworldLocationType.CitySettlement)
                .filter(x -> !x.name.equalsIgnoreCase("nerton"))
                .filter(x -> x.dungeon.key.startsWith("town_") || x.dungeon.key.startsWith("city_"))
                .filter(x -> x.npcReferences.stream().anyMatch(y -> y.npcType == NpcType.Innkeeper))
                .distinct()
                .collect(Collectors.toList());

        // Only the first location with that dungeon key is used.
        var selectedDungeon = overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> x.dungeon.key.equals("temple_dungeon_arallu"))
                .findFirst().orElse(null);
        if (selectedDungeon == null) {
            Logger.information("Failed to find dungeon for The Machine quest");
            return;
        }

        var monsterType = MonsterBank.instance.get("overworld_lamassu");

        var aralluPosition = selectedDungeon.getPosition();

        // The wander area is derived from the dungeon position, not from the start tile chosen
        // below.
        MapArea wanderArea = aralluPosition.createArea(12, 8);
        var validPositions = new ArrayList<MapPosition>();
        // Scans a 5 by 5 block centered on the dungeon, offsets -2 to 2 on each axis for 25 tiles,
        // keeping only those walkable on the overworld map; the dungeon tile itself is one
        // candidate.
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                var possiblePosition = aralluPosition.shift(x, y);
                if (overworld.map.isWalkable(possiblePosition.x, possiblePosition.y)) {
                    validPositions.add(possiblePosition);
                }
            }
        }

        var startPosition = Utils.randomItem(validPositions);

        final Entity monsterEntity = service.entityCreationService.monster(monsterType, startPosition, null);
        // The wander area is set after creation and before the entity is added to the overworld.
        monsterEntity.mapBehaviorComponent.wanderArea = wanderArea;
        overworld.entities.add(monsterEntity);

        var didCreate = false;

        // Each town gets its own context and offer, so several towns can each hold a separate
        // offer for the same dungeon.
        for (var x : towns) {
            var npc = x.npcReferences.stream().filter(y -> y.npcType == NpcType.Innkeeper).findFirst().orElse(null);
            if (npc == null) continue;

            didCreate = true;
            this.create(service, x, npc, selectedDungeon);
        }

        // didCreate stays false only if no town yields an innkeeper, for instance when the town
        // list is empty.
        if (!didCreate) {
            Logger.information("Unable to create the_machine quest, no npc found");
        }
    }

    private void create(GameContextService service, OverworldLocation town, NpcSlot npc, OverworldLocation dungeon) {
        // A new context per offer; nothing is shared between towns.
        TheMachineQuestContext context = new TheMachineQuestContext();

        npc.hasQuest = true;
        context.questStartNpcId = npc.entityId;
        context.questStartNpcName = npc.getFullName();
        context.questStartNpcNameText = npc.getFullNameText();

        // Fixed rewards: 200 wisdom and no reputation; rewardItems keeps its empty default.
        context.wisdomReward = 200;
        context.reputationReward = 0;

        context.locationDungeonName = dungeon.getName();
        context.locationDungeonNameText = dungeon.getNameText();
        context.locationDungeonEntityId = dungeon.owner.Id;
        context.locationStartName = town.getName();
        context.locationStartNameText = town.getNameText();
        context.startLocationEntityId = town.owner.Id;
        context.locationStartZoneId = town.starterFloorZoneId;

        // Context fields must be filled before this line because the offer constructor reads the
        // start zone, start entity, start name text, npc id and job description from it.
        var offer = new TheMachineQuestOffer(context);
        context.questOffer = offer;
        // questKey is copied from the offer so context and offer carry the same key.
        context.questKey = offer.questKey;

        // The dialog extender is built after questOffer has been set on the context.
        offer.dialogueExtenders.add(TheMachineDialogExtenders.questOffer(context));

        service.questService.questOffers.add(offer);
        // Incremented once for each offer placed in the town.
        town.questCount += 1;
    }
}
