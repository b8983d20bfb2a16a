/*
 * Opens trading with a shop, preferring to start the shopkeeper NPC's dialog over opening the shop
 * screen directly. Without a shop_key param, it looks for a shopkeeper in the source's room, then
 * near the source, and takes the shop key from that NPC. With a key, it searches all entities for
 * an NPC carrying that key. If no NPC is found, or the NPC's dialog key resolves to nothing, the
 * map interaction service opens the shop by key and its result is returned.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.DialogService;
import dot.interaction.MapInteractionService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.PlacedRoom;
import dot.mapregion.MapRegionService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapArea;

import java.util.Comparator;

public class TradeWithShop implements ImmediateEffectFactory {
	
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("TradeWithShop", this);
	}

	@Override
	public boolean execute(GameContextService contextService, Entity source, Params tool) {
		TileMap activeMap = contextService.activeMap;
		MapRegionService mapRegionService = contextService.mapRegionService;
		
		MapInteractionService mapInteractionService = contextService.mapInteractionService;
		DialogService dialogService = contextService.dialogService;

		String shopKey = tool.getStr("shop_key", null);
		
		Entity matchingEntity = null;
		if (shopKey == null) {
			//Preferred method: Trigger dialog with shopkeeper NPC (if present)
			//  Try to find shop entity in the same room
			if (activeMap.rooms != null) {
				MapArea entityArea = source.getMapArea();
				// The room used is the first placed room whose area contains the source's map
				// area.
				PlacedRoom room = activeMap.rooms.stream()
						.filter(x -> x.contains(entityArea))
						.findFirst()
						.orElse(null);
				if (room != null) {
					MapArea roomArea = room.mapArea();

					// Booleans order false before true, so reversed() puts the room's building
					// owner first and the rest follow by distance. An owner 6 tiles away therefore
					// wins over another shopkeeper 2 tiles away.
					matchingEntity = mapRegionService.getEntitiesAtArea(roomArea).stream()
						.filter(x -> x.npcComponent != null)
						.filter(x -> x.npcComponent.shopKey != null)
						.filter(x -> x.mapSpatialComponent != null)
						.filter(x -> x.mapSpatialComponent.intersects(roomArea))
						.sorted(
								Comparator
									.comparing((Entity x) -> x.Id == room.buildingOwnerEntityId).reversed()
									.thenComparingDouble(x -> x.lineDistanceTo(source))
								)
						.findFirst()
						.orElse(null);
				}
			}

			if (matchingEntity == null) {
				// This fallback applies when there are no rooms, no room contains the source, or
				// the room has no shopkeeper; it picks the nearest shopkeeper under a line
				// distance of 4.
				matchingEntity = mapRegionService.getNearbyEntities(source.getCenterPosition(), 8).stream()
						.filter(x -> x.npcComponent != null)
						.filter(x -> x.npcComponent.shopKey != null)
						.filter(x -> x.lineDistanceTo(source) < 4)
						.sorted(Comparator.comparingDouble(x -> x.lineDistanceTo(source)))
						.findFirst()
						.orElse(null);
			}

			if (matchingEntity == null) {
				return true;
			}
			shopKey = matchingEntity.npcComponent.shopKey;
		}
		// A final copy is needed because the lambda below can't capture shopKey, which is
		// reassigned above.
		String finalShopKey = shopKey;

		// The entity is null here only when shop_key came from the params; the first NPC in
		// entity-manager order with that key is used, not the nearest one.
		if (matchingEntity == null) {
			matchingEntity = EntityManager.instance.getEntities().stream()
					.filter(x -> x.npcComponent != null)
					.filter(x -> x.npcComponent.shopKey != null)
					.filter(x -> x.npcComponent.shopKey.equals(finalShopKey))
					.findFirst()
					.orElse(null);
		}
		
		if (matchingEntity == null) {
			return mapInteractionService.openShop(shopKey);
		}
		
		DialogConversationFactory dialog = DialogBank.instance.getSafe(matchingEntity.npcComponent.dialogKey);
		if (dialog == null) {
			return mapInteractionService.openShop(shopKey);
		}
		
		DialogConversation conversation = dialog.create(contextService, matchingEntity);
		// Unlike the missing-dialog case, a null conversation returns false and does not open the
		// shop.
		if (conversation == null)
			return false;
		
		dialogService.initiateDialog(conversation, matchingEntity);
		return true;
	}
	
	@Override
	public String getDescription(GameContextService contextService, Params tool) {
		return null;
	}
}
