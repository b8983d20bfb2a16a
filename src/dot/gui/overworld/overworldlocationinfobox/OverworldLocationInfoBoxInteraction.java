/*
 * Builds the two event handlers that an OverworldLocationInfoBox subscribes: one toggles the flag
 * picker, the other replaces the flag placed on the location. They act only through the panel
 * passed in, and for flags through the location's flagId and flagEntityId fields.
 */
package dot.gui.overworld.overworldlocationinfobox;

import dot.GameContextService;
import dot.Logger;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.gui.overworld.overworldlocationinfobox.events.FlagSelectedEvent;
import dot.gui.overworld.overworldlocationinfobox.events.ShowFlagSelectionEvent;
import dot.items.IConsumes;
import dot.mapgen3.Feature;

public class OverworldLocationInfoBoxInteraction {
	public static IConsumes<FlagSelectedEvent> flagSelected(final OverworldLocationInfoBox parent) {
		return event -> {
			final var service = GameContextService.serviceLocator;
			final var entityPlacerService = service.entityPlacerService;
			final var entityCreationService = service.entityCreationService;
			final byte newFlagId = event.flagId;
			final Entity overworldLocationEntity = parent.locationEntity;
			final OverworldLocation overworldLocation = parent.location;
			final byte currentFlagId = overworldLocation.flagId;
			final int currentFlagEntityId = overworldLocation.flagEntityId;
			// Picking the current flag changes nothing and leaves the picker open.
			if (newFlagId == currentFlagId) {
				return;
			}
			// remove existing flag
			if (currentFlagEntityId > 0) {
				entityPlacerService.removeEntity(currentFlagEntityId);
			}
			overworldLocation.flagId = -1;
			overworldLocation.flagEntityId = -1;
			// A zero or negative id means no flag: the old one is already removed, so only the
			// picker closes.
			if (newFlagId <= 0) {
				parent.closeFlagSelection();
				return;
			}
			String featureKey = "overworld_flag_" + newFlagId;
			Feature feature = Feature.getSafe(featureKey);
			// With no matching feature, the old flag stays removed, the location stays flagless
			// and the picker stays open.
			if (feature == null) {
				Logger.information("Failed to find feature " + featureKey);
				return;
			}
			final var overworldPosition = overworldLocationEntity.getMapPosition();
			final var flagEntity = entityCreationService.feature(feature, overworldPosition);
			entityPlacerService.placeSimpleEntity(flagEntity, true);
			flagEntity.mapSpatialComponent.isDiscovered = true;
			overworldLocation.flagId = newFlagId;
			overworldLocation.flagEntityId = flagEntity.Id;
			parent.closeFlagSelection();
		};
	}

	public static IConsumes<ShowFlagSelectionEvent> itemSelected(final OverworldLocationInfoBox parent) {
		return event -> {
			final var flagSelection = parent.flagSelection;
			if (flagSelection != null) {
				parent.closeFlagSelection();
				return;
			}
			parent.openFlagSelection();
		};
	}
}
