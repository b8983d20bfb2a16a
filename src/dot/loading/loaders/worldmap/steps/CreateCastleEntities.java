/*
 * Turns the context's gremlin and bandit placements into dungeon entities through
 * WorldMapUtil.addDungeon, and registers each one as an influence structure for its faction.
 * Gremlins are processed first: the starter castle if there is one, then about half of the
 * remaining sites as small burrows, with the rest becoming large fortresses. While the starter
 * castle and the small burrows are created, a selector keeps those closest to the starter town,
 * and one of them is stored as context.gremlinQuestDungeon. Bandit castles are then split into a
 * random small share and a large remainder. Both methods work on copies, so the context's
 * placement lists are not changed.
 */
package dot.loading.loaders.worldmap.steps;

import dot.GameContextService;
import dot.data.dungeons.NameGenerator;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.factions.FactionInfluenceService;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedCastle;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.rand.RejectionSampler;

import java.util.ArrayList;
import java.util.function.Consumer;

public class CreateCastleEntities extends CreateOverworldStep {
	private static final long serialVersionUID = -2790570380766718863L;

	@Override
	public String getDescription() {
		return JavaScanner.M("creating game objects");
	}

	@Override
	public String getKey() {
		return "create_castle_entities";
	}

	@Override
	public void execute(CreateOverworldContext context) {
		addGremlinsCastles(context);
		addBanditCastles(context);
	}

	private void addBanditCastles(CreateOverworldContext context) {
		GameContextService service = context.service;
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;

		// Copied so that taking out the small castles leaves context.banditCastles untouched.
		ArrayList<CreateOverworldPlacedCastle> castleList = new ArrayList<>(context.banditCastles);
		// Bandit names come from the context's shared sampler, while gremlins use their own
		// sampler below.
		RejectionSampler<LocalizableText> nameSampler = context.nameSampler;

		// Given a fraction of 0.25 rather than a count. The chosen castles are taken out of
		// castleList, so the later loop sees only the rest as large castles.
		ArrayList<CreateOverworldPlacedCastle> smallBanditCastles = Utils.randomItemsAndTakeOut(castleList, .25);
		for (CreateOverworldPlacedCastle castle : smallBanditCastles) {
			LocalizableText nameText = nameSampler.sample();
			nameText = NameGenerator.castleNameText(nameText);

			Entity dungeon = WorldMapUtil.addDungeon(context, castle.position, "bandit_1", nameText, false,
					"overworld_castle_small_red");
			// Small castles carry influence 50 and large ones 100, the same values as the gremlin
			// burrows and fortresses.
			factionInfluenceService.addInfluenceStructure(dungeon, "bandit", 50);
		}

		ArrayList<CreateOverworldPlacedCastle> largeBanditCastles = castleList;
		for (CreateOverworldPlacedCastle castle : largeBanditCastles) {
			LocalizableText nameText = nameSampler.sample();
			nameText = NameGenerator.castleNameText(nameText);

			Entity dungeon = WorldMapUtil.addDungeon(context, castle.position, "bandit_2", nameText, false,
					"overworld_castle_large_red");
			factionInfluenceService.addInfluenceStructure(dungeon, "bandit", 100);
		}
	}

	private void addGremlinsCastles(CreateOverworldContext context) {
		GameContextService service = context.service;
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;

		ArrayList<CreateOverworldPlacement> dungeonList = new ArrayList<>(context.gremlinDungeons);
		// A fresh sampler over gremlin names, kept separate from context.nameSampler.
		RejectionSampler<LocalizableText> nameSampler = new RejectionSampler<LocalizableText>(
				NameGenerator::gremlinNameText);

		MapPosition starterTownPosition = context.starterTown.position;
		// Keeps every dungeon tied for the smallest straight-line distance to the starter town. A
		// closer one clears the list, and an exact tie is added. For example, distances 12, 9 and
		// 9 give [A], then [B], then [B, C], and select then picks B or C at random.
		var questLocationSelector = new Consumer<Entity>() {
			public final ArrayList<Entity> questLocations = new ArrayList<>();
			public double distanceToStarterTown = Double.MAX_VALUE;

			@Override
			public void accept(Entity dungeon) {
				double distance = dungeon.lineDistanceTo(starterTownPosition);

				if (distance < distanceToStarterTown) {
					questLocations.clear();
					questLocations.add(dungeon);
					distanceToStarterTown = distance;
				} else if (distance == distanceToStarterTown)
					questLocations.add(dungeon);
			}

			// The list is empty when there is no starter castle and no small burrow; what happens
			// then rests with Utils.randomItem.
			public Entity select() {
				return Utils.randomItem(questLocations);
			}
		};

		if (context.starterCastle != null) {
			LocalizableText nameText = nameSampler.sample();
			nameText = NameGenerator.burrowNameText(nameText);

			Entity dungeon = WorldMapUtil.addDungeon(context, context.starterCastle.position, "gremlin_fortress_1",
					nameText, false, "overworld_gremlinfortress_small");

			factionInfluenceService.addInfluenceStructure(dungeon, "gremlin", 50);
			// Removed so that the starter site is not created a second time as a burrow or
			// fortress.
			dungeonList.remove(context.starterCastle);

			context.starterCastleEntity = dungeon;
			questLocationSelector.accept(dungeon);
		}

		int dungeonCount = dungeonList.size();

		// Half of the remaining sites, rounded by Utils.weightedRound; for example, 5 sites give
		// 2.5, which becomes 2 or 3.
		int smallGremlinDungeonCount = Utils.weightedRound(dungeonCount * .5);
		ArrayList<CreateOverworldPlacement> smallGremlinDungeons = Utils.randomItemsAndTakeOut(dungeonList,
				smallGremlinDungeonCount);
		for (CreateOverworldPlacement placement : smallGremlinDungeons) {
			LocalizableText nameText = nameSampler.sample();
			nameText = NameGenerator.burrowNameText(nameText);

			Entity dungeon = WorldMapUtil.addDungeon(context, placement.position, "gremlin_fortress_1", nameText,
					false, "overworld_gremlinfortress_small");

			factionInfluenceService.addInfluenceStructure(dungeon, "gremlin", 50);
			questLocationSelector.accept(dungeon);
		}

		// Only the starter castle and the small burrows can be chosen, because the large
		// fortresses are created after this call.
		context.gremlinQuestDungeon = questLocationSelector.select();

		ArrayList<CreateOverworldPlacement> largeGremlinDungeons = dungeonList;
		for (CreateOverworldPlacement placement : largeGremlinDungeons) {
			LocalizableText nameText = nameSampler.sample();
			nameText = NameGenerator.fortressNameText(nameText);

			Entity dungeon = WorldMapUtil.addDungeon(context, placement.position, "gremlin_fortress_2", nameText,
					false, "overworld_gremlinfortress_large");

			factionInfluenceService.addInfluenceStructure(dungeon, "gremlin", 100);
		}
	}
}
