/*
 * Registers the restock-mission quest and the shop-keeper NPC types allowed to offer it. It builds
 * each offer for the NPC that receives it, and the offer chooses its items and reward from that
 * NPC.
 */
package modules.quests.dynamic.restockmission;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

public class RestockMissionQuestDefinition extends QuestDefinition
{
    @Override
    public QuestOffer createOffer(int startingZoneId, int startingLocationEntityId, LocalizableText locationName, Entity npcEntity)
    {
        // The starting location's entity id is passed both as the town entity id and as the start
        // location, so the quest's town is always the place where it was offered.
        return new RestockMissionQuestOffer(
                key,
                startingLocationEntityId,
                startingZoneId,
                startingLocationEntityId,
                locationName,
                npcEntity
        );
    }

    /**
     * Returns the same weight of 1 for every zone, whatever the zone is.
     */
    public double getTownProbability(MapZone zone) { return 1; }

    public RestockMissionQuestDefinition(GameContextService worldContext)
    {
        super("restock_mission");

        // Shop NPC types that can offer this quest.
        sources.add(NpcType.Apothecary);
        sources.add(NpcType.Archery);
        sources.add(NpcType.Bakery);
        sources.add(NpcType.BlacksmithArmourer);
        sources.add(NpcType.BlacksmithBlades);
        sources.add(NpcType.BlacksmithBludgeons);
        sources.add(NpcType.Blacksmith);
        sources.add(NpcType.Book);
        sources.add(NpcType.Botany);
        sources.add(NpcType.Butcher);
        sources.add(NpcType.Clothing);
        sources.add(NpcType.Grocer);
        sources.add(NpcType.Medicine);
        sources.add(NpcType.Potion);
    }
}
