/*
 * Declares the gremlin researcher quest type under the key "gremlin_researcher" and lets
 * Adventurer and Book NPC types offer it. Each offer is built from the starting zone, location,
 * location name and offering NPC, and the town probability is 1 for every zone.
 */
package modules.quests.dynamic.gremlinresearcher;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

public class GremlinResearcherQuestDefinition extends QuestDefinition
{
	public GremlinResearcherQuestDefinition(GameContextService context)
	{
		super("gremlin_researcher");
		
		this.sources.add(NpcType.Adventurer);
		this.sources.add(NpcType.Book);
	}
	
	@Override
	public QuestOffer createOffer(int startingZoneId, int startingLocationEntityId, LocalizableText locationName, Entity npcEntity)
	{
		return new GremlinResearcherQuestOffer(
			this.key, startingLocationEntityId, startingZoneId, locationName, npcEntity
		);
	}
	
	public double getTownProbability(MapZone zone)
	{
		return 1;
	}
}
