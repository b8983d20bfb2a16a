/*
 * Opens the loot menu for a container entity. The entity needs a ContainsLootComponent and the
 * player must be in the Waiting state. A locked container is reported through the door service
 * instead. Otherwise a PlayerLootsEntityEvent is fired before the menu is shown.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.gui.GuiCreationService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.services.door.DoorService;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

import modules.core.events.PlayerLootsEntityEvent;

/**
 * Effect when the player loots a container.
 */
public class PlayerLootsMapFeature implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerLootsMapFeature", this);
    }

    @Override
    public boolean execute(GameContextService g, Entity entityToAccept, Params params) {
        PlayerStateService playerStateService = g.playerStateService;
        GuiCreationService guiCreationService = g.guiCreationService;
        DoorService doorService = g.doorService;

        ContainsLootComponent lootComponent = entityToAccept.containsLootComponent;
        // An entity without loot, or a player not in Waiting, returns false without any feedback.
        if (lootComponent == null) return false;

        if (!playerStateService.inState(PlayerState.Waiting)) return false;

        // Locked containers reuse the door service's locked notification and stay closed.
        if (lootComponent.isLocked) {
            doorService.notifyLocked();
            return false;
        }

        // The event carries whether the container was already opened, read before the menu is
        // shown.
        EventBus.fire(new PlayerLootsEntityEvent(entityToAccept, lootComponent.isOpened));

        guiCreationService.showLootMenu(entityToAccept, lootComponent);

        // Only the path that shows the menu returns true.
        return true;
    }

    @Override
    public String getDescription(GameContextService g, Params params) {
        // Fixed label for this effect; params are not read.
        return JavaScanner.M("Open container");
    }
}
