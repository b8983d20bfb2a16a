/*
 * Creates a dungeon entity for each placed dungeon in the context that is not a placeholder, using
 * its own name or a generated one and its own key, icon and hideName. Where the placement names a
 * faction influence, the faction key is resolved to a numeric id. The entity's alignment is set to
 * that id when the entity has an alignment component, and an influence structure with the given
 * amount is added.
 */
package dot.loading.loaders.worldmap.steps;

import dot.GameContextService;
import dot.Logger;
import dot.data.dungeons.NameGenerator;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.factions.FactionBank;
import dot.factions.FactionInfluenceService;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeonInfluence;

import dalrovel.localization.LocalizableText;

public class CreateDungeonEntities extends CreateOverworldStep {
	private static final long serialVersionUID = -1304642836717797270L;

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
		GameContextService service = context.service;
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;

		for (CreateOverworldPlacedDungeon placedDungeon : context.dungeons) {
			if (placedDungeon.isPlaceHolder())
				continue;

			LocalizableText nameText = placedDungeon.name;
			// A missing name or one with a blank key falls back to a generated name.
			if (nameText == null || nameText.isBlankKey())
				nameText = NameGenerator.nameText();

			Entity dungeonEntity = WorldMapUtil.addDungeon(context, placedDungeon.position, placedDungeon.dungeonKey,
					nameText, placedDungeon.hideName, placedDungeon.icon);

			// Copies hideName onto the overworld location right after the entity is created.
			dungeonEntity.overworldLocationComponent.overworldLocation.hideName = placedDungeon.hideName;

			CreateOverworldPlacedDungeonInfluence factionInfluence = placedDungeon.factionInfluence;
			if (factionInfluence == null)
				continue;

			// Matches the placement's faction key against each registered faction's key and takes
			// the first id found, or null when none matches.
			Integer factionId = FactionBank.instance.items.values().stream()
					.filter(x -> x.key.equals(factionInfluence.faction)).map(x -> x.id).findFirst().orElse(null);

			// For an unknown faction key, the dungeon entity stays on the map but gets neither an
			// alignment nor influence.
			if (factionId == null) {
				Logger.information("Failed to find faction by ID '" + factionInfluence.faction + "'.");
				continue;
			}

			// An alignment component is optional; without it only the influence structure is
			// added.
			if (dungeonEntity.alignmentComponent != null)
				dungeonEntity.alignmentComponent.factionId = factionId;

			factionInfluenceService.addInfluenceStructure(dungeonEntity, factionInfluence.faction,
					factionInfluence.amount);
		}
	}
}
