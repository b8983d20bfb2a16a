/*
 * Defines the advertising assistance quest. The constructor fixes its key and the four NPC types
 * that can give it. createOffer turns a chosen zone, location and NPC into an
 * AdvertisingAssistQuestOffer.
 */
package modules.quests.dynamic.advertistingassist;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

public class AdvertisingAssistQuestDefinition extends QuestDefinition
{
	@Override
	public QuestOffer createOffer(int zoneEntityId, int locationEntityId, LocalizableText locationNameText, Entity npcEntity)
	{
		return new AdvertisingAssistQuestOffer(key, locationEntityId, zoneEntityId, locationNameText, npcEntity);
	}

	public double getTownProbability(MapZone zone)
	{
		// The same value 1 is returned for every zone; the zone argument is not read.
		return 1;
	}

	public AdvertisingAssistQuestDefinition(GameContextService context)
	{
		super("advertising_assist");

		sources.add(NpcType.Bakery);
		sources.add(NpcType.Butcher);
		sources.add(NpcType.Grocer);
		sources.add(NpcType.Medicine);
	}
}
