/*
 * Lets the player place a trap feature from an item in two phases. Execute validates the feature
 * and item keys and the Waiting state, then starts a tile-selection request and returns straight
 * away. The callback, place, runs only after the player picks a tile. It creates the feature
 * tagged as player placed, uses up one of the item, plays a sound and ends the turn.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.TileSelectionTarget;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.shapes.RectangleTargetShape;
import dot.data.abilities.targetting.shapes.SquareTargetShape;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.gui.tileselection.ITileSelectAction;
import dot.gui.tileselection.TargetSelectionResult;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.PlayerInventory;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class PlayerPlaceTrap implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("PlayerPlaceTrap", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {
        PlayerStateService playerStateService = service.playerStateService;
        TileInputRequestService tileInputRequestService = service.tileInputRequestService;
        
        // Two params are both required. "key" names the feature to place and "itemKey" names the
        // item used up; each is checked against its bank, and a failed check logs a warning and
        // returns false.
        String featureKey = params.getStr("key", null);
        if (featureKey == null) {
        	Logger.warning("Attempt to PlayerPlaceTrap with no feature specified.");
        	return false;
        }
        
        Feature feature = FeatureBank.instance.getSafe(featureKey);
        if (feature == null) {
        	Logger.warning("Attempt to PlayerPlaceTrap, but feature with key " + featureKey + " does not exist.");
        	return false;
        }
        
        String itemKey = params.getStr("itemKey", null);
        if (itemKey == null) {
        	Logger.warning("Attempt to PlayerPlaceTrap with no associated item specified.");
        	return false;
        }
        
        ItemData item = ItemBank.instance.getSafe(itemKey);
        if (item == null) {
        	Logger.warning("Attempt to PlayerPlaceTrap, but item with key " + itemKey + " does not exist.");
        	return false;
        }
        
        // Checked after the key lookups, so a misconfigured effect logs its warning even outside
        // the Waiting state.
        PlayerState state = playerStateService.getState();
        if (state != PlayerState.Waiting) {
        	return false;
        }

        // Tiles must be empty and unblocked, with no creature and no player on them. The same
        // rules apply to the clicked tile and to every tile the trap would cover.
        AllowedTargets allowedTargets = new AllowedTargets();
        allowedTargets.allowCreature = false;
        allowedTargets.allowEmpty = true;
        allowedTargets.allowPlayer = false;
        allowedTargets.allowBlocked = false;
        
        AoeTargeting aoeTargeting = new AoeTargeting();
        // The target area is sized to the feature's width and height, so a multi-tile trap is
        // accepted only if its whole footprint passes the allowed-target rules. The selection
        // itself is a single tile.
        RectangleTargetShape targetShape = new RectangleTargetShape(feature.width, feature.height, true);
        SquareTargetShape selectionShape = new SquareTargetShape(1, 1, null);
        aoeTargeting.selectionAreaShape = selectionShape;
        aoeTargeting.selectionAreaAllowedTargets = allowedTargets;
        aoeTargeting.targetAreaShape = targetShape;
        aoeTargeting.targetAreaAllowedTargets = allowedTargets;
        
        TileSelectionTarget target = new TileSelectionTarget();
        target.type = AbilityTargetType.TileSelection;
        target.aoeTargeting = aoeTargeting;
        
        // Captures the already resolved feature and item key, so the callback does not look them
        // up again.
        ITileSelectAction action = (position, result) -> {
        	place(service, result, feature, itemKey, params);
        };
        
        // The player state is not changed here. The turn ends only if the callback runs and places
        // the trap.
        tileInputRequestService.selectTile(action, target, null);
        return true;
	}
    
    private void place(
    		GameContextService service,
    		TargetSelectionResult result, 
    		Feature feature, 
    		String itemKey, 
    		Params params) 
    {
        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        SoundService soundService = service.soundService;
        PlayerInventory playerInventory = service.playerInventory;
        PlayerStateService playerStateService = service.playerStateService;
        
        // With no first position, nothing is placed, no item is used and the turn is not ended.
        MapPosition position = result.getFirstPosition();
        if (position == null) {
        	return;
        }
        
        PlaceableFeature placeableFeature = new PlaceableFeature(feature); 
        // Both flags go on the placed feature: "player_placed" marks it as the player's, and
        // "player_placed_item" records which item made it.
        placeableFeature.flags.put("player_placed", "true");
        placeableFeature.flags.put("player_placed_item", itemKey);
        Entity placeFeature = entityCreationService.feature(placeableFeature, position);
        // Marked discovered so the player sees the trap just placed without waiting for a vision
        // update.
        placeFeature.mapSpatialComponent.isDiscovered = true;
        entityPlacerService.placeSimpleEntity(placeFeature);
        
        soundService.playSound("chest_close_7");
        // One item with that key is removed after placement, by key rather than from a particular
        // stack.
        playerInventory.removeItem(itemKey, 1);
        playerStateService.endTurn(EndTurnReason.Standard);
    }

	@Override
	public String getDescription(GameContextService service, Params params) {
		return null;
	}
}
