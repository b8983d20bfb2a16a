package dot.interaction.refactored;

import dot.GameContextService;
import dot.events.PlayerMovementAnimationCompleteEvent;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.immediateeffects.execution.EffectExecutionResultStatus;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerSemiTurnService;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.Params;
import dalrovel.eventbus.EventBus;

/**
 * Turns a finished movement animation into the right kind of turn end: escape first, then
 * overworld, then free movement, then a full turn end.
 */
public class PlayerEndTurnOnMovementComplete implements 
        IConsumes<PlayerMovementAnimationCompleteEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = -103308438892437811L;

    private GameContextService service;
    
    public PlayerEndTurnOnMovementComplete(GameContextService service) { this.service = service; }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerMovementAnimationCompleteEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerMovementAnimationCompleteEvent event)
    {
        ImmediateEffectService immediateEffectService = service.immediateEffectService;
        boolean isOverworld = service.isOverworld;
        PlayerStateService playerStateService = service.playerStateService;
        PlayerSemiTurnService playerSemiTurnService = service.playerSemiTurnService;

        // A successful escape leaves the map, so nothing further runs here. A refused escape
        // still ends the turn below.
        if (event.escapePosition != null) {
            // Escape by moving past the map edge
            EffectExecutionResultStatus escapeResult = immediateEffectService.execute("EscapeDungeon", null, new Params(new Object[]{
                "mapEdge", event.escapePosition
            }));
            if (escapeResult == EffectExecutionResultStatus.Success) {
                return;
            }
        }
        // Checked before free movement, so overworld moves never spend or keep free movement.
        if (isOverworld) {
            // Overworld movement ends the turn with its own reason.
            playerStateService.endTurn(EndTurnReason.OverworldMovement);
            return;
        }
        if (playerSemiTurnService.hasFreeMovement())
        {
            // There's free movement remaining.
            // End the movement-portion of the turn, but stay in PlayerTurn mode.
            playerSemiTurnService.endTurnFreeMovement();
            return;
        }

        // No free movement remaining, end the entire turn.
        playerStateService.endTurn(EndTurnReason.Movement);
    }
}
