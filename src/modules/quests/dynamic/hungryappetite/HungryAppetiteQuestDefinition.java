/*
 * Defines the hungry_appetite quest type, which only adventurer NPCs hand out. Each offer request
 * becomes a HungryAppetiteQuestOffer, built from the starting location entity, the zone, the
 * location name and the NPC giving the quest.
 */
package modules.quests.dynamic.hungryappetite;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

public class HungryAppetiteQuestDefinition extends QuestDefinition {

    /**
     * Returns 1 whatever zone is passed; the argument is not read.
     */
    public double getTownProbability(MapZone zone) {
        return 1;
    }

    public HungryAppetiteQuestDefinition(GameContextService game) {
        super("hungry_appetite");
        this.sources.add(NpcType.Adventurer);
    }

    /**
     * @see dot.quests.data.QuestDefinition#createOffer(int, int, dalrovel.localization.LocalizableText, dot.engine.component.Entity)
     **/
    @Override
    public QuestOffer createOffer(int startingZoneId, int startingLocationEntityId, LocalizableText locationNameText, Entity npcEntity) {
        // The location entity id goes before the zone id here because the offer constructor takes
        // them as (key, townEntityId, startingZoneId, ...).
        HungryAppetiteQuestOffer offer = new HungryAppetiteQuestOffer(key,
                startingLocationEntityId, startingZoneId, locationNameText, npcEntity);
        return offer;
    }

}
