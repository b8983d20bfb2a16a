/*
 * Turns furniture that sits in the player's house in a city zone into furniture the player can
 * pick up again, as if the player had placed it. execute first finds the first room decorated as
 * "player_house" and builds a list of PlaceFurniture placement params from the furniture items in
 * ItemBank. It then matches feature entities inside the house against those params by feature key.
 * Each match that is not yet flagged gets player-placed flags and a hover area, and a storage
 * interaction when its params ask for one. Flagged entities are skipped, so running the step again
 * changes nothing already converted.
 */
package dot.gamestate.preparezone.steps.compatability;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.items.ItemBank;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MouseHoverComponent;
import dot.engine.component.PlayerInteractionComponent;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.mapgen3.Feature;
import dot.mapgen3.PlacedRoom;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.map.MapArea;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MakeHouseFurniturePickupable implements PrepareZoneStep {

	@Override
	public void execute(GameContextService service, PrepareZoneContext context) {
		TileMap activeMap = service.activeMap;
		MapZone currentZone = service.currentZone;

		//
		// Get the house area
		//
		boolean isSettlement = StringUtils.isEqual(currentZone.dungeonType, "city");
		// Only zones whose dungeonType is "city" can hold the player house; every other zone is
		// left untouched.
		if (!isSettlement) {
			return;
		}

		ArrayList<PlacedRoom> rooms = activeMap.rooms;
		if (rooms == null) {
			return;
		}
		// Only the first room with the "player_house" decorator is used; rooms without a decorator
		// key are filtered out before the comparison.
		PlacedRoom playerHouseRoom = rooms.stream()
				.filter(x -> x.decoratorKey != null)
				.filter(x -> StringUtils.isEqual(x.decoratorKey, "player_house"))
				.findFirst()
				.orElse(null);

		if (playerHouseRoom == null) {
			return;
		}

		// The room area is widened with expand(1), so entity positions just past the room's own
		// area still count as inside the house.
		MapArea houseArea = playerHouseRoom.mapArea().expand(1);

		//
		// Get keys for player placable furniture
		//
		List<Params> furniturePlacementParams = ItemBank.instance.items.values().stream()
				.filter(x -> x.isType("furniture"))
				.filter(x -> x.itemActions != null)
				.flatMap(x -> x.itemActions.stream())
				.flatMap(x -> x.effects.stream())
				.filter(x -> x.outputs != null)
				.filter(x -> x.outputs.size() > 0)
				.map(x -> x.outputs.get(0))
				.filter(x -> x.type.key.equals("PlaceFurniture"))
				.map(x -> x.params)
				.collect(Collectors.toList());

		// furniturePlacementParams holds one Params for the first output of each effect on each
		// furniture item action, kept only when that output's type key is "PlaceFurniture". Its
		// "key" is compared with feature keys below, and "itemKey" and "playerStorage" are read
		// per match.
		List<String> furnitureKeys = furniturePlacementParams.stream()
				.map(x -> x.getStr("key"))
				.collect(Collectors.toList());

		//
		// Get any furniture that hasn't been converted yet
		//
		List<Entity> houseEntities = currentZone.entities.stream()
				.filter(x -> x.mapSpatialComponent != null) // include only spatial entities
				.filter(x -> x.featureComponent != null)
				.filter(x -> houseArea.contains(x.getMapPosition())) // include only entities in the house
				.collect(Collectors.toList());

		// A house entity counts as placeable furniture when its feature key equals one of the
		// placement "key" values.
		List<Entity> houseFurniturePlaceable = houseEntities.stream()
				.filter(x -> furnitureKeys.contains(x.featureComponent.feature.key))
				.collect(Collectors.toList());

		// A missing "player_placed" flag marks furniture not yet converted, which keeps repeated
		// runs of this step from redoing work.
		List<Entity> houseFurnitureToFix = houseFurniturePlaceable.stream()
				.filter(x -> x.featureComponent.getFlag("player_placed") == null)
				.collect(Collectors.toList());

		//
		// Modify each furniture
		//
		for (Entity entity : houseFurnitureToFix) {
			// If several items place the same feature key, the first matching params in list order
			// decides the itemKey and storage setting.
			Params matching = furniturePlacementParams.stream()
					.filter(x -> x.getStr("key").equals(entity.featureComponent.feature.key))
					.findFirst()
					.orElse(null);
			if (matching == null) {
				continue;
			}
			
			FeatureComponent featureComponent = entity.featureComponent;
			Feature feature = featureComponent.feature;
			String itemKey = matching.getStr("itemKey");
			// "player_placed_item" stores the item key from the matching params, linking the
			// feature to the item that places it.
			featureComponent.addFlag("player_placed", "true");
			featureComponent.addFlag("player_placed_item", itemKey);
			setMouseHover(entity, feature);
			
			// A missing "playerStorage" param counts as false, so the entity gets no storage
			// interaction.
			boolean playerStorage = matching.getBoolean("playerStorage", false);
			if (playerStorage) {
				setPlayerStorage(service, entity);
			}
		}
	}

	/**
	 * Creates the interaction component if needed, then adds the "PlayerAccessStorage" effect as
	 * conditional effects built by ImmediateEffectService. It adds nothing if the entity already
	 * has any conditional effect, or if the bank has no such effect, in which case it logs an
	 * error.
	 */
	private void setPlayerStorage(GameContextService service, Entity entity) {
		ImmediateEffectService immediateEffectService = service.immediateEffectService;
		
		if (entity.playerInteractionComponent == null) {
			entity.playerInteractionComponent = new PlayerInteractionComponent();
		}
		
		//
		// Don't add storage immediate effect if we already have one
		//
		if (!entity.playerInteractionComponent.conditionalEffects.isEmpty()) {
			return;
		}
		
		ImmediateEffect immediateEffect = ImmediateEffectBank.instance.getSafe("PlayerAccessStorage");
		if (immediateEffect == null) {
			Logger.logError("Failed to find immediate effect PlayerAccessStorage");
			return;
		}

		ArrayList<ImmediateEffectReference> immediateEffects = new ArrayList<>();
		immediateEffects.add(new ImmediateEffectReference(immediateEffect));
		ArrayList<ConditionalImmediateEffect> conditionals = immediateEffectService.convertToConditional(immediateEffects);
		entity.playerInteractionComponent.conditionalEffects.addAll(conditionals);
	}

	/**
	 * Always replaces any hover component the entity had. By default the hover box is the
	 * feature's width and height. When the feature defines its own hover component, a fresh
	 * component instead copies that one's offsets and size.
	 */
	private void setMouseHover(Entity entity, Feature feature) {
		entity.mouseHoverComponent = new MouseHoverComponent();
		entity.mouseHoverComponent.hoverWidth = feature.width;
		entity.mouseHoverComponent.hoverHeight = feature.height;
		if (feature.mouseHoverComponent != null) {
			entity.mouseHoverComponent = new MouseHoverComponent();
			entity.mouseHoverComponent.hoverOffsetX = feature.mouseHoverComponent.hoverOffsetX;
			entity.mouseHoverComponent.hoverOffsetY = feature.mouseHoverComponent.hoverOffsetY;
			entity.mouseHoverComponent.hoverWidth = feature.mouseHoverComponent.hoverWidth;
			entity.mouseHoverComponent.hoverHeight = feature.mouseHoverComponent.hoverHeight;
		}
	}

}
