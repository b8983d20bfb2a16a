package dot.interaction.playerstate;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.interaction.attack.PlayerAttackAnimationCompleteEvent;
import dot.interaction.events.ItemEquipEvent;
import dot.interaction.events.ItemUnequipEvent;
import dot.interaction.playermovement.PlayerInputRestEvent;
import dot.items.IConsumes;

/**
 * Sort-of controller for player behaviors via the events. These methods end the player's turn in response to them.
 */
public class PlayerState_Interaction {
    private final GameContextService service;

    public PlayerState_Interaction(GameContextService gameContextService) {
        service = gameContextService;
    }

    /**
     * Recenters unless the setting skips it, then adds energy before ending the turn. The energy
     * is added even when endTurn is ignored because the world turn has already begun.
     */
    public IConsumes<PlayerInputRestEvent> playerRest() {
        var parent = this;
        return event -> {
            if (!GameSettings.skipCameraCenterOnRest) {
                var cam = service.cameraManager;
                cam.recenterCamera();
            }

            var pl = service.player;
            // The stat's total is added as-is; a total of 0 adds nothing.
            double restBonus = pl.statsComponent.getTotal(DefinedStatModifiers.OnTurnWaitEnergyRecovery);
            service.modifyHealthService.addEnergy(pl, restBonus);
            var playerStateService = parent.service.playerStateService;
            playerStateService.endTurn(EndTurnReason.Rest);
        };
    }

    public IConsumes<PlayerAttackAnimationCompleteEvent> playerAttackAnimationComplete() {
        var parent = this;
        return event -> {
            var playerStateService = parent.service.playerStateService;
            // On completion of attack animation, end the turn with the ability used, if any.
            if (event.ability != null) {
                // Passing the ability lets the aggro flag and turn ticks use its data.
                playerStateService.endTurn(EndTurnReason.Ability, event.ability);
            } else {
                playerStateService.endTurn(EndTurnReason.Attack);
            }
        };
    }

    public IConsumes<ItemUnequipEvent> itemUnequip() {
        var parent = this;
        return event -> {
            // Ending a turn should only occur for direct player input
            if (event.causedByPlayerInput &&
                    // Don't end a turn due to item swaps.
                    !event.isSwap
            ) {
                var playerStateService = parent.service.playerStateService;
                playerStateService.endTurn(EndTurnReason.Standard);
            }
        };
    }

    public IConsumes<ItemEquipEvent> itemEquip() {
        var parent = this;
        return event -> {
            // Ending a turn should only occur for direct player input
            if (event.causedByPlayerInput) {
                var playerStateService = parent.service.playerStateService;
                playerStateService.endTurn(EndTurnReason.Standard);
            }
        };
    }
}
