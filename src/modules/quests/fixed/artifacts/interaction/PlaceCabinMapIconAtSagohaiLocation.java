/*
 * Immediate effect that, on the overworld only, marks Sagohai's home location with a cabin feature
 * and shows its name on the map. It finds the location whose owner entity id matches the id stored
 * in the artifact quest context. It then creates a cabin feature entity on that location's tile,
 * places it, and sets the location's display name. When not on the overworld, or when no location
 * matches, it returns false and changes nothing.
 */
package modules.quests.fixed.artifacts.interaction;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;

public class PlaceCabinMapIconAtSagohaiLocation implements ImmediateEffectFactory {
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("PlaceCabinMapIconAtSagohaiLocation",this);
	}

	@Override
	public boolean execute(GameContextService g, Entity subject, Params params) {
		EntityPlacerService entityPlacerService = g.entityPlacerService;
		EntityCreationService entityCreationService = g.entityCreationService;

		if (!g.isOverworld) return false;

		ArtifactQuestContext context = ArtifactQuestActions.getQuestContext();
		int locationSagohaiEntityId = context.locationSagohaiEntityId;

		ArrayList<OverworldLocation> overworldLocations = g.overworldData.overworldLocations;

		// Locations without an owner are filtered out first so the id comparison never reads a
		// null owner, and the first match wins.
		OverworldLocation sagohaiLocation = overworldLocations.stream()
			.filter(x->x.owner != null)
			.filter(x->x.owner.Id == locationSagohaiEntityId)
			.findFirst().orElse(null);
		if (sagohaiLocation == null) {
			Logger.warning("Failed to place cabin map icon. Sagohai house not found.");
			return false;
		}

		String featureKey = "overworld_cabin";
		Feature cabinFeature = FeatureBank.instance.getSafe(featureKey);
		if (cabinFeature == null) Logger.warning("Failed to find feature " + featureKey);

		MapPosition tilePosition = sagohaiLocation.getPosition();

		// The entity is created on the location's own tile, so the icon sits on the house
		// position.
		Entity cabinEntity = entityCreationService.feature(cabinFeature, tilePosition);
		entityPlacerService.placeSimpleEntity(cabinEntity);

		// set the name so it'll show up on map icon
		sagohaiLocation.nameText = LocalizableText.T("Sagohai's Cabin");
		sagohaiLocation.hideName = false;

		return true;
	}

	@Override
	public String getDescription(GameContextService g, Params params) {
		return null;
	}
}
