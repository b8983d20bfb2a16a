/*
 * Lets the player use an item to place a furniture feature inside their home, choosing the spot
 * through tile selection. execute gathers candidate features from "key" and the comma-separated
 * "keys", checks the item, and checks that the player stands in a room whose decorator key is
 * "player_house". It then opens a tile selection whose target shape cycles through one
 * semi-transparent preview rectangle per feature. The callback place runs after the player picks a
 * tile. It reads the chosen feature back from the shape's additional data, places it with
 * player-placed flags and optional storage access, removes one item and fires a consumed-item
 * event. execute returns true as soon as the selection request is made, before anything is placed.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.controls.KeyBindings;
import dot.data.abilities.AbilityTargetType;
import dot.data.abilities.TileSelectionTarget;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.shapes.CycleTargetShape;
import dot.data.abilities.targetting.shapes.RectangleTargetShape;
import dot.data.abilities.targetting.shapes.SquareTargetShape;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.gui.tileselection.ITileSelectAction;
import dot.gui.tileselection.TargetSelectionResult;
import dot.gui.tileselection.TileInputRequestService;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.notification.NotificationService;
import dot.items.PlayerInventory;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.PlacedRoom;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Arrays;

public class PlaceFurniture implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlaceFurniture", this);
    }

    @Override
    public boolean execute(GameContextService gcs, Entity source, Params params) {
        TileMap activeMap = gcs.activeMap;
        EntityCreationService entityCreationService = gcs.entityCreationService;
        NotificationService notificationService = gcs.notificationService;
        Entity player = gcs.player;
        KeyBindings keyBindings = gcs.keyBindings;

        String featureKeyStr = params.getStr("key", null);
        String featureKeysStr = params.getStr("keys", null);

        ArrayList<String> featureKeys = new ArrayList<>();
        // Both params may be used together; "key" comes first, followed by the entries of "keys".
        if (featureKeyStr != null) {
            featureKeys.add(featureKeyStr);
        }

        if (featureKeysStr != null) {
            // The split does not trim, so "a, b" produces " b", which must match a feature key
            // exactly to be used.
            String[] splitItems = featureKeysStr.split(",");
            featureKeys.addAll(Arrays.asList(splitItems));
        }

        if (featureKeys.isEmpty()) {
            Logger.warning("Attempt to PlaceFurniture with no feature specified.");
            return false;
        }

        ArrayList<Feature> features = new ArrayList<>();
        for (String featureKey : featureKeys) {
            // Unknown keys are skipped. The effect fails only when none of the keys resolve.
            Feature feature = FeatureBank.instance.getSafeWithWarning(featureKey);
            if (feature == null) {
                continue;
            }

            features.add(feature);
        }

        if (features.isEmpty()) {
            Logger.warning("Attempt to PlaceFurniture without a valid feature.");
            return false;
        }

        String itemKey = params.getStr("itemKey", null);
        if (itemKey == null) {
            Logger.warning("Attempt to PlaceFurniture with no associated item specified.");
            return false;
        }

        ItemData item = ItemBank.instance.getSafe(itemKey);
        if (item == null) {
            Logger.warning("Attempt to PlaceFurniture, but item with key " + itemKey + " does not exist.");
            return false;
        }

        MapPosition playerPosition = player.getMapPosition();
        // The home check uses the player's own tile, not the tile chosen later in the selection.
        PlacedRoom room = activeMap.getRoom(playerPosition.x, playerPosition.y);
        String roomWarningMessage = "Furniture can only be placed in your home.";
        if (room == null) {
            notificationService.notifyInvalidAction(roomWarningMessage);
            return false;
        }

        String decoratorKey = room.decoratorKey;
        if (decoratorKey == null) {
            notificationService.notifyInvalidAction(roomWarningMessage);
            return false;
        }

        if (!decoratorKey.equals("player_house")) {
            notificationService.notifyInvalidAction(roomWarningMessage);
            return false;
        }

        TileInputRequestService tileInputRequestService = gcs.tileInputRequestService;
        // The same rule serves both the selection area and the target area: only empty, unblocked
        // tiles with no creature and no player.
        AllowedTargets allowedTargets = new AllowedTargets();
        allowedTargets.allowCreature = false;
        allowedTargets.allowEmpty = true;
        allowedTargets.allowPlayer = false;
        allowedTargets.allowBlocked = false;

        AoeTargeting aoeTargeting = new AoeTargeting();

        ArrayList<RectangleTargetShape> targetShapes = new ArrayList<>();
        for (Feature feature : features) {
            // A preview entity that is never placed, sized to the feature and drawn with the
            // feature's renderer.
            Entity targetEntity = new Entity();
            targetEntity.mapSpatialComponent = new MapSpatialComponent();
            targetEntity.mapSpatialComponent.size.x = feature.width;
            targetEntity.mapSpatialComponent.size.y = feature.height;
            entityCreationService.addFeatureRenderer(targetEntity, feature);

            if (targetEntity.imageRenderComponent != null) {
                // Scales the preview's alpha to 70% so it reads as a ghost; features without an
                // image renderer are not dimmed.
                targetEntity.imageRenderComponent.alpha *= 0.7f;
            }

            RectangleTargetShape targetShape = new RectangleTargetShape(feature.width, feature.height, true);
            // Carrying the Feature here is how place learns which candidate was showing when the
            // player confirmed.
            targetShape.additionalData = feature;
            targetShape.highlightEntity = targetEntity;
            targetShapes.add(targetShape);
        }

        // The cycle key switches between the feature rectangles, one per valid feature, in list
        // order.
        CycleTargetShape targetShape = new CycleTargetShape(targetShapes);

        SquareTargetShape selectionShape = new SquareTargetShape(3, 3, null);

        aoeTargeting.selectionAreaShape = selectionShape;
        aoeTargeting.selectionAreaAllowedTargets = allowedTargets;

        aoeTargeting.targetAreaShape = targetShape;
        aoeTargeting.targetAreaAllowedTargets = allowedTargets;

        TileSelectionTarget target = new TileSelectionTarget();
        target.type = AbilityTargetType.TileSelection;
        target.aoeTargeting = aoeTargeting;

        // The callback ignores its position argument; place uses the result's first position
        // instead.
        ITileSelectAction action = (position, result) -> {
            place(gcs, result, item, params);
        };

        // The bound key name fills the %1$s slot in the prompt below.
        String key = keyBindings.printKeyNoSpace("cycleTargetNext");

        String selectionText = GameContextService.L("Select a location. Press %1$s to rotate.", GameContextService.LocalizationDescription.__description__("%1$s is the key, e.g. \"[Tab]\"."), key);

        tileInputRequestService.selectTile(action, target, selectionText);

        // true only means the selection was requested; the item is consumed later, inside place.
        return true;
    }

    private void place(GameContextService gcs, TargetSelectionResult result, ItemData item, Params params) {
        EntityCreationService entityCreationService = gcs.entityCreationService;
        EntityPlacerService entityPlacerService = gcs.entityPlacerService;
        SoundService soundService = gcs.soundService;
        PlayerInventory playerInventory = gcs.playerInventory;

        // With no chosen position nothing is placed and the item is kept.
        MapPosition position = result.getFirstPosition();
        if (position == null) {
            return;
        }

        Feature feature = null;

        Object additionalData = result.getAdditionalData();
        // If the additional data is not a Feature, the code logs a warning and places nothing.
        if (additionalData instanceof Feature featureData) {
            feature = featureData;
        }

        if (feature == null) {
            Logger.warning("No feature data.");
            return;
        }

        boolean playerStorage = params.getBoolean("playerStorage", false);

        // Immediate Effects that will be triggered on this furniture.
        ArrayList<ImmediateEffectReference> immediateEffects = new ArrayList<>();
        if (playerStorage) {
            // If PlayerAccessStorage is missing from the bank, the furniture is still placed, just
            // without storage access.
            ImmediateEffect immediateEffect = ImmediateEffectBank.instance.getSafe("PlayerAccessStorage");
            if (immediateEffect == null) {
                Logger.warning("Failed to find immediate effect PlayerAccessStorage");
            } else {
                immediateEffects.add(new ImmediateEffectReference(immediateEffect));
            }
        }

        PlaceableFeature placeableFeature = new PlaceableFeature(feature);
        placeableFeature.immediateEffects.addAll(immediateEffects);
        // These flags mark the entity as placed by the player and record which item key produced
        // it.
        placeableFeature.flags.put("player_placed", "true");
        placeableFeature.flags.put("player_placed_item", item.key);

        Entity placeFeature = entityCreationService.feature(placeableFeature, position);
        entityPlacerService.placeSimpleEntity(placeFeature);
        // The nearby-storage service is invalidated after the new entity is in the map.
        gcs.nearbyStorageService.invalidate();

        soundService.playSound("chest_close_7");
        // One item is removed only after a successful placement, so a cancelled or failed
        // selection costs nothing.
        playerInventory.removeItem(item, 1);

        EventBus.fire(new PlayerConsumedItemEvent(item));
    }

    @Override
    public String getDescription(GameContextService gcs, Params params) {
        return null;
    }
}
