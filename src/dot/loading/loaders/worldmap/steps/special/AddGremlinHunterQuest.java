/*
 * Creates the gremlin king quest between the starter town and the quest gremlin dungeon that
 * earlier steps stored as entities in the context, and attaches an AssignGremlinKingDeath map
 * event to that dungeon. If either entity is missing, it logs a warning and adds nothing.
 */
package dot.loading.loaders.worldmap.steps.special;

import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.data.mapgen.MapgenEventBank;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;

import modules.quests.fixed.gremlinchief.GremlinKingQuestDefinition;

public class AddGremlinHunterQuest extends CreateOverworldStep {
	private static final long serialVersionUID = 7924607554571113031L;
	
	@Override
	public String getKey() { return "add_gremlin_hunter_quest"; }

	@Override
	public String getDescription() { return JavaScanner.M("quests"); }

	
	@Override
	public void execute(CreateOverworldContext context) {
		GremlinKingQuestDefinition quest = new GremlinKingQuestDefinition();
		
		Entity starterTownEntity = context.starterTownEntity;
		if (starterTownEntity == null) {
			Logger.warning("Gremlin Terror quest: No starting town.");
			return;
		}
		
		Entity gremlinQuestDungeon = context.gremlinQuestDungeon;
		if (gremlinQuestDungeon == null) {
			Logger.warning("Gremlin Terror quest: No quest gremlin dungeon.");
			return;
		}
		
		// Resolve the overworld locations of the town and the dungeon
		OverworldLocation town = starterTownEntity.overworldLocationComponent.overworldLocation;
		OverworldLocation dungeon = gremlinQuestDungeon.overworldLocationComponent.overworldLocation;
		
		// Add the map event
		MapgenEvent mapEventFactory = MapgenEventBank.instance.get("AssignGremlinKingDeath");
		MapgenEvent mapEvent = mapEventFactory.create(new Params());
		dungeon.mapgenEvents.add(mapEvent);
		
		// The dungeon comes before the town in this create call.
		quest.create(context.service, dungeon, town);
		
	} 

}
