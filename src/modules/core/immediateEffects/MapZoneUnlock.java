/*
 * Unlocks the map zone reference on the given tile entity, optionally demanding and consuming a
 * key item named in params. A missing tile entity or component is treated as nothing to do and
 * returns true. Only a missing required key returns false, after the door service's locked notice.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class MapZoneUnlock implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("MapZoneUnlock", this);
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity tileEntity, Params params) {
        var playerInventory = gameContextService.playerInventory;
        var doorService = gameContextService.doorService;
        var notificationService = gameContextService.notificationService;

        if (tileEntity == null) {
            return true;
        }

        var mapZoneReferenceComponent = tileEntity.mapZoneReferenceComponent;
        if (mapZoneReferenceComponent == null) {
            return true;
        }

        var consumeKey = params.getBoolean("consumeKey", false);
        // With no "requiresItem" the lock opens unconditionally.
        var requiredItemKey = params.getStr("requiresItem", null);

        // Check if player can open the door with a key.
        if (requiredItemKey != null) {
            var canOpen = playerInventory.hasItem(requiredItemKey, 1);
            if (!canOpen) {
                doorService.notifyLocked();
                return false;
            } else if (consumeKey) {
                // One key is removed only when "consumeKey" is true, and the "Used" message
                // appears only if removeItem returns item data.
                var itemData = playerInventory.removeItem(requiredItemKey, 1);
                if (itemData != null) {
                    notificationService.addMessage(GameContextService.L("Used %1$s",
                            GameContextService.LocalizationDescription.__description__("%1$s is the name of the item used, e.g. \"Sagohai's Cellar Key\".\n"),
                            new Object[]{itemData.nameText}));
                }
            }
        }

        // Unlock the door.
        if (mapZoneReferenceComponent.isLocked) {
            // An already unlocked zone is left as is and gives no unlock notice, though a key may
            // still have been consumed above.
            mapZoneReferenceComponent.isLocked = false;
            doorService.notifyUnlocked();
        }

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return JavaScanner.M("Unlocks the targeted map zone reference.");
    }
}
