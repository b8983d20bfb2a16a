/*
 * Defines the weapon_experiment quest. It is offered by archery, blade-smith and bludgeon-smith
 * NPCs, has probability 1 for any town zone, and builds a WeaponExperimentQuestOffer for the given
 * NPC.
 */
package modules.quests.dynamic.weaponexperiment;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

public class WeaponExperimentQuestDefinition extends QuestDefinition {

	@Override
	public QuestOffer createOffer(
			int startingZoneId, int startingLocationEntityId, LocalizableText locationName, Entity npcEntity) {
		// The starting location id goes into the offer's town entity id slot, ahead of the zone
		// id.
		return new WeaponExperimentQuestOffer(key, startingLocationEntityId, startingZoneId, locationName, npcEntity);
	}

	public double getTownProbability(MapZone zone) {
		return 1;
	}

	public WeaponExperimentQuestDefinition(GameContextService service) {
		super("weapon_experiment");
		
		sources.add(NpcType.Archery);
		sources.add(NpcType.BlacksmithBlades);
		sources.add(NpcType.BlacksmithBludgeons);
		
	}
	
}
