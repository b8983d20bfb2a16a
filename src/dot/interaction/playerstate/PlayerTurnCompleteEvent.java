package dot.interaction.playerstate;

import dot.data.abilities.AbilityData;
import dot.interaction.turnPhases.interactions.EnterTurnPhasePlayerCleanup;

import java.io.Serializable;

/**
 * Contains information about the way the player's turn has ended. This event is fired when the
 * turn ends, after the PlayerState is set to "World", so that other systems can prepare for
 * map entity action.
 *
 * @see dot.interaction.playerstate.PlayerState
 * @see PlayerStateService
 */
public class PlayerTurnCompleteEvent implements Serializable {
    /**
     * Keep unchanged while the serialized fields stay compatible.
     */
    private static final long serialVersionUID = 20260312L;

    /**
     * Why turn is being ended.
     */
    public final EndTurnReason endTurnReason;

    /**
     * Amount of ticks to charge for this turn.
     */
    public final int ticks;

    /**
     * Ability used this turn, or null.
     */
    public final AbilityData abilityData;

    public PlayerTurnCompleteEvent(EndTurnReason endTurnReason, int defaultTicks, AbilityData abilityData) {
        this.endTurnReason = endTurnReason;
        // ticks stores the computed result, so it can differ from defaultTicks, for example the
        // 100 passed by endTurn. abilityData may be null.
        this.ticks = EnterTurnPhasePlayerCleanup.getTurnTicks(endTurnReason, defaultTicks, abilityData);
        this.abilityData = abilityData;
    }
}
